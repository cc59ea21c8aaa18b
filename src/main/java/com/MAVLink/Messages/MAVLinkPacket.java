package com.MAVLink.Messages;

import com.MAVLink.CRC;
import com.MAVLink.Messages.ardupilotmega.*;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One MAVLink v1 packet: header fields and payload. On the wire it is 0xFE, len, seq, sysid,
 * compid, msgid, the payload, and the X.25 checksum of len..payload and the message's CRC_EXTRA,
 * low byte first.
 */
public class MAVLinkPacket {

    public static final int MAVLINK_STX = 0xFE;

    /**
     * Sequence of the packets this app sends, one count per encoded packet, wrapping at 256.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    /**
     * Payload length
     */
    public int len;
    /**
     * Header bytes; only their low 8 bits go on the wire.
     */
    public int seq;
    public int sysid;
    public int compid;
    public int msgid;
    public MAVLinkPayload payload = new MAVLinkPayload();

    /**
     * Checksum of len, seq, sysid, compid, msgid, the first len payload bytes and CRC_EXTRA.
     */
    public int generateCRC() {
        int crc = CRC.CRC_INIT;
        // Starts at len: STX is not in the checksum.
        for (int b : new int[]{len, seq, sysid, compid, msgid}) {
            crc = CRC.accumulate(b, crc);
        }
        for (int i = 0; i < len; i++) {
            // Signed payload bytes are fine, as accumulate uses only their low 8 bits.
            crc = CRC.accumulate(payload.payload.get(i), crc);
        }
        // CRC_EXTRA goes in last, after the payload.
        return CRC.accumulate(CRC.crcExtra(msgid, len), crc);
    }

    /**
     * The whole frame, ready to send. It takes the next sequence number of this app's packets.
     * Payload bytes up to len that pack did not write go out as 0.
     */
    public byte[] encodePacket() {
        // Taken before generateCRC, since the checksum covers seq. The mask keeps 0..255 even
        // after the int wraps past its maximum, as 2^32 is a multiple of 256.
        seq = sequence.getAndIncrement() & 0xFF;
        // 6 header bytes, len payload bytes and 2 checksum bytes: a 9-byte payload gives 17.
        byte[] buffer = new byte[len + 8];
        int i = 0;
        for (int b : new int[]{MAVLINK_STX, len, seq, sysid, compid, msgid}) {
            buffer[i++] = (byte) b;
        }
        System.arraycopy(payload.payload.array(), 0, buffer, i, len);
        int crc = generateCRC();
        // Checksum low byte first.
        buffer[len + 6] = (byte) crc;
        buffer[len + 7] = (byte) (crc >> 8);
        return buffer;
    }

    /**
     * The message object for msgid, with the packet's sequence in myseq; null for an id this app
     * does not know. Id 179 is a SAMPLE_POINTS message when 23 bytes long, else a FISH_SHOW.
     */
    public MAVLinkMessage unpack() {
        MAVLinkMessage msg;
        switch (msgid) {
            case msg_heartbeat.MAVLINK_MSG_ID_HEARTBEAT: msg = new msg_heartbeat(this); break;
            case msg_sys_status.MAVLINK_MSG_ID_SYS_STATUS: msg = new msg_sys_status(this); break;
            case msg_set_mode.MAVLINK_MSG_ID_SET_MODE: msg = new msg_set_mode(this); break;
            case msg_param_request_read.MAVLINK_MSG_ID_PARAM_REQUEST_READ: msg = new msg_param_request_read(this); break;
            case msg_param_value.MAVLINK_MSG_ID_PARAM_VALUE: msg = new msg_param_value(this); break;
            case msg_param_set.MAVLINK_MSG_ID_PARAM_SET: msg = new msg_param_set(this); break;
            case msg_gps_raw_int.MAVLINK_MSG_ID_GPS_RAW_INT: msg = new msg_gps_raw_int(this); break;
            case msg_raw_imu.MAVLINK_MSG_ID_RAW_IMU: msg = new msg_raw_imu(this); break;
            case msg_attitude.MAVLINK_MSG_ID_ATTITUDE: msg = new msg_attitude(this); break;
            case msg_rc_channels_raw.MAVLINK_MSG_ID_RC_CHANNELS_RAW: msg = new msg_rc_channels_raw(this); break;
            case msg_servo_output_raw.MAVLINK_MSG_ID_SERVO_OUTPUT_RAW: msg = new msg_servo_output_raw(this); break;
            case msg_mission_item.MAVLINK_MSG_ID_MISSION_ITEM: msg = new msg_mission_item(this); break;
            case msg_mission_ack.MAVLINK_MSG_ID_MISSION_ACK: msg = new msg_mission_ack(this); break;
            case msg_request_data_stream.MAVLINK_MSG_ID_REQUEST_DATA_STREAM: msg = new msg_request_data_stream(this); break;
            case msg_rc_channels_override.MAVLINK_MSG_ID_RC_CHANNELS_OVERRIDE: msg = new msg_rc_channels_override(this); break;
            case msg_vfr_hud.MAVLINK_MSG_ID_VFR_HUD: msg = new msg_vfr_hud(this); break;
            case msg_command_long.MAVLINK_MSG_ID_COMMAND_LONG: msg = new msg_command_long(this); break;
            case msg_command_ack.MAVLINK_MSG_ID_COMMAND_ACK: msg = new msg_command_ack(this); break;
            case msg_sensor_offsets.MAVLINK_MSG_ID_SENSOR_OFFSETS: msg = new msg_sensor_offsets(this); break;
            case msg_fish_data.MAVLINK_MSG_ID_FISH_DATA: msg = new msg_fish_data(this); break;
            case msg_fish_param.MAVLINK_MSG_ID_FISH_PARAM: msg = new msg_fish_param(this); break;
            case msg_fish_show.MAVLINK_MSG_ID_FISH_SHOW:
                // Must agree with CRC.crcExtra, which picks the 179 seed by the same 23-byte
                // length; otherwise one layout would be checked against the other's seed.
                msg = len == msg_sample_point_t.MAVLINK_MSG_LENGTH ? new msg_sample_point_t(this) : new msg_fish_show(this);
                break;
            case msg_sample_current.MAVLINK_MSG_ID_SAMPLE_CURRENT: msg = new msg_sample_current(this); break;
            default: return null;
        }
        // The packet's seq, so the message keeps the sender's count.
        msg.myseq = seq;
        return msg;
    }
}
