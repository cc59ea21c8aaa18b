/*
 * Waypoint position and distance; toString gives latitude, then longitude, joined by a semicolon.
 */
package cn.jalritro.fish.common.entity;

public class WaypointInfo {
	public double lng,lat,distance;

	@Override
	public String toString() {
		return lat+";"+lng;
	}
	
}
