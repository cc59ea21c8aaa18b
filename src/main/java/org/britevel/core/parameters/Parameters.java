package org.britevel.core.parameters;

import android.os.Looper;

import com.MAVLink.Messages.ardupilotmega.msg_param_value;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import org.britevel.core.MAVLink.MavLinkParameters;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

/**
 * The boat's parameters as last reported by its PARAM_VALUE messages.
 */
public class Parameters extends DroneVariable {
	private static final int RETRIES = 3;
	private static final long TIMEOUT = 1000;
	private static final int MAV_PARAM_TYPE_REAL32 = 9;

	/**
	 * A concurrent map, since getParamter and writeParameterTry read it without the lock.
	 */
	private final Map<String, Parameter> parameters = new ConcurrentHashMap<>();
	/**
	 * The parameter of the last PARAM_VALUE, set before PARAMETER fires.
	 */
	public Parameter notifyParamer;

	public Parameters(Drone myDrone) {
		super(myDrone);
	}

	/**
	 * The last value received, or null; does not ask the boat.
	 */
	public Parameter getParamter(String name) {
		return parameters.get(name);
	}

	/**
	 * Asks the boat for the parameter and waits for its answer; for worker threads.
	 *
	 * @throws TimeoutException when the boat did not answer
	 */
	public double getParameterTry(String name) throws InterruptedException, TimeoutException {
		// Blocks for up to RETRIES × TIMEOUT, about 3 s.
		Parameter parameter = sendAndWait(name, () -> MavLinkParameters.requestParameter(myDrone, name));
		if (parameter == null)
			throw new TimeoutException(name);
		return parameter.value;
	}

	/**
	 * Sets the parameter and, on a worker thread, waits for the boat's answer.
	 *
	 * @return whether the boat reported the new value. On the main thread, which delivers the
	 * answers, it only sends and returns false; the answer then comes as a PARAMETER event.
	 */
	public boolean writeParameterTry(String name, double value) {
		Parameter old = parameters.get(name);
		// A parameter not yet reported is sent as REAL32.
		Parameter parameter = new Parameter(name, value, old == null ? MAV_PARAM_TYPE_REAL32 : old.type);
		// Waiting here would block the thread that delivers the answer, so the wait could only
		// time out.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			MavLinkParameters.sendParameter(myDrone, parameter);
			return false;
		}
		try {
			Parameter answer = sendAndWait(name, () -> MavLinkParameters.sendParameter(myDrone, parameter));
			// Compared as floats, since the value travels as a 32-bit float: a write of 0.45
			// matches the reported 0.45.
			return answer != null && (float) answer.value == (float) value;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * Sends up to RETRIES times until a PARAM_VALUE for name comes.
	 *
	 * @return that parameter, or null
	 */
	private synchronized Parameter sendAndWait(String name, Runnable send) throws InterruptedException {
		Parameter old = parameters.get(name);
		// An identity check: every PARAM_VALUE for name stores a new Parameter, so even an
		// unchanged value ends the wait.
		for (int i = 0; i < RETRIES && parameters.get(name) == old; i++) {
			send.run();
			// Other parameters' answers wake this thread too: wait out the rest of TIMEOUT.
			long end = System.currentTimeMillis() + TIMEOUT;
			for (long left = TIMEOUT; left > 0 && parameters.get(name) == old; left = end - System.currentTimeMillis()) {
				wait(left);
			}
		}
		Parameter parameter = parameters.get(name);
		return parameter == old ? null : parameter;
	}

	public void processMessage(msg_param_value msg) {
		// Through the float's decimal text, so that 0.45 reads as 0.45, not 0.449999988.
		Parameter parameter = new Parameter(msg.param_id, Double.parseDouble(Float.toString(msg.param_value)), msg.param_type);
		// The put and notifyAll happen under the lock that sendAndWait waits on; the event fires
		// after it is released.
		synchronized (this) {
			parameters.put(parameter.name, parameter);
			notifyParamer = parameter;
			notifyAll();
		}
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.PARAMETER);
	}
}
