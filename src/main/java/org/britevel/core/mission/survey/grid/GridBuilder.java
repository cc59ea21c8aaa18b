package org.britevel.core.mission.survey.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.britevel.core.helpers.coordinates.Coord2D;
import org.britevel.core.polygon.Polygon;

/**
 * Lays a lawn-mower pattern over a polygon: parallel lines at the given bearing (degrees from
 * north) and spacing (metres), centred across the polygon, each cut at the outline and run in
 * turn back and forth, starting with the end nearest the origin.
 */
public class GridBuilder {
	private final Polygon polygon;
	private final double angle;
	private final double lineSpacing;
	private final Coord2D origin;

	public GridBuilder(Polygon polygon, double angle, double lineSpacing, Coord2D origin) {
		this.polygon = polygon;
		this.angle = angle;
		this.lineSpacing = lineSpacing;
		this.origin = origin;
	}

	public Grid generate() throws Exception {
		polygon.checkIfValid();
		// Written as !(> 0) so that NaN is rejected too.
		if (!(lineSpacing > 0)) {
			throw new Exception("The line spacing must be above 0");
		}
		// along: unit vector of the lines; across: at right angles to them
		double rad = Math.toRadians(angle);
		// Example: angle 0 gives along {0, 1} and across {1, 0}.
		double[] along = {Math.sin(rad), Math.cos(rad)};
		double[] across = {Math.cos(rad), -Math.sin(rad)};
		List<double[]> outline = new ArrayList<double[]>();
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (Coord2D c : polygon.getPoints()) {
			double[] m = polygon.toMeters(c);
			// p[0] is the distance across the lines, and p[1] the distance along them.
			double[] p = {dot(m, across), dot(m, along)};
			outline.add(p);
			min = Math.min(min, p[0]);
			max = Math.max(max, p[0]);
		}
		// Example: a width of 95 m at spacing 10 gives 9 lines. The leftover 95 − 80 = 15 m is
		// split, so the first line is 7.5 m in from min. A width under the spacing still gives one
		// line, centred.
		int lines = Math.max(1, (int) ((max - min) / lineSpacing));
		double first = min + (max - min - (lines - 1) * lineSpacing) / 2;

		// each line from its lowest to its highest crossing of the outline
		List<double[][]> segments = new ArrayList<double[][]>();
		for (int i = 0; i < lines; i++) {
			double u = first + i * lineSpacing;
			double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
			for (int j = 0; j < outline.size(); j++) {
				double[] a = outline.get(j), b = outline.get((j + 1) % outline.size());
				// Half-open test: a vertex on the line is counted by only one of its edges. Edges
				// parallel to the line never match, which keeps b[0] − a[0] from being 0.
				if ((a[0] <= u && u < b[0]) || (b[0] <= u && u < a[0])) {
					double v = a[1] + (u - a[0]) / (b[0] - a[0]) * (b[1] - a[1]);
					low = Math.min(low, v);
					high = Math.max(high, v);
				}
			}
			// True only if some edge crossed. With a concave outline the segment spans the lowest
			// to the highest crossing, gaps included.
			if (low <= high) {
				segments.add(new double[][]{{u, low}, {u, high}});
			}
		}
		if (segments.isEmpty()) {
			throw new Exception("No grid line crosses the polygon");
		}

		double[] m = polygon.toMeters(origin);
		double[] o = {dot(m, across), dot(m, along)};
		// Reverses so that the first line is the one nearer the origin, measured across the lines.
		if (Math.abs(o[0] - segments.get(segments.size() - 1)[0][0]) < Math.abs(o[0] - segments.get(0)[0][0])) {
			Collections.reverse(segments);
		}
		double[][] start = segments.get(0);
		// Starts at the end of the first line nearer the origin; each later line then runs the
		// opposite way.
		boolean forward = Math.abs(o[1] - start[0][1]) <= Math.abs(o[1] - start[1][1]);
		List<Coord2D> points = new ArrayList<Coord2D>();
		for (double[][] s : segments) {
			points.add(toCoord(forward ? s[0] : s[1], along, across));
			points.add(toCoord(forward ? s[1] : s[0], along, across));
			forward = !forward;
		}
		return new Grid(points);
	}

	private static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1];
	}

	private Coord2D toCoord(double[] p, double[] along, double[] across) {
		return polygon.fromMeters(p[0] * across[0] + p[1] * along[0], p[0] * across[1] + p[1] * along[1]);
	}
}
