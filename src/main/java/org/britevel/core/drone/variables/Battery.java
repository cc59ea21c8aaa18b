/*
 * Holds the last battery voltage in volts, 0 until the first set. Each set fires BATTERY on the
 * calling thread, even for an unchanged value.
 */
package org.britevel.core.drone.variables;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

public class Battery extends DroneVariable {
	private double battVolt;

	public Battery(Drone myDrone) {
		super(myDrone);
	}

	/**
	 * Battery voltage, in volts.
	 */
	public double getBattVolt() {
		return battVolt;
	}

	public void setBattVolt(double battVolt) {
		this.battVolt = battVolt;
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.BATTERY);
	}
}
