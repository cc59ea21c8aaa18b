/*
 * Keeps the latest magnetometer offsets from a sensor-offsets message. setValues copies the three
 * raw values unchanged and, unlike the other variables here, fires no drone event.
 */
package org.britevel.core.drone.variables;

import com.MAVLink.Messages.ardupilotmega.msg_sensor_offsets;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneVariable;

public class SensorOffset extends DroneVariable {

	public SensorOffset(Drone drone) {
		super(drone);
	}

	public short magOffsetX;
	public short magOffsetY;
	public short magOffsetZ;

	/**
	 * Keeps the magnetometer offsets from the message.
	 */
	public void setValues(msg_sensor_offsets msg) {
		this.magOffsetX = msg.mag_ofs_x;
		this.magOffsetY = msg.mag_ofs_y;
		this.magOffsetZ = msg.mag_ofs_z;
	}
}
