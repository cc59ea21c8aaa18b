/*
 * Plain holder for a named parameter's minimum and maximum values and three flags.
 */
package cn.jalritro.fish.common.entity;

public class ParamInfo {
	public String name;
	public int minValue;
	public int maxValue;
	public boolean isParam, isOn, isVerse;
}
