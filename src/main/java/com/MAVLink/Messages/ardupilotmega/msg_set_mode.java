/*
 * Packs and unpacks a mode change as the 32-bit custom_mode, then the target system byte, then the
 * base_mode byte, six bytes in all. Both methods use that order. custom_mode is read without a
 * mask, so it keeps its full 32 bits.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Sets the vehicle's mode.
 */
public class msg_set_mode extends MAVLinkMessage {

    private static final long serialVersionUID = 11;

    public static final int MAVLINK_MSG_ID_SET_MODE = 11;
    public static final int MAVLINK_MSG_LENGTH = 6;

    /**
     * The mode, for a rover the ApmModes number
     */
    public int custom_mode;
    public int target_system;
    /**
     * MAV_MODE_FLAG bits: 1 says that custom_mode is set
     */
    public int base_mode;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_SET_MODE;
        packet.payload.putInt(custom_mode);
        packet.payload.putByte((byte) target_system);
        // Only the low 8 bits of base_mode are sent, so a value of 1 goes out as 1, and so does
        // 257.
        packet.payload.putByte((byte) base_mode);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        custom_mode = payload.getInt();
        target_system = payload.getByte() & 0xFF;
        base_mode = payload.getByte() & 0xFF;
    }

    public msg_set_mode() {
        msgid = MAVLINK_MSG_ID_SET_MODE;
    }

    /**
     * The sender ids come from the received packet, unlike pack, which always stamps 255 and 192.
     */
    public msg_set_mode(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_SET_MODE;
        unpack(mavLinkPacket.payload);
    }
}
