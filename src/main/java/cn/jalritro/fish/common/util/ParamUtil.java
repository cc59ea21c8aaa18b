/*
 * Reads and writes vehicle parameters as integers scaled by 100, so 1.25 is handled as 125.
 */
package cn.jalritro.fish.common.util;

import org.britevel.core.drone.Drone;
import org.britevel.core.parameters.Parameter;

public class ParamUtil {
    static public float scale = 100;

    public static String getParam(Drone drone, String param) {
        if (!drone.MavClient.isConnected())
            return "1";
        try {
            Parameter p = drone.parameters.getParamter(param);
            if (p != null)
                return ((int) (Float.parseFloat(p.getValue().replace(",", ".")) * scale)) + "";

            else
                return "1";
        } catch (Exception e) {
            return "1";
        }
    }

    public static boolean setParam(Drone drone, String param, int value) {
        if (!drone.MavClient.isConnected())
            return false;
        try {
            // Dividing by the float scale gives a fractional value, so 150 is written as 1.5.
            drone.parameters.writeParameterTry(param, value / scale);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
