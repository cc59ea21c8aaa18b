package org.britevel.core.MAVLink;

import com.MAVLink.Messages.ardupilotmega.msg_param_request_read;
import com.MAVLink.Messages.ardupilotmega.msg_param_set;

import org.britevel.core.drone.Drone;
import org.britevel.core.parameters.Parameter;

public class MavLinkParameters {

	/**
	 * Sets a parameter (PARAM_SET); the boat answers with PARAM_VALUE.
	 */
	public static void sendParameter(Drone drone, Parameter parameter) {
		msg_param_set msg = new msg_param_set();
		msg.target_system = Drone.TARGET_SYSTEM;
		msg.target_component = Drone.TARGET_COMPONENT;
		msg.param_id = parameter.name;
		// The value is always sent as a float, so digits beyond about seven significant places are
		// lost.
		msg.param_value = (float) parameter.value;
		msg.param_type = parameter.type;
		drone.MavClient.sendMavPacket(msg.pack());
	}

	/**
	 * Asks for a parameter by name (PARAM_REQUEST_READ); the boat answers with PARAM_VALUE.
	 */
	public static void requestParameter(Drone drone, String name) {
		msg_param_request_read msg = new msg_param_request_read();
		msg.target_system = Drone.TARGET_SYSTEM;
		msg.target_component = Drone.TARGET_COMPONENT;
		msg.param_id = name;
		// An index of -1 asks the receiver to find the parameter by param_id instead of by index.
		msg.param_index = -1;
		drone.MavClient.sendMavPacket(msg.pack());
	}
}
