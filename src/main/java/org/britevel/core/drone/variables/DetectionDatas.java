/*
 * Holds the latest seven water-quality readings taken from a MAVLink msg_water_quality_params
 * message. initWithMsg scales each raw field, stores it in params under the matching ProjectInfos
 * name, builds a comma-joined copy for getDatas, then fires a DETECTIONDATA event so listeners can
 * read the new values.
 */
package org.britevel.core.drone.variables;

import com.MAVLink.Messages.ardupilotmega.msg_water_quality_params;

import java.util.HashMap;
import java.util.Map;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

public class DetectionDatas extends DroneVariable implements Cloneable {

    /**
     * 水质参数定义
     */
    public static class ProjectInfos {
        /**
         * Index order here fixes which message field each name labels: names[0] takes param1,
         * names[6] takes param7.
         */
        public static String[] names = {
                "NH4",
                "T",
                "pH",
                "orp",
                "EC",
                "DO",
                "Tb",
        };
        //default values of each parameter
        public static String[] defalutValues = {
                "1:10,20",
                "1:5,9",
                "1:10,20",
                "1:5,9",
                "1:10,20",
                "1:5,9",
                "1:10,20",
        };

        public static String[] defaultUnits = {
                "m",
                "",
                "ml",
                "m/s",
                "",
                "ml",
                "m/s",
        };
    }

    public Map<String, Float> params = new HashMap<>();


    public DetectionDatas(Drone myDrone) {
        super(myDrone);
    }

    public void initWithMsg(msg_water_quality_params msg) {
        // Each raw field has its own fixed divisor, e.g. a raw param1 of 1500 becomes 1.5 and a
        // raw param4 of 73 becomes 7.3.
        float param1 = (float)(msg.param1/1000.0);
        float param2 = (float)(msg.param2/100.0);
        float param3 = (float)(msg.param3/100.0);
        float param4 = (float)(msg.param4/10.0);
        float param5 = (float)(msg.param5/100.0);
        float param6 = (float)(msg.param6/100.0);
        float param7 = (float)(msg.param7/100.0);

        params.put(DetectionDatas.ProjectInfos.names[0], param1);
        params.put(DetectionDatas.ProjectInfos.names[1], param2);
        params.put(DetectionDatas.ProjectInfos.names[2], param3);
        params.put(DetectionDatas.ProjectInfos.names[3], param4);
        params.put(DetectionDatas.ProjectInfos.names[4], param5);
        params.put(DetectionDatas.ProjectInfos.names[5], param6);
        params.put(DetectionDatas.ProjectInfos.names[6], param7);

        // Values are joined in the same order as names, so a receiver can split on commas and
        // match by position.
        strValues = param1 + "," + param2 + "," + param3 + "," + param4+ "," + param5+ "," + param6+ "," + param7 ;

        // The event is sent only after params and strValues are both updated, so listeners see a
        // complete set.
        myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.DETECTIONDATA);
    }

    String strValues;

    /**
     * If name has no entry, including before the first initWithMsg, the map returns null and
     * unboxing to float throws NullPointerException.
     */
    public float getValueFromName(String name) {
        return params.get(name);
    }

    @Override
    public DetectionDatas clone() {
        // If cloning is refused, the trace is printed and null is returned.
        DetectionDatas detectionDatas = null;
        try {
            detectionDatas = (DetectionDatas) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return detectionDatas;
    }



    /**
     * 用于传输参数用
     * @return 参数字符串
     */
    public String getDatas() {
        // Stays null until initWithMsg has run once.
        return strValues;
    }
}
