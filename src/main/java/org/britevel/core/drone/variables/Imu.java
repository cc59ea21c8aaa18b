/*
 * Keeps the last magnetometer readings (xmag, ymag, zmag) from a MAVLink raw IMU message. setImu
 * copies and logs them, then fires an IMU_RAW event so listeners can read them through the
 * getters.
 */
package org.britevel.core.drone.variables;

import android.util.Log;

import com.MAVLink.Messages.ardupilotmega.msg_raw_imu;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

public class Imu extends DroneVariable {

    private float x;
    private float y;
    private float z;

    public Imu(Drone myDrone) {
        super(myDrone);
    }

    public void setImu(msg_raw_imu imu){
        this.x = imu.xmag;
        this.y = imu.ymag;
        this.z = imu.zmag;
        Log.i("myLog10", String.valueOf(x));
        Log.i("myLog10", String.valueOf(y));
        Log.i("myLog10", String.valueOf(z));
        // Fired after all three fields are set, so getters return the new reading.
        myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.IMU_RAW);
    }

    public float getX(){
        return this.x;
    }

    public float getY(){
        return this.y;
    }

    public float getZ(){
        return this.z;
    }

}
