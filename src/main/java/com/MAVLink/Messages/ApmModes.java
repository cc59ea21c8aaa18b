package com.MAVLink.Messages;

/**
 * The rover modes the app names, with their custom_mode numbers (ardupilotmega ROVER_MODE).
 * UNKNOWN stands for any other number, and for the time before the first heartbeat.
 */
public enum ApmModes {
    ROVER_MANUAL(0, "Manual"),
    ROVER_HOLD(4, "Hold"),
    ROVER_AUTO(10, "Auto"),
    ROVER_RTL(11, "RTL"),
    /**
     * -1 is no rover mode, so UNKNOWN is what getMode gives for any unlisted number.
     */
    UNKNOWN(-1, "Unknown");

    private final int number;
    private final String name;

    ApmModes(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    /**
     * The label, e.g. "Auto"; Enum.name() still gives the constant's name, "ROVER_AUTO".
     */
    public String getName() {
        return name;
    }

    /**
     * A linear search over the five values.
     */
    public static ApmModes getMode(int number) {
        for (ApmModes mode : values()) {
            if (mode.number == number) {
                return mode;
            }
        }
        return UNKNOWN;
    }
}
