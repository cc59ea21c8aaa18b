/*
 * Dispatches each decoded message by its runtime type to one drone state part, whose setter stores
 * the value and fires the matching drone event. Ground station heartbeats are dropped first. Every
 * other message has its sequence number recorded and then goes down one else-if chain, so each
 * message reaches at most one branch. Types with no branch stop once their sequence is recorded.
 */
package org.britevel.core.MAVLink;

import com.MAVLink.Messages.ApmModes;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.ardupilotmega.msg_attitude;
import com.MAVLink.Messages.ardupilotmega.msg_command_ack;
import com.MAVLink.Messages.ardupilotmega.msg_fish_data;
import com.MAVLink.Messages.ardupilotmega.msg_fish_show;
import com.MAVLink.Messages.ardupilotmega.msg_gps_raw_int;
import com.MAVLink.Messages.ardupilotmega.msg_heartbeat;
import com.MAVLink.Messages.ardupilotmega.msg_mission_ack;
import com.MAVLink.Messages.ardupilotmega.msg_param_value;
import com.MAVLink.Messages.ardupilotmega.msg_raw_imu;
import com.MAVLink.Messages.ardupilotmega.msg_rc_channels_raw;
import com.MAVLink.Messages.ardupilotmega.msg_sample_current;
import com.MAVLink.Messages.ardupilotmega.msg_sample_point_t;
import com.MAVLink.Messages.ardupilotmega.msg_sensor_offsets;
import com.MAVLink.Messages.ardupilotmega.msg_servo_output_raw;
import com.MAVLink.Messages.ardupilotmega.msg_sys_status;
import com.MAVLink.Messages.ardupilotmega.msg_vfr_hud;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.helpers.coordinates.Coord2D;

/**
 * Puts each message received from the boat into the drone's state, which fires its event. Runs on
 * the main thread.
 */
public class MavLinkMsgHandler {
	/**
	 * MAV_TYPE value that a heartbeat's type field carries for a ground control station.
	 */
	private static final int MAV_TYPE_GCS = 6;

	private final Drone drone;

	public MavLinkMsgHandler(Drone drone) {
		this.drone = drone;
	}

	public void receiveData(MAVLinkMessage msg) {
		// A ground station's heartbeat (another app's, or the link echoing this app's own) says
		// nothing about the boat.
		if (msg instanceof msg_heartbeat m && m.type == MAV_TYPE_GCS)
			return;
		// Recorded before the type tests, so it runs for any message, including types that no
		// branch below handles.
		drone.radioOther.setPacketSeq(msg.myseq, msg.msgid);
		if (msg instanceof msg_heartbeat m) {
			drone.state.setMode(ApmModes.getMode(m.custom_mode));
			// Restarts the heartbeat watchdog; on the first or a restored heartbeat it also
			// requests the default stream rates.
			drone.heartbeat.onHeartbeat();
			// Once a second, so that the distance to home and the route's progress follow the boat.
			if (drone.home.isValid())
				drone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.HOME);
		} else if (msg instanceof msg_sys_status m) {
			// Millivolts to volts: 12600 becomes 12.6.
			drone.battery.setBattVolt(m.voltage_battery / 1000.0);
		} else if (msg instanceof msg_gps_raw_int m) {
			// Latitude and longitude come in 1E7 degrees: 225000000 becomes 22.5.
			drone.GPS.setGps(new Coord2D(m.lat / 1E7, m.lon / 1E7), m.fix_type, m.satellites_visible);
		} else if (msg instanceof msg_attitude m) {
			// Radians to degrees: 1.5708 becomes about 90; Orientation drops a NaN yaw.
			drone.orientation.setYaw(Math.toDegrees(m.yaw));
		} else if (msg instanceof msg_vfr_hud m) {
			drone.speed.setGroundSpeed(m.groundspeed);
		} else if (msg instanceof msg_rc_channels_raw m) {
			drone.RC.setIn(m.chan_raw);
		} else if (msg instanceof msg_servo_output_raw m) {
			drone.RC.setOut(m.servo_raw);
		} else if (msg instanceof msg_param_value m) {
			drone.parameters.processMessage(m);
		} else if (msg instanceof msg_mission_ack m) {
			// Both get every MISSION_ACK; Home acts on it only while a "go to" is waiting for one.
			drone.fishParam.setIsSuccess(m);
			drone.home.onMissionAck(m);
		} else if (msg instanceof msg_command_ack m) {
			// Home ignores it unless it is waiting for a COMMAND_ACK and the ack is for
			// DO_SET_HOME.
			drone.home.onCommandAck(m);
		} else if (msg instanceof msg_raw_imu m) {
			drone.imu.setImu(m);
		} else if (msg instanceof msg_sensor_offsets m) {
			drone.sos.setValues(m);
		} else if (msg instanceof msg_fish_data m) {
			drone.fishData.setValues(m.deep, m.tem, m.solu, m.start_val, m.end_val);
		} else if (msg instanceof msg_fish_show m) {
			drone.fishShow.setShow(m);
		} else if (msg instanceof msg_sample_point_t m) {
			drone.samplePoint.setValue(m.time, m.lat, m.lng, m.water_v, m.wp_n, m.water_n, m.depth);
		} else if (msg instanceof msg_sample_current m) {
			drone.currentSample.setValue(m.water_v, m.water_n, m.depth);
		}
	}
}
