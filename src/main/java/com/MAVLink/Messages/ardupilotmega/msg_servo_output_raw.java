/*
 * Carries eight servo output values after a leading int slot for the timestamp. pack writes a zero
 * int and then each entry of servo_raw as a short. unpack skips that int and refills servo_raw in
 * place, in index order, so output 1 is the first short after the timestamp.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * The vehicle's servo outputs 1 to 8.
 */
public class msg_servo_output_raw extends MAVLinkMessage {

    private static final long serialVersionUID = 36;

    public static final int MAVLINK_MSG_ID_SERVO_OUTPUT_RAW = 36;
    public static final int MAVLINK_MSG_LENGTH = 21;

    /**
     * PWM of outputs 1 to 8, in microseconds
     */
    public int[] servo_raw = new int[8];

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_SERVO_OUTPUT_RAW;
        packet.payload.putInt(0); // time_usec: not used
        // Each entry keeps only its low 16 bits, so a pulse of 2000 goes out unchanged.
        for (int value : servo_raw) {
            packet.payload.putShort((short) value);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        payload.getInt(); // time_usec: not used
        for (int i = 0; i < servo_raw.length; i++) {
            // The mask returns each output in the range 0 to 65535, so a pulse above 32767 is not
            // read as negative.
            servo_raw[i] = payload.getShort() & 0xFFFF;
        }
    }

    public msg_servo_output_raw() {
        msgid = MAVLINK_MSG_ID_SERVO_OUTPUT_RAW;
    }

    public msg_servo_output_raw(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_SERVO_OUTPUT_RAW;
        unpack(mavLinkPacket.payload);
    }
}
