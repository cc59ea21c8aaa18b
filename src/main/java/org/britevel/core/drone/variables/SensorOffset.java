package org.britevel.core.drone.variables;

import com.MAVLink.Messages.ardupilotmega.msg_sensor_offsets;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneVariable;

public class SensorOffset extends DroneVariable {

	public SensorOffset(Drone drone) {
		super(drone);
	}

	public short imuX;
	public short imuY;
	public short imuZ;

	/**
	 * The imu fields hold the magnetometer offsets from the message, not IMU values.
	 */
	public void setValues(msg_sensor_offsets mo) {
		this.imuX = mo.mag_ofs_x;
		this.imuY = mo.mag_ofs_y;
		this.imuZ = mo.mag_ofs_z;
	}
}
