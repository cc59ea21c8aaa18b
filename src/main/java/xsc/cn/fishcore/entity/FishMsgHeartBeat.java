package xsc.cn.fishcore.entity;

import android.os.Handler;
import android.os.Looper;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.drone.FishDroneInterfaces;
import xsc.cn.fishcore.drone.FishDroneVariable;

/**
 * Every received sonar message counts as a heartbeat. The first one raises HEARTBEAT_FIRST,
 * TIMEOUT ms of silence HEARTBEAT_TIMEOUT, and the next message after that HEARTBEAT_RESTORED.
 * The timer runs on the main looper, where the messages arrive, and starts only with the first
 * message, so a drone that never receives (history replay) has none.
 */
public class FishMsgHeartBeat extends FishDroneVariable {
    /**
     * Static and mutable, so it is shared by every drone. A change applies from the next message,
     * when the timer is posted again.
     */
    public static int TIMEOUT = 5000;//ms

    private boolean hasHeartbeat = false;
    private boolean isTimeOut = false;
    private Handler handler;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is not posted again until another message arrives, so one silence
            // raises HEARTBEAT_TIMEOUT once.
            isTimeOut = true;
            myDrone.events.notifyDroneEvent(FishDroneInterfaces.FishDroneEventsType.HEARTBEAT_TIMEOUT);
        }
    };

    public FishMsgHeartBeat(FishDrone myDrone) {
        super(myDrone);
    }

    public void onHeartbeat() {
        // Created on the first message, so no timer exists before it.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Removing first keeps a single pending timeout; each message pushes it TIMEOUT ms
        // further.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, TIMEOUT);

        if (!hasHeartbeat) {
            hasHeartbeat = true;
            myDrone.events.notifyDroneEvent(FishDroneInterfaces.FishDroneEventsType.HEARTBEAT_FIRST);
        } else if (isTimeOut) {
            isTimeOut = false;
            myDrone.events.notifyDroneEvent(FishDroneInterfaces.FishDroneEventsType.HEARTBEAT_RESTORED);
        }
    }
}
