/*
 * Declares the two checks that the application's connection thread polls.
 */
package cn.jalritro.fish.common;

public interface CheckInterface {

	boolean checkPermission();

	boolean checkWifiName();
}
