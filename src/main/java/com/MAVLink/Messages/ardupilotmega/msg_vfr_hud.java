/*
 * Carries one VFR_HUD value, the ground speed, between a packet's payload and an object. pack
 * writes a zero airspeed float first and unpack skips that float, so in both directions the speed
 * sits in the payload's second four bytes.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * The vehicle's head-up display values. Only the ground speed is used.
 */
public class msg_vfr_hud extends MAVLinkMessage {

    private static final long serialVersionUID = 74;

    public static final int MAVLINK_MSG_ID_VFR_HUD = 74;
    public static final int MAVLINK_MSG_LENGTH = 20;

    /**
     * Ground speed, in m/s
     */
    public float groundspeed;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_VFR_HUD;
        packet.payload.putFloat(0); // airspeed: not used
        packet.payload.putFloat(groundspeed);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Resetting the index makes unpack read from the payload's start, even if the payload was
        // read before.
        payload.resetIndex();
        payload.getFloat(); // airspeed: not used
        groundspeed = payload.getFloat();
    }

    public msg_vfr_hud() {
        msgid = MAVLINK_MSG_ID_VFR_HUD;
    }

    public msg_vfr_hud(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_VFR_HUD;
        unpack(mavLinkPacket.payload);
    }
}
