/*
 * Carries MAVLink message 178, a pair of shorts, cmd then value. pack serialises them into a new
 * packet in that order, and unpack, also reached through the packet constructor, rewinds the
 * payload and reads them back in the same order.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_fish_param extends MAVLinkMessage {

    private static final long serialVersionUID = 178;

    /**
     * Message ID
     */
    public static final int MAVLINK_MSG_ID_FISH_PARAM = 178;
    /**
     * Four bytes: the two Java shorts at two bytes each.
     */
    public static final int MAVLINK_MSG_FISH_LEN = 4;

    public short cmd;
    public short value;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_FISH_LEN;
        // Sender ids are fixed here rather than taken from the inherited sysid and compid fields.
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_FISH_PARAM;

        packet.payload.putShort(cmd);
        packet.payload.putShort(value);

        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        cmd = payload.getShort();
        value = payload.getShort();
    }

    public msg_fish_param() {
        msgid = MAVLINK_MSG_ID_FISH_PARAM;
    }

    public msg_fish_param(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_FISH_PARAM;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "";
    }
}
