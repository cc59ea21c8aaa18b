/*
 * Sends a fixed ground-station heartbeat through the drone's MAVLink client and reposts itself on
 * the drone's handler each period while active. One shared instance is kept, so the drone and rate
 * of the first getInstance call hold for all later calls.
 */
package org.britevel.core.gcs;

import com.MAVLink.Messages.ardupilotmega.msg_heartbeat;

import org.britevel.core.drone.Drone;

/**
 * While active, sends the app's own heartbeat (a ground control station's) hz times a second,
 * on the drone's handler.
 */
public class GCSHeartbeat {
	private static GCSHeartbeat instance;

	private final Drone drone;
	private final long period;
	private final msg_heartbeat msg = new msg_heartbeat();
	private boolean active;

	private final Runnable beat = new Runnable() {
		@Override
		public void run() {
			drone.MavClient.sendMavPacket(msg.pack());
			drone.handler.postDelayed(this, period);
		}
	};

	private GCSHeartbeat(Drone drone, int hz) {
		this.drone = drone;
		// Whole milliseconds: hz 3 gives 333.
		this.period = 1000 / hz;
		msg.type = 6; // MAV_TYPE_GCS
		msg.autopilot = 8; // MAV_AUTOPILOT_INVALID
		msg.mavlink_version = 3;
	}

	public static GCSHeartbeat getInstance(Drone drone, int hz) {
		if (instance == null) {
			instance = new GCSHeartbeat(drone, hz);
		}
		return instance;
	}

	public void setActive(boolean active) {
		if (active != this.active) {
			this.active = active;
			// Cancels the pending beat, which ends the chain on deactivation and leaves only the
			// new chain on activation.
			drone.handler.removeCallbacks(beat);
			if (active) {
				beat.run();
			}
		}
	}
}
