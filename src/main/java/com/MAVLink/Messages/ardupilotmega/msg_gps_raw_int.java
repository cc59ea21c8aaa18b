package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * The GPS receiver's fix.
 */
public class msg_gps_raw_int extends MAVLinkMessage {

    private static final long serialVersionUID = 24;

    public static final int MAVLINK_MSG_ID_GPS_RAW_INT = 24;
    public static final int MAVLINK_MSG_LENGTH = 30;

    /**
     * Latitude and longitude, in degrees * 1E7
     */
    public int lat;
    public int lon;
    /**
     * GPS_FIX_TYPE: 0 or 1 no fix, 2 2D, 3 and up 3D
     */
    public int fix_type;
    public int satellites_visible;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_GPS_RAW_INT;
        packet.payload.putLong(0); // time_usec: not used
        // Degrees * 1E7 in an int, so 47.3977419 degrees is sent as 473977419.
        packet.payload.putInt(lat);
        packet.payload.putInt(lon);
        packet.payload.putInt(0); // alt,
        // One zero long covers four 2-byte fields: eph, epv, vel and cog.
        packet.payload.putLong(0); // eph, epv, vel, cog: not used
        // fix_type sits at byte 28 (8 + 4 + 4 + 4 + 8) and satellites_visible at 29, which gives
        // 30 bytes.
        packet.payload.putByte((byte) fix_type);
        packet.payload.putByte((byte) satellites_visible);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        payload.getLong(); // time_usec: not used
        lat = payload.getInt();
        lon = payload.getInt();
        payload.getInt(); // alt,
        payload.getLong(); // eph, epv, vel, cog: not used
        // Masked so that values from 128 to 255 stay positive.
        fix_type = payload.getByte() & 0xFF;
        satellites_visible = payload.getByte() & 0xFF;
    }

    public msg_gps_raw_int() {
        msgid = MAVLINK_MSG_ID_GPS_RAW_INT;
    }

    public msg_gps_raw_int(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_GPS_RAW_INT;
        unpack(mavLinkPacket.payload);
    }
}
