package org.britevel.core.mission.survey.grid;

import java.util.List;

import org.britevel.core.helpers.coordinates.Coord2D;
import org.britevel.core.helpers.geoTools.GeoTools;
import org.britevel.core.helpers.units.Length;

/**
 * A survey path: the ends of each grid line, in the order the boat runs them.
 */
public class Grid {
	public List<Coord2D> gridPoints;

	public Grid(List<Coord2D> gridPoints) {
		this.gridPoints = gridPoints;
	}

	public int getNumberPoints() {
		return gridPoints.size();
	}

	/** The length of the path from the first point to the last. */
	public Length getLength() {
		double meters = 0;
		// Sum of the straight legs between successive points. Fewer than two points gives 0.
		for (int i = 1; i < gridPoints.size(); i++) {
			meters += GeoTools.getDistance(gridPoints.get(i - 1), gridPoints.get(i)).valueInMeters();
		}
		return new Length(meters);
	}
}
