/*
 * Packs and unpacks an override of eight RC channels, followed by the target system and component
 * bytes. Both methods loop over chan_raw in index order, so channel 1 takes the first two bytes of
 * the 18-byte payload and the targets take the last two.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Overrides the RC receiver's channels 1 to 8.
 */
public class msg_rc_channels_override extends MAVLinkMessage {

    private static final long serialVersionUID = 70;

    public static final int MAVLINK_MSG_ID_RC_CHANNELS_OVERRIDE = 70;
    public static final int MAVLINK_MSG_LENGTH = 18;

    /**
     * PWM of channels 1 to 8, in microseconds; 0 hands a channel back to the receiver
     */
    public int[] chan_raw = new int[8];
    public int target_system;
    public int target_component;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_RC_CHANNELS_OVERRIDE;
        // The loop writes one short for each entry in chan_raw; the length of 18 holds only while
        // the array keeps its eight entries.
        for (int value : chan_raw) {
            packet.payload.putShort((short) value);
        }
        packet.payload.putByte((byte) target_system);
        packet.payload.putByte((byte) target_component);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        for (int i = 0; i < chan_raw.length; i++) {
            // The mask keeps PWM values above 32767 positive, so a short read as -1 becomes 65535.
            chan_raw[i] = payload.getShort() & 0xFFFF;
        }
        target_system = payload.getByte() & 0xFF;
        target_component = payload.getByte() & 0xFF;
    }

    public msg_rc_channels_override() {
        msgid = MAVLINK_MSG_ID_RC_CHANNELS_OVERRIDE;
    }

    public msg_rc_channels_override(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_RC_CHANNELS_OVERRIDE;
        unpack(mavLinkPacket.payload);
    }
}
