/*
 * Reads and writes a sensor-offsets message in which only the three magnetometer offsets are kept.
 * pack writes four zero longs and a zero int, 36 bytes, ahead of the offsets, so the offsets sit
 * at byte positions 36, 38 and 40 of the 42-byte payload. unpack skips the same 36 bytes before
 * reading them.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * The vehicle's sensor calibration. Only the magnetometer offsets are used.
 */
public class msg_sensor_offsets extends MAVLinkMessage {

    private static final long serialVersionUID = 150;

    public static final int MAVLINK_MSG_ID_SENSOR_OFFSETS = 150;
    public static final int MAVLINK_MSG_LENGTH = 42;

    public short mag_ofs_x;
    public short mag_ofs_y;
    public short mag_ofs_z;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_SENSOR_OFFSETS;
        // The zero words must keep their count and widths; dropping one would shift the
        // magnetometer offsets and break agreement with unpack.
        packet.payload.putLong(0); // mag_declination, raw_press,
        packet.payload.putLong(0); // raw_temp, gyro_cal_x,
        packet.payload.putLong(0); // gyro_cal_y, gyro_cal_z,
        packet.payload.putLong(0); // accel_cal_x, accel_cal_y,
        packet.payload.putInt(0); // accel_cal_z: not used
        packet.payload.putShort(mag_ofs_x);
        packet.payload.putShort(mag_ofs_y);
        packet.payload.putShort(mag_ofs_z);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        payload.getLong(); // mag_declination, raw_press,
        payload.getLong(); // raw_temp, gyro_cal_x,
        payload.getLong(); // gyro_cal_y, gyro_cal_z,
        payload.getLong(); // accel_cal_x, accel_cal_y,
        payload.getInt(); // accel_cal_z: not used
        // The offsets are signed shorts read without a mask, so a negative offset such as -120
        // keeps its sign.
        mag_ofs_x = payload.getShort();
        mag_ofs_y = payload.getShort();
        mag_ofs_z = payload.getShort();
    }

    public msg_sensor_offsets() {
        msgid = MAVLINK_MSG_ID_SENSOR_OFFSETS;
    }

    public msg_sensor_offsets(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_SENSOR_OFFSETS;
        unpack(mavLinkPacket.payload);
    }
}
