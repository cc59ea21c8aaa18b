package org.britevel.core.drone.variables;

import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.ardupilotmega.msg_command_ack;
import com.MAVLink.Messages.ardupilotmega.msg_command_long;
import com.MAVLink.Messages.ardupilotmega.msg_mission_ack;
import com.MAVLink.Messages.ardupilotmega.msg_mission_item;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;
import org.britevel.core.helpers.coordinates.Coord2D;
import org.britevel.core.helpers.geoTools.GeoTools;
import org.britevel.core.helpers.units.Length;

/**
 * The boat's home, and the commands that wait for the boat's answer: "go to" (a guided
 * MISSION_ITEM, answered by MISSION_ACK) and "set home" (DO_SET_HOME, answered by COMMAND_ACK).
 * Both block the calling thread, so they are for worker threads; each sends up to RETRIES times
 * and fires SET_SUCCESS or SET_FAIL, with pointNum set first.
 */
public class Home extends DroneVariable {
	private static final int RETRIES = 3;
	private static final long TIMEOUT = 1000;
	private static final int MAV_CMD_NAV_WAYPOINT = 16;
	private static final int MAV_CMD_DO_SET_HOME = 179;
	private static final int MAV_FRAME_GLOBAL_RELATIVE_ALT = 3;

	private Coord2D coord;
	/**
	 * The route point of the last "go to" (1 for the first), 0 for a single "go to" or for home.
	 */
	public int pointNum;

	/**
	 * Message id of the answer waited for, or -1; answer stays null until it comes.
	 */
	private int awaited = -1;
	private Boolean answer;
	private Coord2D pendingHome;

	public Home(Drone myDrone) {
		super(myDrone);
	}

	public boolean isValid() {
		return coord != null;
	}

	/**
	 * Null while no home is known.
	 */
	public Coord2D getCoord() {
		return coord;
	}

	/**
	 * Sets home and fires HOME; to be called on the thread that receives the messages.
	 */
	public void setHome(Coord2D coord) {
		this.coord = coord;
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.HOME);
	}

	/**
	 * Distance from home to the boat; 0 while home is not known.
	 */
	public Length getDroneDistanceToHome() {
		return getDroneDistanceToHome(myDrone.GPS.getPosition());
	}

	/**
	 * Distance from home to point; 0 while home is not known.
	 */
	public Length getDroneDistanceToHome(Coord2D point) {
		return isValid() ? GeoTools.getDistance(coord, point) : new Length(0);
	}

	/**
	 * Sends the boat to lat, lng without waiting: the screens call it on the main thread, where
	 * the boat's answer arrives, so the wait runs on a thread of its own.
	 */
	public void gotoHere(final double lat, final double lng, final int alt) {
		new Thread(new Runnable() {
			public void run() {
				gotoHere(lat, lng, alt, 0);
			}
		}).start();
	}

	/**
	 * Sends the boat to lat, lng; alt goes in the altitude field.
	 *
	 * @return whether the boat accepted it
	 */
	public boolean gotoHere(double lat, double lng, int alt, int pointNum) {
		msg_mission_item msg = new msg_mission_item();
		msg.target_system = Drone.TARGET_SYSTEM;
		msg.target_component = Drone.TARGET_COMPONENT;
		msg.command = MAV_CMD_NAV_WAYPOINT;
		msg.frame = MAV_FRAME_GLOBAL_RELATIVE_ALT;
		// current 2 marks a guided "go to" rather than a mission item to store.
		msg.current = 2;
		// The float casts round the coordinates: near 50° latitude the step is about 3.8e-6°,
		// roughly 0.4 m.
		msg.x = (float) lat;
		msg.y = (float) lng;
		msg.z = alt;
		return sendAndReport(msg.pack(), msg_mission_ack.MAVLINK_MSG_ID_MISSION_ACK, pointNum, null);
	}

	/**
	 * Makes the boat's present position its home.
	 */
	public void sendHome() {
		// The last reported GPS position becomes pendingHome. On acceptance, home here is set to
		// that position.
		sendHome(1, myDrone.GPS.getPosition());
	}

	public void sendHome(double lat, double lng) {
		sendHome(0, new Coord2D(lat, lng));
	}

	/**
	 * @param useCurrent 1 for the boat's position, 0 for home as given
	 */
	private void sendHome(int useCurrent, final Coord2D home) {
		final msg_command_long msg = new msg_command_long();
		msg.target_system = Drone.TARGET_SYSTEM;
		msg.target_component = Drone.TARGET_COMPONENT;
		msg.command = MAV_CMD_DO_SET_HOME;
		msg.param1 = useCurrent;
		msg.param5 = (float) home.getLat();
		msg.param6 = (float) home.getLng();
		// called on the main thread, where the answer arrives: the wait runs on a thread of its own
		new Thread(new Runnable() {
			public void run() {
				sendAndReport(msg.pack(), msg_command_ack.MAVLINK_MSG_ID_COMMAND_ACK, 0, home);
			}
		}).start();
	}

	private boolean sendAndReport(MAVLinkPacket packet, int answerId, int pointNum, Coord2D home) {
		boolean accepted;
		// One command at a time: a second caller blocks here until the first is done. wait
		// releases the lock so the ack handlers can enter.
		synchronized (this) {
			awaited = answerId;
			answer = null;
			pendingHome = home;
			try {
				// At most RETRIES × TIMEOUT = 3 × 1000 ms, about 3 s, before SET_FAIL. A wakeup
				// without an answer just leads to the next send.
				for (int i = 0; i < RETRIES && answer == null; i++) {
					myDrone.MavClient.sendMavPacket(packet);
					wait(TIMEOUT);
				}
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and the command counts as failed.
				Thread.currentThread().interrupt();
			}
			// From here on, acks are ignored until the next command.
			awaited = -1;
			accepted = answer != null && answer;
		}
		// Set just before the event, so that listeners read this command's pointNum.
		this.pointNum = pointNum;
		myDrone.events.notifyDroneEvent(accepted ? DroneInterfaces.DroneEventsType.SET_SUCCESS
				: DroneInterfaces.DroneEventsType.SET_FAIL);
		return accepted;
	}

	public synchronized void onMissionAck(msg_mission_ack msg) {
		// msgid is the message type's id, so any MISSION_ACK that comes while one is awaited is
		// taken as the answer.
		if (awaited == msg.msgid) {
			// type 0 is MAV_MISSION_ACCEPTED. Any other type counts as a refusal.
			answer = msg.type == 0;
			notifyAll();
		}
	}

	/**
	 * An accepted "set home" also sets home here, on the thread that receives the messages.
	 */
	public void onCommandAck(msg_command_ack msg) {
		Coord2D home;
		synchronized (this) {
			// The command check makes acks of other commands, such as DO_SET_SERVO, leave the wait
			// alone.
			if (awaited != msg.msgid || msg.command != MAV_CMD_DO_SET_HOME)
				return;
			// result 0 is MAV_RESULT_ACCEPTED.
			answer = msg.result == 0;
			notifyAll();
			// pendingHome is read under the lock. setHome runs after the lock is released, so
			// listeners are not called while Home's lock is held.
			home = answer ? pendingHome : null;
		}
		if (home != null)
			setHome(home);
	}
}
