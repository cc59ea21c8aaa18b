/*
 * Plain holder of eight text fields, each starting as null.
 */
package cn.jalritro.fish.common.entity;

public class RadioInfo {
	public String seria,ecc,max,min,net,unit,sky,version;
}
