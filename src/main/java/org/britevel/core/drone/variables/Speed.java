/*
 * Holds the last ground speed in m/s, 0 until the first set. Each set fires SPEED on the calling
 * thread, even when the speed did not change.
 */
package org.britevel.core.drone.variables;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

public class Speed extends DroneVariable {
	private double groundSpeed;

	public Speed(Drone myDrone) {
		super(myDrone);
	}

	/**
	 * Speed over ground, in m/s.
	 */
	public double getGroundSpeed() {
		return groundSpeed;
	}

	public void setGroundSpeed(double groundSpeed) {
		this.groundSpeed = groundSpeed;
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.SPEED);
	}
}
