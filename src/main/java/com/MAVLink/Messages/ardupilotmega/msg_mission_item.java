package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * A mission item. With current 2 it is a guided "go to": the vehicle answers with MISSION_ACK.
 */
public class msg_mission_item extends MAVLinkMessage {

    private static final long serialVersionUID = 39;

    public static final int MAVLINK_MSG_ID_MISSION_ITEM = 39;
    public static final int MAVLINK_MSG_LENGTH = 37;

    /**
     * Latitude, longitude (degrees) and altitude
     */
    public float x;
    public float y;
    public float z;
    /**
     * MAV_CMD, 16 for a waypoint
     */
    public int command;
    public int target_system;
    public int target_component;
    /**
     * MAV_FRAME of x, y, z
     */
    public int frame;
    /**
     * 2 for a guided "go to"
     */
    public int current;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        // Only 36 of the 37 counted bytes are written. The last byte is left as the payload holds
        // it.
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_MISSION_ITEM;
        // Params 1 to 4 are four floats (16 bytes), written as two zero longs.
        packet.payload.putLong(0); // param1, param2,
        packet.payload.putLong(0); // param3, param4: not used
        // x is at byte 16, y at 20 and z at 24.
        packet.payload.putFloat(x);
        packet.payload.putFloat(y);
        packet.payload.putFloat(z);
        // seq is always sent as 0.
        packet.payload.putShort((short) 0); // seq
        packet.payload.putShort((short) command);
        // After command come target_system at byte 30, target_component at 31, frame at 32 and
        // current at 33.
        packet.payload.putByte((byte) target_system);
        packet.payload.putByte((byte) target_component);
        packet.payload.putByte((byte) frame);
        packet.payload.putByte((byte) current);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        payload.getLong(); // param1, param2,
        payload.getLong(); // param3, param4: not used
        x = payload.getFloat();
        y = payload.getFloat();
        z = payload.getFloat();
        payload.getShort(); // seq
        // Masked to 0..65535 so that commands above 32767 stay positive.
        command = payload.getShort() & 0xFFFF;
        target_system = payload.getByte() & 0xFF;
        target_component = payload.getByte() & 0xFF;
        frame = payload.getByte() & 0xFF;
        current = payload.getByte() & 0xFF;
    }

    public msg_mission_item() {
        msgid = MAVLINK_MSG_ID_MISSION_ITEM;
    }

    public msg_mission_item(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_MISSION_ITEM;
        unpack(mavLinkPacket.payload);
    }
}
