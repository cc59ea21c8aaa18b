package org.britevel.core.drone.variables;

import com.MAVLink.Messages.ardupilotmega.msg_command_long;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

/**
 * The RC receiver's channels (in) and the servo outputs (out), PWM in microseconds, index 0 for
 * channel 1. Each message brings new arrays, so writing into one changes no later reading.
 */
public class RC extends DroneVariable {
	private static final int MAV_CMD_DO_SET_SERVO = 183;

	/**
	 * Eight zeros until the first message. After that each array is the one last passed in,
	 * whatever its length.
	 */
	public int[] in = new int[8];
	public int[] out = new int[8];

	public RC(Drone myDrone) {
		super(myDrone);
	}

	public void setIn(int[] in) {
		// The array is kept as passed, so a caller writing into it afterwards changes in.
		this.in = in;
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.RC_IN);
	}

	public void setOut(int[] out) {
		this.out = out;
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.RC_OUT);
	}

	/**
	 * Sets servo output channel (1-based) to pwm; does not wait for the boat's answer.
	 */
	public void doCommand(double channel, double pwm) {
		msg_command_long msg = new msg_command_long();
		msg.target_system = Drone.TARGET_SYSTEM;
		msg.target_component = Drone.TARGET_COMPONENT;
		msg.command = MAV_CMD_DO_SET_SERVO;
		// channel is 1-based; pwm is in microseconds, for example 1500.
		msg.param1 = (float) channel;
		msg.param2 = (float) pwm;
		myDrone.MavClient.sendMavPacket(msg.pack());
	}
}
