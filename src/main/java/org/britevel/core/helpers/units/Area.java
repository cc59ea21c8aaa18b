/*
 * Wraps an area in square metres; toString prints one decimal under the US locale, so 12.34 gives
 * 12.3m².
 */
package org.britevel.core.helpers.units;

import java.util.Locale;

public class Area {
	private final double sqMeters;

	public Area(double sqMeters) {
		this.sqMeters = sqMeters;
	}

	public double valueInSqMeters() {
		return sqMeters;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%.1fm²", sqMeters);
	}
}
