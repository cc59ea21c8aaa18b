/*
 * Sends a fish parameter message and waits for the controller to acknowledge it. sendParam blocks
 * while it polls the volatile setSuccess flag, so setIsSuccess must run on another thread when a
 * mission ack arrives. The outcome is reported as a SET_FISH_SUCCESS or SET_FISH_FAIL drone event.
 */
package org.britevel.core.fishing;

import com.MAVLink.Messages.ardupilotmega.msg_fish_param;
import com.MAVLink.Messages.ardupilotmega.msg_mission_ack;

import java.util.Date;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

public class FishParam extends DroneVariable {
	volatile boolean setSuccess = false;
	public FishParam(Drone drone) {
		super(drone);
	}

	public void setIsSuccess(msg_mission_ack msg) {
		// An ack type of 0 counts as success; any other type clears the flag.
		if(msg.type == 0)
			setSuccess = true;
		else 
			setSuccess = false;
	}

	public void sendParam(msg_fish_param msg) {
		// Clears the flag so an ack from an earlier send is not taken for this one.
		setSuccess = false;
		// resend up to 10 times, waiting 500 ms for an ack each time
		for (int i = 0; i < 10; i++) {
			long time = new Date().getTime();
			myDrone.MavClient.sendMavPacket(msg.pack());
			// The flag is checked at least once per send. The loop spins without sleeping, so the
			// caller can be held for about 5 seconds in total.
			do {
				if (setSuccess) {
					myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.SET_FISH_SUCCESS);
					return;
				}
			} while (500 + time >= new Date().getTime());
		}
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.SET_FISH_FAIL);
	}
}
