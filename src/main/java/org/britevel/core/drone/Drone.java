package org.britevel.core.drone;

import org.britevel.core.MAVLink.MAVLinkStreams;
import org.britevel.core.drone.variables.Battery;
import org.britevel.core.drone.variables.CurrentSample;
import org.britevel.core.drone.variables.GPS;
import org.britevel.core.drone.variables.HeartBeat;
import org.britevel.core.drone.variables.Home;
import org.britevel.core.drone.variables.Imu;
import org.britevel.core.drone.variables.Orientation;
import org.britevel.core.drone.variables.RC;
import org.britevel.core.drone.variables.Radio;
import org.britevel.core.drone.variables.RadioOther;
import org.britevel.core.drone.variables.SamplePoint;
import org.britevel.core.drone.variables.SensorOffset;
import org.britevel.core.drone.variables.Speed;
import org.britevel.core.drone.variables.State;
import org.britevel.core.fishing.FishData;
import org.britevel.core.fishing.FishParam;
import org.britevel.core.fishing.FishShow;
import org.britevel.core.parameters.Parameters;

/**
 * The boat as the app knows it: its state, filled in by MavLinkMsgHandler from the boat's
 * messages, and the link that commands go out on.
 */
public class Drone {

	/**
	 * The boat's autopilot, as addressed by the commands sent to it: ArduPilot's default system
	 * and component ids.
	 */
	public static final int TARGET_SYSTEM = 1;
	public static final int TARGET_COMPONENT = 1;

	public final MAVLinkStreams.MAVLinkOutputStream MavClient;
	public final DroneInterfaces.Handler handler;
	/**
	 * Declared before heartbeat: fields start in order, and HeartBeat's constructor adds itself to
	 * events, which would otherwise still be null.
	 */
	public final DroneEvents events = new DroneEvents(this);

	/**
	 * These fields start before the constructor body, so MavClient and handler are still null
	 * here. A variable's constructor must not use either of them.
	 */
	public final HeartBeat heartbeat = new HeartBeat(this);
	public final State state = new State(this);
	public final Battery battery = new Battery(this);
	public final GPS GPS = new GPS(this);
	public final Home home = new Home(this);
	public final Speed speed = new Speed(this);
	public final Orientation orientation = new Orientation(this);
	public final RC RC = new RC(this);
	public final Parameters parameters = new Parameters(this);
	public final Radio radio = new Radio();
	public final RadioOther radioOther = new RadioOther(this);
	public final Imu imu = new Imu(this);
	public final SensorOffset sos = new SensorOffset(this);
	public final FishData fishData = new FishData(this);
	public final FishParam fishParam = new FishParam(this);
	public final FishShow fishShow = new FishShow(this);
	public final SamplePoint samplePoint = new SamplePoint(this);
	public final CurrentSample currentSample = new CurrentSample(this);

	/**
	 * @param clock   not needed by the drone
	 * @param handler runs the heartbeat timers, on the thread that receives the messages
	 * @param prefs   the app's preferences (its Prefs); nothing in the drone reads them yet
	 */
	public Drone(MAVLinkStreams.MAVLinkOutputStream mavClient, DroneInterfaces.Clock clock,
			DroneInterfaces.Handler handler, Object prefs) {
		// clock and prefs are not kept.
		this.MavClient = mavClient;
		this.handler = handler;
	}
}
