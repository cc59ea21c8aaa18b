package org.britevel.core.polygon;

import java.util.ArrayList;
import java.util.List;

import org.britevel.core.helpers.coordinates.Coord2D;
import org.britevel.core.helpers.units.Area;

/**
 * An outline of latitude/longitude points, closed from the last point back to the first.
 */
public class Polygon {
	/**
	 * One degree of arc on a sphere of radius 6371000 m, about 111195 m. Latitude degrees use it
	 * as is; longitude degrees are also scaled by cos(latitude) in toMeters.
	 */
	private static final double METERS_PER_DEGREE = 6371000 * Math.PI / 180;

	private final List<Coord2D> points = new ArrayList<Coord2D>();

	public void addPoints(List<Coord2D> list) {
		// Appends in order, duplicates included. getPoints returns the live list, so changes made
		// through it change the area and the origin.
		points.addAll(list);
	}

	public List<Coord2D> getPoints() {
		return points;
	}

	/**
	 * Shoelace area on a flat east/north metre plane around the first point, which holds for
	 * outlines of a few kilometres.
	 */
	public Area getArea() {
		double twice = 0;
		// (i + 1) % size pairs the last point with the first. With no points the loop does not
		// run; one or two points give area 0.
		for (int i = 0; i < points.size(); i++) {
			double[] a = toMeters(points.get(i));
			double[] b = toMeters(points.get((i + 1) % points.size()));
			twice += a[0] * b[1] - b[0] * a[1];
		}
		return new Area(Math.abs(twice) / 2);
	}

	public void checkIfValid() throws Exception {
		if (points.size() < 3) {
			throw new Exception("A polygon needs at least 3 points");
		}
	}

	/** East and north metres of a point from the first point. */
	public double[] toMeters(Coord2D c) {
		// Throws when there are no points. Every point is scaled by the first point's latitude, so
		// the error grows with north-south extent.
		Coord2D o = points.get(0);
		return new double[]{(c.getLng() - o.getLng()) * METERS_PER_DEGREE * Math.cos(Math.toRadians(o.getLat())),
				(c.getLat() - o.getLat()) * METERS_PER_DEGREE};
	}

	/** The point at east and north metres from the first point. */
	public Coord2D fromMeters(double east, double north) {
		Coord2D o = points.get(0);
		return new Coord2D(o.getLat() + north / METERS_PER_DEGREE,
				o.getLng() + east / (METERS_PER_DEGREE * Math.cos(Math.toRadians(o.getLat()))));
	}
}
