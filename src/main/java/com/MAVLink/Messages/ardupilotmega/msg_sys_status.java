/*
 * Carries one SYS_STATUS value, the battery voltage, between a packet's payload and an object.
 * pack writes the fields in payload order, with zeros for the unused ones. unpack reads past the
 * same leading fields to reach the voltage. The two must keep the same field order and sizes, or
 * the voltage is read from the wrong bytes.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * System status. Only the battery voltage is used.
 */
public class msg_sys_status extends MAVLinkMessage {

    private static final long serialVersionUID = 1;

    public static final int MAVLINK_MSG_ID_SYS_STATUS = 1;
    public static final int MAVLINK_MSG_LENGTH = 31;

    /**
     * Battery voltage, in millivolts
     */
    public int voltage_battery;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_SYS_STATUS;
        packet.payload.putLong(0); // onboard_control_sensors_present, _enabled,
        packet.payload.putInt(0); // _health,
        packet.payload.putShort((short) 0); // load: not used
        // The short cast keeps the low 16 bits, so values 0..65535 come back unchanged through
        // unpack's mask; 70000 would come back as 4464.
        packet.payload.putShort((short) voltage_battery);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        payload.getLong(); // onboard_control_sensors_present, _enabled,
        payload.getInt(); // _health,
        payload.getShort(); // load: not used
        voltage_battery = payload.getShort() & 0xFFFF;
    }

    public msg_sys_status() {
        msgid = MAVLINK_MSG_ID_SYS_STATUS;
    }

    public msg_sys_status(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_SYS_STATUS;
        unpack(mavLinkPacket.payload);
    }
}
