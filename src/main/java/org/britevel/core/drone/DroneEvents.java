package org.britevel.core.drone;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each drone event to the listeners, on the thread that notifies it: the main thread for
 * the link's messages, a worker thread for the results of commands that wait for an answer.
 */
public class DroneEvents extends DroneVariable {

	/**
	 * Copy-on-write, so a listener may add or remove listeners during notifyDroneEvent. That round
	 * still goes to the listeners present when it began.
	 */
	private final CopyOnWriteArrayList<DroneInterfaces.OnDroneListener> listeners = new CopyOnWriteArrayList<>();

	public DroneEvents(Drone myDrone) {
		super(myDrone);
	}

	public void addDroneListener(DroneInterfaces.OnDroneListener listener) {
		// Adding the same listener twice keeps one entry.
		listeners.addIfAbsent(listener);
	}

	public void removeDroneListener(DroneInterfaces.OnDroneListener listener) {
		listeners.remove(listener);
	}

	public void notifyDroneEvent(DroneInterfaces.DroneEventsType event) {
		for (DroneInterfaces.OnDroneListener listener : listeners) {
			listener.onDroneEvent(event, myDrone);
		}
	}
}
