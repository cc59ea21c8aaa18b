package org.britevel.core.drone.variables;

/**
 * The telemetry radio. The app names only oldVal, which the status bar sets to -1 when a mission
 * is created; nothing reads it.
 */
public class Radio {
	/**
	 * 0 until the status bar sets it.
	 */
	public int oldVal;
}
