package org.britevel.core.fishing;

import com.MAVLink.Messages.ardupilotmega.msg_fish_show;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

/**
 * Holds the latest fish finder display settings from the vehicle and notifies listeners when they
 * change.
 */
public class FishShow extends DroneVariable {

	public FishShow(Drone drone) {
		super(drone);
	}

	public short dtype;
	public short rag;// angle current
	public short ptype;// protocol type

	public short depth;
	public short temp;

	public byte agc;// object reflected echo signal gain
	public byte stc;// sea reverberation echo signal attenuation
	public byte noise;// sensitivity of judging a reflector
	public byte spower;// emission power
	public byte offset;
	public byte resolution;// resolution of current
	public byte filter;
	public byte level;// grid level

	/**
	 * Copies every field from the message, then fires SET_FISH_SHOW so listeners read a complete
	 * set.
	 */
	public void setShow(msg_fish_show msg) {
		this.dtype = msg.dtype;
		this.rag = msg.rag;
		this.ptype = msg.ptype;

		this.depth = msg.depth;
		this.temp = msg.temp;

		this.agc = msg.agc;
		this.stc = msg.stc;
		this.noise = msg.noise;
		this.spower = msg.spower;
		this.offset = msg.offset;
		this.resolution = msg.resolution;
		this.filter = msg.filter;
		this.level = msg.level;

		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.SET_FISH_SHOW);

	}
}
