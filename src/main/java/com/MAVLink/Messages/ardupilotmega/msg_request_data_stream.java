/*
 * Encodes and decodes a request to start or stop a data stream: a 16-bit rate, the target system
 * and component, the stream id, and the start or stop flag, six bytes in that order. unpack masks
 * each field back to its unsigned range, so any value written by pack that fits its field reads
 * back unchanged.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Asks the vehicle to send a MAV_DATA_STREAM at a rate, or to stop it.
 */
public class msg_request_data_stream extends MAVLinkMessage {

    private static final long serialVersionUID = 66;

    public static final int MAVLINK_MSG_ID_REQUEST_DATA_STREAM = 66;
    public static final int MAVLINK_MSG_LENGTH = 6;

    /**
     * Rate, in messages per second
     */
    public int req_message_rate;
    public int target_system;
    public int target_component;
    public int req_stream_id;
    /**
     * 1 to start the stream, 0 to stop it
     */
    public int start_stop;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_REQUEST_DATA_STREAM;
        // The rate is cut to 16 bits; a rate of 10 goes out unchanged, while 65546 would become
        // 10.
        packet.payload.putShort((short) req_message_rate);
        packet.payload.putByte((byte) target_system);
        packet.payload.putByte((byte) target_component);
        packet.payload.putByte((byte) req_stream_id);
        packet.payload.putByte((byte) start_stop);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        req_message_rate = payload.getShort() & 0xFFFF;
        target_system = payload.getByte() & 0xFF;
        target_component = payload.getByte() & 0xFF;
        req_stream_id = payload.getByte() & 0xFF;
        // Only the low 8 bits of start_stop travel, so a value of 1 reads back as 1, and 257 reads
        // back as 1 too.
        start_stop = payload.getByte() & 0xFF;
    }

    public msg_request_data_stream() {
        msgid = MAVLINK_MSG_ID_REQUEST_DATA_STREAM;
    }

    public msg_request_data_stream(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_REQUEST_DATA_STREAM;
        unpack(mavLinkPacket.payload);
    }
}
