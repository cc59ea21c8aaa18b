/*
 * Carries a mission acknowledgement. pack writes a zero short where the target ids sit and then
 * the result byte, three bytes that match MAVLINK_MSG_LENGTH. unpack skips that short and reads
 * the result. The packet constructor keeps the sender's ids from the packet before decoding.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * The vehicle's answer to a mission item.
 */
public class msg_mission_ack extends MAVLinkMessage {

    private static final long serialVersionUID = 47;

    public static final int MAVLINK_MSG_ID_MISSION_ACK = 47;
    public static final int MAVLINK_MSG_LENGTH = 3;

    /**
     * MAV_MISSION_RESULT: 0 is accepted
     */
    public int type;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_MISSION_ACK;
        packet.payload.putShort((short) 0); // target_system, target_component: not used
        packet.payload.putByte((byte) type);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        // This read must stay even though its value is dropped, because it moves the read position
        // on to the result byte.
        payload.getShort(); // target_system, target_component: not used
        type = payload.getByte() & 0xFF;
    }

    public msg_mission_ack() {
        msgid = MAVLINK_MSG_ID_MISSION_ACK;
    }

    public msg_mission_ack(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_MISSION_ACK;
        unpack(mavLinkPacket.payload);
    }
}
