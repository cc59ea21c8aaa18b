/*
 * Defines the callback through which parts of a FishDrone learn of events, and the kinds of event
 * they can be told about.
 */
package xsc.cn.fishcore.drone;

public class FishDroneInterfaces {
    public interface FishOnDroneListener {
        void onDroneEvent(FishDroneEventsType event, FishDrone drone);
    }
    public enum FishDroneEventsType {
        SYSTEMINFO,
        FISHDATA,

        CONNECT_ERROR,
        CONNECTED,
        DISCONNECTED,

        SET_PARAM,
        FAIL,
        SUCCESS,

        HEARTBEAT_FIRST,
        HEARTBEAT_RESTORED,
        HEARTBEAT_TIMEOUT,

        SIGN,

        ORGION_DATA
    }
}
