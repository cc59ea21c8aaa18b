package org.britevel.core.drone.variables;

import org.britevel.core.MAVLink.MavLinkStreamRates;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

/**
 * Watches the boat's heartbeats: HEARTBEAT_FIRST for the first one on a link,
 * HEARTBEAT_TIMEOUT and HEARTBEATLOST when none came for HEARTBEAT_TIMEOUT ms, HEARTBEAT_RESTORED
 * for the next one. A disconnect starts over.
 */
public class HeartBeat extends DroneVariable implements DroneInterfaces.OnDroneListener {
	private static final long HEARTBEAT_TIMEOUT = 5000;

	private enum HeartbeatState {
		FIRST_HEARTBEAT, NORMAL, LOST
	}

	private HeartbeatState state = HeartbeatState.FIRST_HEARTBEAT;

	/**
	 * Runs only when no heartbeat came within HEARTBEAT_TIMEOUT, since each onHeartbeat cancels
	 * and reposts it. It does not repost itself, so LOST lasts until the next heartbeat.
	 */
	private final Runnable watchdog = new Runnable() {
		@Override
		public void run() {
			state = HeartbeatState.LOST;
			myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.HEARTBEAT_TIMEOUT);
			myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.HEARTBEATLOST);
		}
	};

	public HeartBeat(Drone myDrone) {
		super(myDrone);
		myDrone.events.addDroneListener(this);
	}

	public void onHeartbeat() {
		HeartbeatState last = state;
		state = HeartbeatState.NORMAL;
		myDrone.handler.removeCallbacks(watchdog);
		myDrone.handler.postDelayed(watchdog, HEARTBEAT_TIMEOUT);
		// Runs only on leaving FIRST_HEARTBEAT or LOST. The rates below are extended status 3,
		// extra1 2, extra2 1 and position 2, RC channels 1; extra3, raw sensors and raw controller
		// are stopped.
		if (last != HeartbeatState.NORMAL) {
			// A new link, or a boat that may have restarted: ask for the default stream rates,
			// those that the calibration screens restore when they close.
			MavLinkStreamRates.setupStreamRates(myDrone.MavClient, 3, 2, 1, 0, 2, 1, 0, 0);
			myDrone.events.notifyDroneEvent(last == HeartbeatState.LOST
					? DroneInterfaces.DroneEventsType.HEARTBEAT_RESTORED
					: DroneInterfaces.DroneEventsType.HEARTBEAT_FIRST);
		}
	}

	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		// Cancelling the watchdog keeps a late HEARTBEATLOST from firing after a disconnect. The
		// next heartbeat then counts as the first.
		if (event == DroneInterfaces.DroneEventsType.DISCONNECTED) {
			state = HeartbeatState.FIRST_HEARTBEAT;
			myDrone.handler.removeCallbacks(watchdog);
		}
	}
}
