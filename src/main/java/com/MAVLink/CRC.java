package com.MAVLink;

/**
 * MAVLink's X.25 checksum (CRC-16/MCRF4XX: start 0xFFFF, reflected polynomial 0x1021, no final
 * xor; "123456789" gives 0x6F91), and the CRC_EXTRA byte that each message adds to it.
 */
public class CRC {

    public static final int CRC_INIT = 0xFFFF;

    /**
     * Adds the low 8 bits of data to crc.
     */
    public static int accumulate(int data, int crc) {
        // Only the low 8 bits of data count, so a negative Java byte gives the same result as its
        // unsigned value.
        int tmp = (data ^ crc) & 0xFF;
        tmp = (tmp ^ (tmp << 4)) & 0xFF;
        // The mask keeps the result at 16 bits; crc must be 16-bit on entry.
        return ((crc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4)) & 0xFFFF;
    }

    /**
     * CRC_EXTRA of a message: the seed from its definition that sender and receiver must share,
     * or -1 for an id this app does not know. Id 179 stands for two messages, told apart by length.
     */
    public static int crcExtra(int msgid, int len) {
        // A value that differs from the other side's makes its checksum differ, so it drops every
        // packet of that id.
        switch (msgid) {
            // Standard common/ardupilotmega messages, as in their definitions.
            case 0: return 50;      // HEARTBEAT
            case 1: return 124;     // SYS_STATUS
            case 11: return 89;     // SET_MODE
            case 20: return 214;    // PARAM_REQUEST_READ
            case 22: return 220;    // PARAM_VALUE
            case 23: return 168;    // PARAM_SET
            case 24: return 24;     // GPS_RAW_INT
            case 27: return 144;    // RAW_IMU
            case 30: return 39;     // ATTITUDE
            case 35: return 244;    // RC_CHANNELS_RAW
            case 36: return 222;    // SERVO_OUTPUT_RAW
            case 39: return 254;    // MISSION_ITEM
            case 47: return 153;    // MISSION_ACK
            case 66: return 148;    // REQUEST_DATA_STREAM
            case 70: return 124;    // RC_CHANNELS_OVERRIDE
            case 74: return 20;     // VFR_HUD
            case 76: return 152;    // COMMAND_LONG
            case 77: return 143;    // COMMAND_ACK
            case 150: return 134;   // SENSOR_OFFSETS
            // The app's own messages. Their definitions are not in the app, so these values are
            // computed the way the MAVLink generator does: the checksum of "NAME " and then of
            // "type name " for each field in wire order (plus the length of an array field), with
            // its two bytes xor-ed. NAME is that of the MAVLINK_MSG_ID_ constant; Java short is
            // taken as int16_t, byte as uint8_t, long as uint64_t and the int read by unpack as
            // int32_t. Unchecked against the boat's firmware.
            case 177: return 80;    // FISH_DATA
            case 178: return 188;   // FISH_PARAM
            // Must agree with MAVLinkPacket.unpack, which also takes 23 bytes as SAMPLE_POINTS.
            case 179: return len == 23 ? 161 : 92; // SAMPLE_POINTS (23 bytes), FISH_SHOW (18 bytes)
            case 181: return 44;    // SAMPLE_CURRENT
            // accumulate uses only the low byte, so -1 enters the checksum as 0xFF.
            default: return -1;
        }
    }
}
