package org.britevel.core.parameters;

public class Parameter {
	public String name;
	public double value;
	/**
	 * MAV_PARAM_TYPE
	 */
	public int type;

	public Parameter(String name, double value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	/**
	 * The value as text; a whole number without ".0", since callers read it with
	 * Integer.parseInt.
	 */
	public String getValue() {
		// Examples: 5.0 gives "5" and 0.45 gives "0.45". NaN fails the test and gives "NaN", while
		// infinity passes it and becomes Long.MAX_VALUE.
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
