/*
 * Carries the eight RC input channels of a receiver report. pack writes a zero int for the
 * timestamp and then each entry of chan_raw as a short. unpack skips that int and fills chan_raw
 * in place, entry by entry, so channel 1 comes right after the timestamp.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * The RC receiver's channels 1 to 8.
 */
public class msg_rc_channels_raw extends MAVLinkMessage {

    private static final long serialVersionUID = 35;

    public static final int MAVLINK_MSG_ID_RC_CHANNELS_RAW = 35;
    public static final int MAVLINK_MSG_LENGTH = 22;

    /**
     * PWM of channels 1 to 8, in microseconds
     */
    public int[] chan_raw = new int[8];

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_RC_CHANNELS_RAW;
        packet.payload.putInt(0); // time_boot_ms: not used
        for (int value : chan_raw) {
            packet.payload.putShort((short) value);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        payload.getInt(); // time_boot_ms: not used
        for (int i = 0; i < chan_raw.length; i++) {
            // The mask returns each channel in the range 0 to 65535; a PWM of 1500 reads back as
            // 1500, and a short of -1 reads back as 65535.
            chan_raw[i] = payload.getShort() & 0xFFFF;
        }
    }

    public msg_rc_channels_raw() {
        msgid = MAVLINK_MSG_ID_RC_CHANNELS_RAW;
    }

    public msg_rc_channels_raw(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_RC_CHANNELS_RAW;
        unpack(mavLinkPacket.payload);
    }
}
