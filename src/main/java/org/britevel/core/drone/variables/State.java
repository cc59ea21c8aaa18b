package org.britevel.core.drone.variables;

import com.MAVLink.Messages.ApmModes;
import com.MAVLink.Messages.ardupilotmega.msg_set_mode;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

public class State extends DroneVariable {
	private ApmModes mode = ApmModes.UNKNOWN;

	public State(Drone myDrone) {
		super(myDrone);
	}

	/**
	 * The mode of the last heartbeat; UNKNOWN before the first one, never null.
	 */
	public ApmModes getMode() {
		return mode;
	}

	public void setMode(ApmModes mode) {
		// Fires MODE only on a change, so that repeated heartbeats with the same mode stay quiet.
		if (this.mode != mode) {
			this.mode = mode;
			myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.MODE);
		}
	}

	/**
	 * Asks the boat for the mode; getMode changes when its heartbeat shows the new one.
	 */
	public void changeFlightMode(ApmModes mode) {
		msg_set_mode msg = new msg_set_mode();
		msg.target_system = Drone.TARGET_SYSTEM;
		msg.base_mode = 1; // MAV_MODE_FLAG_CUSTOM_MODE_ENABLED
		// The boat reads custom_mode only because base_mode carries the custom-mode flag.
		msg.custom_mode = mode.getNumber();
		myDrone.MavClient.sendMavPacket(msg.pack());
	}
}
