/*
 * Encodes and decodes a request for one parameter, named either by index or by a name field of
 * length 16. pack writes the index, the two target bytes and the name in that order, 20 bytes in
 * all, matching MAVLINK_MSG_LENGTH. unpack reads them back in the same order.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Asks the vehicle for one parameter; it answers with PARAM_VALUE.
 */
public class msg_param_request_read extends MAVLinkMessage {

    private static final long serialVersionUID = 20;

    public static final int MAVLINK_MSG_ID_PARAM_REQUEST_READ = 20;
    public static final int MAVLINK_MSG_LENGTH = 20;

    /**
     * Index of the parameter, or -1 to ask by param_id
     */
    public int param_index;
    public int target_system;
    public int target_component;
    /**
     * Parameter name, at most 16 characters
     */
    public String param_id = "";

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_PARAM_REQUEST_READ;
        // An index of -1 is cast to the short 0xFFFF on the wire.
        packet.payload.putShort((short) param_index);
        packet.payload.putByte((byte) target_system);
        packet.payload.putByte((byte) target_component);
        packet.payload.putString(param_id, 16);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        // Unlike the other fields, the index is not masked, so its sign survives and a sent -1
        // reads back as -1 rather than 65535.
        param_index = payload.getShort();
        target_system = payload.getByte() & 0xFF;
        target_component = payload.getByte() & 0xFF;
        param_id = payload.getString(16);
    }

    public msg_param_request_read() {
        msgid = MAVLINK_MSG_ID_PARAM_REQUEST_READ;
    }

    public msg_param_request_read(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_PARAM_REQUEST_READ;
        unpack(mavLinkPacket.payload);
    }
}
