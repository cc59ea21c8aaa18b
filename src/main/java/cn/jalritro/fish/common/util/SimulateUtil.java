package cn.jalritro.fish.common.util;

import org.britevel.core.drone.Drone;
import org.britevel.core.helpers.coordinates.Coord2D;

/**
 * The simulation of the settings' run entry, driven by MAVLinkClient.SimulationRun: a boat that
 * sails a circle round its home, fed to the drone's variables (and so their events) as a
 * connected boat's messages would be, and a sonar picture from FishData's built-in table.
 */
public class SimulateUtil {
    /** Where the simulated boat starts when the drone has no position yet. */
    private static final double START_LAT = 31.111, START_LNG = 117.22;
    private static final double RADIUS = 30; // m
    private static final double STEP = 3; // degrees of the circle per update
    private static final double SPEED = 1.6; // m/s, about RADIUS * STEP in radians per 0.875 s
    private static final double EARTH_RADIUS = 6378137;

    private Drone drone;
    private Coord2D home;
    private double angle = 0;
    private double volt = 12.6;
    private int seq = 0;

    /**
     * Must be called before any other method, as they all use drone.
     */
    public void setDrone(Drone drone) {
        this.drone = drone;
    }

    public void setHome() {
        home = drone.GPS.getPosition();
        // A position of exactly 0, 0 counts as none yet.
        if (home.getLat() == 0 && home.getLng() == 0) {
            home = new Coord2D(START_LAT, START_LNG);
        }
        drone.home.setHome(home);
    }

    public void setBattery() {
        // 0.001 V down per call, held at 10.8: from 12.6 the floor comes after 1800 calls.
        volt = Math.max(volt - 0.001, 10.8);
        drone.battery.setBattVolt(volt);
    }

    /** Packets numbered in turn: the first two are the radio's own, which start the counting. */
    public void setRadio() {
        // seq wraps after 255, so the counts 0 and 1, and with them the 0 argument, come back
        // every 256 packets.
        drone.radioOther.setPacketSeq(seq, seq < 2 ? 0 : 1);
        seq = (seq + 1) % 256;
    }

    public void setSpeed() {
        drone.speed.setGroundSpeed(SPEED);
    }

    /** One step along the circle; the heading is the circle's tangent. */
    public void setGps() {
        // 3 degrees per update gives 120 updates per lap.
        angle = (angle + STEP) % 360;
        double a = Math.toRadians(angle);
        // Metres to degrees on a flat earth; longitude is divided by cos(latitude) so the circle
        // stays round in metres. 30 m is about 0.00027 degrees of latitude.
        double lat = home.getLat() + Math.toDegrees(RADIUS * Math.cos(a) / EARTH_RADIUS);
        double lng = home.getLng() + Math.toDegrees(RADIUS * Math.sin(a)
                / (EARTH_RADIUS * Math.cos(Math.toRadians(home.getLat()))));
        // Angle 0 is due north of home and the angle grows eastward, so the boat goes clockwise
        // and heads angle + 90: east at the north point.
        drone.orientation.setYaw((angle + 90) % 360);
        drone.GPS.setGps(new Coord2D(lat, lng), 3, 10);
    }

    public void setFishData() {
        drone.fishData.setRunFishData();
    }
}
