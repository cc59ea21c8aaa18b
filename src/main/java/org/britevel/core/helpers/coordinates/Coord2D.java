package org.britevel.core.helpers.coordinates;

/**
 * A point: latitude and longitude in degrees, or x and y of a screen path, in the order given.
 */
public class Coord2D {
	private final double x;
	private final double y;

	/**
	 * Used as a geographic point, x is the latitude and y the longitude.
	 */
	public Coord2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getLat() {
		return x;
	}

	public double getLng() {
		return y;
	}
}
