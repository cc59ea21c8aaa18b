/*
 * Reads and writes a raw IMU message in which only the three magnetometer axes are kept. pack
 * fills the timestamp, accelerometer and gyro slots with 20 bytes of zeros, so the three axes land
 * in the last six bytes of the 26-byte payload. unpack skips the same 20 bytes before reading
 * them.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Raw IMU readings. Only the magnetometer is used.
 */
public class msg_raw_imu extends MAVLinkMessage {

    private static final long serialVersionUID = 27;

    public static final int MAVLINK_MSG_ID_RAW_IMU = 27;
    public static final int MAVLINK_MSG_LENGTH = 26;

    /**
     * The fields are shorts, matching their width on the wire, so pack writes them without a cast.
     */
    public short xmag;
    public short ymag;
    public short zmag;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_RAW_IMU;
        packet.payload.putLong(0); // time_usec,
        packet.payload.putLong(0); // xacc, yacc, zacc, xgyro,
        packet.payload.putInt(0); // ygyro, zgyro: not used
        packet.payload.putShort(xmag);
        packet.payload.putShort(ymag);
        packet.payload.putShort(zmag);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        payload.getLong(); // time_usec,
        payload.getLong(); // xacc, yacc, zacc, xgyro,
        payload.getInt(); // ygyro, zgyro: not used
        // The axes are signed shorts and stay unmasked, so a reading of -300 comes back as -300.
        xmag = payload.getShort();
        ymag = payload.getShort();
        zmag = payload.getShort();
    }

    public msg_raw_imu() {
        msgid = MAVLINK_MSG_ID_RAW_IMU;
    }

    public msg_raw_imu(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_RAW_IMU;
        unpack(mavLinkPacket.payload);
    }
}
