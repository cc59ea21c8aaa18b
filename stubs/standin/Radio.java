package standin;

/**
 * Part of the device stand-in (see Device): the pair of telemetry radios behind the Bluetooth
 * serial bridge (0000ffe1), set up by AT commands in the manner of SiK radios. The bridge's radio
 * passes the boat's MAVLink until "+++" puts it in command mode; there it echoes each command
 * line and answers it: ATI its version, ATI5 its settings ("Sn:NAME=value" lines), ATSn=v sets
 * one, AT&W stores them, ATZ restarts with the stored ones and leaves command mode. RT in place
 * of AT does the same on the boat's radio, over the air: while it is out of reach
 * (remoteInReach false) only the echo comes back.
 */
public class Radio {
    private static final String[] NAMES = {"FORMAT", "SERIAL_SPEED", "AIR_SPEED", "NETID", "TXPOWER", "ECC",
            "MAVLINK", "OPPRESEND", "MIN_FREQ", "MAX_FREQ"};
    private static final int[] DEFAULTS = {25, 57, 64, 25, 20, 0, 1, 0, 915000, 928000};

    /** The settings in use and the stored ones: [0] the bridge's radio, [1] the boat's. */
    final int[][] settings = {DEFAULTS.clone(), DEFAULTS.clone()};
    public final int[][] stored = {DEFAULTS.clone(), DEFAULTS.clone()};
    public volatile boolean remoteInReach = true;
    volatile boolean command;

    /** What the radio sends back for bytes written to the bridge; null when they are data. */
    synchronized String write(String in) {
        if (!command) {
            // Exactly "+++" in one write enters command mode here, with no guard time; a SiK radio
            // also needs about a second of silence before and after it.
            if (!in.equals("+++")) {
                return null;
            }
            command = true;
            return "OK\r\n";
        }
        StringBuilder out = new StringBuilder();
        for (String line : in.split("\r\n")) {
            out.append(line).append("\r\n").append(answer(line.trim()));
        }
        return out.toString();
    }

    private String answer(String line) {
        if (line.isEmpty()) {
            return "";
        }
        int side = line.startsWith("AT") ? 0 : line.startsWith("RT") ? 1 : -1;
        if (side < 0) {
            return "ERROR\r\n";
        }
        if (side == 1 && !remoteInReach) {
            return "";
        }
        String cmd = line.substring(2);
        if (cmd.equals("I")) {
            return "SiK 1.9 on HM-TRP\r\n";
        } else if (cmd.equals("I5")) {
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < NAMES.length; i++) {
                list.append('S').append(i).append(':').append(NAMES[i]).append('=').append(settings[side][i]).append("\r\n");
            }
            return list.toString();
        } else if (cmd.equals("&W")) {
            stored[side] = settings[side].clone();
            return "OK\r\n";
        } else if (cmd.equals("Z")) {
            settings[side] = stored[side].clone();
            command = side == 1;
            return "";
        } else if (cmd.matches("S\\d=\\d+")) {
            settings[side][cmd.charAt(1) - '0'] = Integer.parseInt(cmd.substring(3));
            return "OK\r\n";
        }
        return "ERROR\r\n";
    }
}
