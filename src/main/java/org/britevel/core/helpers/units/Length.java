/*
 * Wraps a length in metres; toString prints one decimal under the US locale, so 1234.56 gives
 * 1234.6m.
 */
package org.britevel.core.helpers.units;

import java.util.Locale;

public class Length {
	private final double meters;

	public Length(double meters) {
		this.meters = meters;
	}

	public double valueInMeters() {
		return meters;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%.1fm", meters);
	}
}
