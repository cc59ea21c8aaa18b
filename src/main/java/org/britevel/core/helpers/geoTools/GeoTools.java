/*
 * Computes the great-circle distance in metres between two latitude/longitude points given in
 * degrees, on a sphere of mean Earth radius.
 */
package org.britevel.core.helpers.geoTools;

import org.britevel.core.helpers.coordinates.Coord2D;
import org.britevel.core.helpers.units.Length;

public class GeoTools {
	private static final double RADIUS_OF_EARTH = 6371000; // meters

	/**
	 * Great-circle distance between two points (haversine).
	 */
	public static Length getDistance(Coord2D from, Coord2D to) {
		double dLat = Math.toRadians(to.getLat() - from.getLat());
		double dLng = Math.toRadians(to.getLng() - from.getLng());
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from.getLat()))
				* Math.cos(Math.toRadians(to.getLat())) * Math.pow(Math.sin(dLng / 2), 2);
		// Central angle 2·asin(√a) times the radius; one degree of latitude gives about 111195 m.
		return new Length(2 * RADIUS_OF_EARTH * Math.asin(Math.sqrt(a)));
	}
}
