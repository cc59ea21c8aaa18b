/*
 * Drives a connected drone through the waypoint list held by the WpManager singleton, starting at
 * a given index. Every 100 ms, run sends one goto per waypoint and records the bearing at that
 * moment. It moves to the next waypoint once the drone is within ReachDistance, or once the
 * bearing has turned by MaxAngle or more. The static isAuto flag lets one manager drive at a time
 * across all instances.
 */
package cn.jalritro.fish.common.manager;

import android.util.Log;

import cn.jalritro.fish.common.entity.WaypointInfo;
import cn.jalritro.fish.common.util.DistanceUtil;
import cn.jalritro.fish.common.util.PositionUtil;

import com.MAVLink.Messages.ApmModes;

import org.britevel.core.drone.Drone;

public class BoatAutoManager extends Thread {
    Drone drone = null;
    public  int wpIndex = 0;
    private static double ReachDistance = 2.0f;
    public static volatile boolean isAuto = false;
    WpManager wpManager = WpManager.getInstance();

    /**
     * Per-instance run flag; close clears it so the loop stops at its next check.
     */
    private boolean flag = true;

    public BoatAutoManager(Drone drone, int wpIndex) {
        this.drone = drone;
        this.wpIndex = wpIndex;
    }

    /**
     * Latest distance from the drone to the current target, refreshed on each poll once a goto has
     * been accepted.
     */
    private double distance = 0;
    private static double MaxAngle = 80.0f;

    @Override
    public void run() {
        boolean result = false;
        Log.e("test", "开始3");
        //等待其他正在运行自动模式结束
        // The wait and the claim are one step under the class lock, so no two managers leave the
        // wait together; a manager closed meanwhile keeps its flag cleared and drives nothing.
        synchronized (BoatAutoManager.class) {
            while (isAuto) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
            isAuto = true;
        }
        double ang = 0;
        while (drone.MavClient.isConnected() && flag) {
            isAuto = true;
            try {
                if (!this.isInterrupted()) {
                    Thread.sleep(100);
                    // Running past the last waypoint ends the run.
                    if (!this.isInterrupted() && wpIndex < wpManager.waypointInfos.size()) {
                        WaypointInfo info = wpManager.waypointInfos.get(wpIndex);
                        // The goto is retried on every poll until gotoHere accepts it; ang becomes
                        // the reference bearing for the turn check.
                        if (!result) {
                            result = drone.home.gotoHere(info.lat, info.lng, -1, wpIndex + 1);
                            ang = PositionUtil.getAngleByGps(info.lat, info.lng, drone.GPS.getPosition().getLat(), drone.GPS.getPosition().getLng());
                        }

                        if (result) {
                            double DroneLat = drone.GPS.getPosition().getLat();
                            double DroneLng = drone.GPS.getPosition().getLng();
                            distance = DistanceUtil.getDistance(DroneLat, DroneLng, info.lat, info.lng);

                            double angle = PositionUtil.getAngleByGps(info.lat, info.lng, DroneLat, DroneLng);
                            angle = PositionUtil.getAngleBetween(ang, angle);
                            if (distance < ReachDistance) {
                                wpIndex++;
                                result = false;
                            } else if (angle >= MaxAngle) {
                                wpIndex++;
                                result = false;
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (Exception e) {
                // Any exception, including the InterruptedException thrown by sleep when close
                // interrupts, ends the loop so the cleanup below still runs.
                break;
            }

        }
        flag = false;
        // Clearing isAuto releases a manager waiting in the synchronized block; a boat left in
        // hold mode is switched to manual.
        isAuto = false;
        if (drone.state.getMode().getName().equals(ApmModes.ROVER_HOLD.getName())) {
            drone.state.changeFlightMode(ApmModes.ROVER_MANUAL);
        }
    }

    /**
     * Adds the current leg distance to each stored waypoint distance from wpIndex on; e.g. 5 plus
     * 10, 20 and 0 gives 35.
     */
    public double getRemainDistance() {
        double dis = distance;
        for (int i = wpIndex; i < wpManager.waypointInfos.size(); i++) {
            dis = dis + wpManager.waypointInfos.get(i).distance;
        }
        return dis;
    }

    public void close() {
        flag = false;
        this.interrupt();
    }
}
