/*
 * Packs and unpacks a parameter write: the float value, the target system and component, the name
 * in a field of length 16, and the value's type byte, 23 bytes in that order. unpack reads the
 * fields in exactly the order pack writes them, so a change to one needs the same change to the
 * other. Constructing from a packet takes the sender ids from the packet and then decodes its
 * payload.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Sets a parameter; the vehicle answers with PARAM_VALUE.
 */
public class msg_param_set extends MAVLinkMessage {

    private static final long serialVersionUID = 23;

    public static final int MAVLINK_MSG_ID_PARAM_SET = 23;
    public static final int MAVLINK_MSG_LENGTH = 23;

    public float param_value;
    public int target_system;
    public int target_component;
    /**
     * Parameter name, at most 16 characters
     */
    public String param_id = "";
    /**
     * MAV_PARAM_TYPE of the value
     */
    public int param_type;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_PARAM_SET;
        packet.payload.putFloat(param_value);
        packet.payload.putByte((byte) target_system);
        packet.payload.putByte((byte) target_component);
        // The name sits between the target bytes and the type byte, so the type lands in the last
        // byte, at offset 22.
        packet.payload.putString(param_id, 16);
        packet.payload.putByte((byte) param_type);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        param_value = payload.getFloat();
        target_system = payload.getByte() & 0xFF;
        target_component = payload.getByte() & 0xFF;
        param_id = payload.getString(16);
        param_type = payload.getByte() & 0xFF;
    }

    public msg_param_set() {
        msgid = MAVLINK_MSG_ID_PARAM_SET;
    }

    public msg_param_set(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_PARAM_SET;
        unpack(mavLinkPacket.payload);
    }
}
