/*
 * Holds one water-sample record: setValue stores the position, readings and counters, builds a
 * display time string and fires a SAMPLEBOAT event. clone gives a shallow copy so a snapshot can
 * be kept while this object is overwritten.
 */
package org.britevel.core.drone.variables;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

public class SamplePoint extends DroneVariable implements Cloneable {
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
	public long longTime;
	public String time;
	public float lat;
	public float lng;
	public float waterV;
	public byte wpN;
	public byte waterN;
	public byte depth ;

	public SamplePoint(Drone myDrone) {
		super(myDrone);
	}

	public void setValue(long longTime,float lat,float lng,float waterV,byte wpN,byte waterN,byte depth){
		this.longTime = longTime;
        // new Date(1).getTime() is 1, so the displayed time is formatted from longTime plus 1 ms.
        long offset = new Date(1).getTime();
        this.time = sdf.format(new Date(longTime+offset));
		this.lat= lat;
		this.lng = lng;
		this.waterV = waterV;
		this.wpN = wpN;
		// Stored one higher than given; the byte cast turns 127 + 1 into -128.
		this.waterN = (byte) (waterN+1);
		this.depth = depth;
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.SAMPLEBOAT);
	}
	@Override
	public SamplePoint clone() {
		SamplePoint o = null;
		try {
			// Shallow copy: the copy shares the date formatter and drone reference with this
			// object.
			o = (SamplePoint) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
}
