package org.britevel.core.drone.variables;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;
import org.britevel.core.helpers.coordinates.Coord2D;

public class GPS extends DroneVariable {
	private Coord2D position = new Coord2D(0, 0);
	private int fixType;
	private int satCount;

	public GPS(Drone myDrone) {
		super(myDrone);
	}

	/**
	 * The boat's position; 0, 0 before the first fix, never null.
	 */
	public Coord2D getPosition() {
		return position;
	}

	public int getSatCount() {
		return satCount;
	}

	/**
	 * "NoFix", "2D" or "3D".
	 */
	public String getFixType() {
		// Any value below 2, negatives included, reads as "NoFix".
		return fixType >= 3 ? "3D" : fixType == 2 ? "2D" : "NoFix";
	}

	/**
	 * @param fixType GPS_FIX_TYPE: 0 or 1 no fix, 2 2D, 3 and up 3D
	 */
	public void setGps(Coord2D position, int fixType, int satCount) {
		// position is stored as given. A null here would break getPosition's never-null rule.
		this.position = position;
		this.fixType = fixType;
		this.satCount = satCount;
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.GPS);
	}
}
