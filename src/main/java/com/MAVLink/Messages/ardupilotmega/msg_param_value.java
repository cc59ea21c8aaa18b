/*
 * Encodes and decodes a report of one parameter's value, carrying the float value, its name and
 * its type. pack writes a zero int where the parameter count and index sit, and unpack reads and
 * drops that int. This leaves the name at offset 8 and the type at offset 24 of the 25-byte
 * payload on both sides.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * A parameter's value, sent by the vehicle on request and after each change.
 */
public class msg_param_value extends MAVLinkMessage {

    private static final long serialVersionUID = 22;

    public static final int MAVLINK_MSG_ID_PARAM_VALUE = 22;
    public static final int MAVLINK_MSG_LENGTH = 25;

    public float param_value;
    /**
     * Parameter name, at most 16 characters
     */
    public String param_id = "";
    /**
     * MAV_PARAM_TYPE of the value
     */
    public int param_type;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_PARAM_VALUE;
        packet.payload.putFloat(param_value);
        packet.payload.putInt(0); // param_count, param_index: not used
        packet.payload.putString(param_id, 16);
        packet.payload.putByte((byte) param_type);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        param_value = payload.getFloat();
        payload.getInt(); // param_count, param_index: not used
        // The name is read with the same length of 16 that pack gives putString, which keeps the
        // type byte at the same position on both sides.
        param_id = payload.getString(16);
        param_type = payload.getByte() & 0xFF;
    }

    public msg_param_value() {
        msgid = MAVLINK_MSG_ID_PARAM_VALUE;
    }

    public msg_param_value(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_PARAM_VALUE;
        unpack(mavLinkPacket.payload);
    }
}
