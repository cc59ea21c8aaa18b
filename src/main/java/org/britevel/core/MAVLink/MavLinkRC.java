package org.britevel.core.MAVLink;

import com.MAVLink.Messages.ardupilotmega.msg_rc_channels_override;

import org.britevel.core.drone.Drone;

public class MavLinkRC {

	/**
	 * Overrides RC channels 1 to 8 with rc[0..7] (PWM; 0 hands a channel back to the receiver).
	 */
	public static void sendRcOverrideMsg(Drone drone, int[] rc) {
		msg_rc_channels_override msg = new msg_rc_channels_override();
		msg.target_system = Drone.TARGET_SYSTEM;
		// rc must hold at least chan_raw.length values: a shorter array throws
		// ArrayIndexOutOfBoundsException before anything is sent, and values past that length are
		// ignored.
		msg.target_component = Drone.TARGET_COMPONENT;
		System.arraycopy(rc, 0, msg.chan_raw, 0, msg.chan_raw.length);
		drone.MavClient.sendMavPacket(msg.pack());
	}
}
