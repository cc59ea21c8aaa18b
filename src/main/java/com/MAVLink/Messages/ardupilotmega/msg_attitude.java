/*
 * Carries only the yaw of an attitude message. pack writes a zero int for the timestamp and a zero
 * long for roll and pitch before the yaw float, and unpack reads the same slots in the same order
 * but keeps only yaw. The packet constructor copies the sender ids from the packet and then
 * decodes its payload.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * The vehicle's attitude. Only the yaw is used.
 */
public class msg_attitude extends MAVLinkMessage {

    private static final long serialVersionUID = 30;

    public static final int MAVLINK_MSG_ID_ATTITUDE = 30;
    public static final int MAVLINK_MSG_LENGTH = 28;

    /**
     * Yaw angle, in radians
     */
    public float yaw;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_ATTITUDE;
        packet.payload.putInt(0); // time_boot_ms,
        packet.payload.putLong(0); // roll, pitch: not used
        packet.payload.putFloat(yaw);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinds the payload so decoding starts at its first byte, even if the payload has been
        // read before.
        payload.resetIndex();
        payload.getInt(); // time_boot_ms,
        payload.getLong(); // roll, pitch: not used
        yaw = payload.getFloat();
    }

    public msg_attitude() {
        msgid = MAVLINK_MSG_ID_ATTITUDE;
    }

    public msg_attitude(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_ATTITUDE;
        unpack(mavLinkPacket.payload);
    }
}
