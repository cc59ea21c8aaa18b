package org.britevel.core.drone.variables;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

public class Orientation extends DroneVariable {
	private double yaw;

	public Orientation(Drone myDrone) {
		super(myDrone);
	}

	/**
	 * Heading, in degrees; never NaN, which the heading text (DirectionUtil) could not handle.
	 */
	public double getYaw() {
		return yaw;
	}

	public void setYaw(double yaw) {
		// A NaN is dropped without an event, and yaw keeps its last value.
		if (Double.isNaN(yaw))
			return;
		this.yaw = yaw;
		// ATTITUDE and YAW both fire for every accepted value, even an unchanged one.
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.ATTITUDE);
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.YAW);
	}
}
