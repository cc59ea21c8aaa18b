/*
 * Base for the drone's state parts, holding the drone they report to.
 */
package org.britevel.core.drone;

public class DroneVariable {
	protected Drone myDrone;

	public DroneVariable(Drone myDrone) {
		this.myDrone = myDrone;
	}
}
