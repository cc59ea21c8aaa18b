/*
 * Encodes and decodes a command acknowledgement made of a 16-bit command number and an 8-bit
 * result, three bytes in all. pack and unpack touch the fields in the same order, command first,
 * so a change to one must be made to the other.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * The vehicle's answer to a COMMAND_LONG.
 */
public class msg_command_ack extends MAVLinkMessage {

    private static final long serialVersionUID = 77;

    public static final int MAVLINK_MSG_ID_COMMAND_ACK = 77;
    public static final int MAVLINK_MSG_LENGTH = 3;

    /**
     * The MAV_CMD answered
     */
    public int command;
    /**
     * MAV_RESULT: 0 is accepted
     */
    public int result;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_COMMAND_ACK;
        // The cast keeps only the low 16 bits, so a command of 70000 goes out as 4464.
        packet.payload.putShort((short) command);
        packet.payload.putByte((byte) result);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        // The mask undoes sign extension, so the command comes back in the range 0 to 65535; a
        // short read as -1 yields 65535.
        command = payload.getShort() & 0xFFFF;
        result = payload.getByte() & 0xFF;
    }

    public msg_command_ack() {
        msgid = MAVLINK_MSG_ID_COMMAND_ACK;
    }

    public msg_command_ack(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_COMMAND_ACK;
        unpack(mavLinkPacket.payload);
    }
}
