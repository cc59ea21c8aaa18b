/*
 * Builds and reads a command message that carries four of its seven float parameters, plus the
 * command number and the target system and component. pack writes zeros in the slots for
 * parameters 3, 4 and 7, and unpack reads past those slots without keeping them, so every
 * parameter stays at a fixed position on the wire. Both methods walk the fields in one order,
 * floats first and single bytes last, and must be kept in step.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * A command with up to seven parameters; the vehicle answers with COMMAND_ACK.
 */
public class msg_command_long extends MAVLinkMessage {

    private static final long serialVersionUID = 76;

    public static final int MAVLINK_MSG_ID_COMMAND_LONG = 76;
    public static final int MAVLINK_MSG_LENGTH = 33;

    public float param1;
    public float param2;
    public float param5;
    public float param6;
    /**
     * MAV_CMD
     */
    public int command;
    public int target_system;
    public int target_component;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_COMMAND_LONG;
        packet.payload.putFloat(param1);
        packet.payload.putFloat(param2);
        packet.payload.putLong(0); // param3, param4: not used
        packet.payload.putFloat(param5);
        packet.payload.putFloat(param6);
        packet.payload.putFloat(0); // param7: not used
        packet.payload.putShort((short) command);
        // Each target id is cut to its low 8 bits, so an id of 300 is sent as 44.
        packet.payload.putByte((byte) target_system);
        packet.payload.putByte((byte) target_component);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        param1 = payload.getFloat();
        param2 = payload.getFloat();
        payload.getLong(); // param3, param4: not used
        param5 = payload.getFloat();
        param6 = payload.getFloat();
        payload.getFloat(); // param7: not used
        command = payload.getShort() & 0xFFFF;
        // The mask maps the byte back to the range 0 to 255, so an id of 200 is not read as -56.
        target_system = payload.getByte() & 0xFF;
        target_component = payload.getByte() & 0xFF;
    }

    public msg_command_long() {
        msgid = MAVLINK_MSG_ID_COMMAND_LONG;
    }

    public msg_command_long(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_COMMAND_LONG;
        unpack(mavLinkPacket.payload);
    }
}
