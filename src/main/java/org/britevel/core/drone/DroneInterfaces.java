/*
 * Declares what the drone needs from its host: a clock, a handler for delayed code, and listeners
 * for each DroneEventsType its state parts fire.
 */
package org.britevel.core.drone;

public class DroneInterfaces {

	public interface Clock {
		long elapsedRealtime();
	}

	/**
	 * Runs code later on the thread that receives the link's messages (the main thread).
	 */
	public interface Handler {
		void removeCallbacks(Runnable thread);

		/**
		 * HeartBeat posts its watchdog here with a delay in milliseconds, after removing the
		 * previous post.
		 */
		void postDelayed(Runnable thread, long timeout);
	}

	public interface OnDroneListener {
		void onDroneEvent(DroneEventsType event, Drone drone);
	}

	public enum DroneEventsType {
		CONNECTED, DISCONNECTED, CONNECT_ERROR,
		HEARTBEAT_FIRST, HEARTBEAT_TIMEOUT, HEARTBEATLOST, HEARTBEAT_RESTORED,
		MODE, BATTERY, RADIO, SPEED, YAW, ATTITUDE, GPS, SATELLITE, HOME, MISSION_CREATE,
		SET_SUCCESS, SET_FAIL, RC_IN, RC_OUT, PARAMETER, IMU_RAW,
		TEM_DEPTH, SET_FISH_SUCCESS, SET_FISH_FAIL, SET_FISH_SHOW, SAMPLEBOAT, CURRENTSAMPLE, DETECTIONDATA
	}
}
