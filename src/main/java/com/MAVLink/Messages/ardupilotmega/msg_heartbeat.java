package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Heartbeat: sent by every system once a second. The vehicle's carries its mode.
 */
public class msg_heartbeat extends MAVLinkMessage {

    private static final long serialVersionUID = 0;

    public static final int MAVLINK_MSG_ID_HEARTBEAT = 0;
    public static final int MAVLINK_MSG_LENGTH = 9;

    /**
     * Autopilot-specific mode, for a rover the ApmModes number
     */
    public int custom_mode;
    /**
     * MAV_TYPE of the sender: 6 is a ground control station
     */
    public int type;
    /**
     * MAV_AUTOPILOT: 8 is none (a ground control station)
     */
    public int autopilot;
    public int mavlink_version;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // The header IDs are fixed and not taken from this object's sysid or compid.
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_HEARTBEAT;
        // Written and read as a signed int with no mask, so a value with the top bit set comes
        // back negative.
        packet.payload.putInt(custom_mode);
        packet.payload.putByte((byte) type);
        packet.payload.putByte((byte) autopilot);
        // One zero short fills the two 1-byte fields, base_mode and system_status.
        packet.payload.putShort((short) 0); // base_mode, system_status: not used
        // mavlink_version is the ninth byte, at offset 8.
        packet.payload.putByte((byte) mavlink_version);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        custom_mode = payload.getInt();
        type = payload.getByte() & 0xFF;
        autopilot = payload.getByte() & 0xFF;
        payload.getShort(); // base_mode, system_status
        mavlink_version = payload.getByte() & 0xFF;
    }

    public msg_heartbeat() {
        msgid = MAVLINK_MSG_ID_HEARTBEAT;
    }

    public msg_heartbeat(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_HEARTBEAT;
        unpack(mavLinkPacket.payload);
    }
}
