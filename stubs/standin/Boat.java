/*
 * A simulated rover autopilot that turns MAVLink bytes from the app into state changes and
 * replies. On each tick call it moves the boat, drains the battery and sends heartbeats, plus the
 * streamed messages whose rates the app has set. handle and tick are both synchronized on the
 * boat, so they run one at a time.
 */
package standin;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.ardupilotmega.*;
import com.MAVLink.Parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the device stand-in (see Device): the boat's autopilot, a rover as the app's MAVLink
 * messages describe it. It moves on its own state: toward a go-to target (AUTO) or home (RTL) at
 * its cruise speed, CRUISE_THROTTLE percent of MAX_SPEED, holding once on it (well inside
 * WP_RADIUS, so the app's own reach check, in whole metres to its own waypoint, is met); by the RC
 * overrides of channel 1 (steering) and 2 (throttle) in MANUAL; not at all in HOLD. It streams its
 * state at the rates the app asks for and answers parameter reads and writes, mode changes,
 * go-to, set-home and servo commands.
 */
public class Boat {
    static final int TICK_MS = 100;
    static final int MANUAL = 0, HOLD = 4, AUTO = 10, RTL = 11;
    static final double MAX_SPEED = 3; // m/s at full throttle
    static final double TURN_RATE = 90; // degrees a second at full steering
    static final double METRES_PER_DEGREE = 111320;
    /** Streams (MAV_DATA_STREAM) and their messages; the firmware's default rates in Hz. */
    static final int RAW_SENSORS = 1, EXTENDED_STATUS = 2, RC_CHANNELS = 3, POSITION = 6, EXTRA1 = 10, EXTRA2 = 11;

    private final Device device;
    private final Parser udpParser = new Parser();
    public final Map<String, Float> params = new LinkedHashMap<>();
    private final Map<Integer, Integer> rates = new LinkedHashMap<>();
    private final Map<Integer, Long> sent = new LinkedHashMap<>();
    public int mode = MANUAL;
    public double lat, lon, heading, speed;
    public double volts = 12.6;
    public double[] home;
    /** lat, lon, and for a go-to the altitude field, where the app puts the dialog's choices */
    public double[] target;
    public final int[] rcIn = new int[8];
    public final int[] servo = new int[16];
    private long lastHeartbeat;

    Boat(Device device, double lat, double lon) {
        this.device = device;
        this.lat = lat;
        this.lon = lon;
        home = new double[]{lat, lon}; // where it got its first fix, as an autopilot does
        Arrays.fill(rcIn, 1500);
        Arrays.fill(servo, 1500);
        param("software_version", 2);
        param("BOAT_TYPE", 0);
        param("STEER_REVERSE", 0);
        param("BAIT_SETTING", 0);
        param("CRUISE_THROTTLE", 50);
        param("WP_RADIUS", 2);
        for (int i = 1; i <= 10; i++) {
            param("RC" + i + "_MIN", 1100);
            param("RC" + i + "_MAX", 1900);
            param("RC" + i + "_TRIM", 1500);
            param("RC" + i + "_REV", 1);
            param("RC" + i + "_TYPE", 0);
        }
        param("STEER2SRV_P", 1.8f);
        param("STEER2SRV_I", 0.2f);
        param("STEER2SRV_D", 0.005f);
        param("SPEED2THR_P", 0.3f);
        param("SPEED2THR_I", 0.4f);
        param("NAVL1_PERIOD", 8);
        param("NAVL1_DAMPING", 0.75f);
        param("COMPASS_OFS_X", 0);
        param("COMPASS_OFS_Y", 0);
        param("COMPASS_OFS_Z", 0);
        param("COMPASS_EXTERNAL", 0);
        param("COMPASS_ORIENT", 0);
        param("AHRS_ORIENTATION", 0);
        // the app's default rates (TcFragment restores them): status 3, extra1 2, extra2 1, position 2, RC 1
        rates.put(EXTENDED_STATUS, 3);
        rates.put(EXTRA1, 2);
        rates.put(EXTRA2, 1);
        rates.put(POSITION, 2);
        rates.put(RC_CHANNELS, 1);
    }

    private void param(String name, float value) {
        params.put(name, value);
    }

    /** Bytes from the app over UDP. */
    void receive(byte[] data) {
        for (byte b : data) {
            MAVLinkPacket packet = udpParser.mavlink_parse_char(b & 0xFF);
            if (packet != null) {
                handle(packet.unpack());
            }
        }
    }

    synchronized void handle(MAVLinkMessage msg) {
        if (msg instanceof msg_set_mode) {
            setMode(((msg_set_mode) msg).custom_mode);
        } else if (msg instanceof msg_param_request_read) {
            msg_param_request_read m = (msg_param_request_read) msg;
            List<String> names = new ArrayList<>(params.keySet());
            String name = m.param_index >= 0 && m.param_index < names.size() ? names.get(m.param_index) : m.param_id;
            if (params.containsKey(name)) {
                sendParam(name);
            }
        } else if (msg instanceof msg_param_set) {
            msg_param_set m = (msg_param_set) msg;
            if (params.containsKey(m.param_id)) { // an unknown name is not answered
                params.put(m.param_id, m.param_value);
                sendParam(m.param_id);
            }
        } else if (msg instanceof msg_mission_item) {
            msg_mission_item m = (msg_mission_item) msg;
            msg_mission_ack ack = new msg_mission_ack();
            ack.type = valid(m.x, m.y) ? 0 : 1; // MAV_MISSION_ACCEPTED, MAV_MISSION_ERROR
            if (ack.type == 0 && m.command == 179) { // MAV_CMD_DO_SET_HOME
                home = new double[]{m.x, m.y};
            } else if (ack.type == 0) {
                target = new double[]{m.x, m.y, m.z};
                setMode(AUTO);
            }
            device.sendMavlink(ack);
        } else if (msg instanceof msg_command_long) {
            command((msg_command_long) msg);
        } else if (msg instanceof msg_rc_channels_override) {
            int[] chan = ((msg_rc_channels_override) msg).chan_raw;
            for (int i = 0; i < 8; i++) {
                if (chan[i] != 65535) { // 65535: leave the channel; 0: back to the radio (centred)
                    rcIn[i] = chan[i] == 0 ? 1500 : chan[i];
                    if (i >= 2) {
                        servo[i] = rcIn[i];
                    }
                }
            }
        } else if (msg instanceof msg_request_data_stream) {
            msg_request_data_stream m = (msg_request_data_stream) msg;
            int rate = m.start_stop == 0 ? 0 : m.req_message_rate;
            for (int id : new int[]{RAW_SENSORS, EXTENDED_STATUS, RC_CHANNELS, POSITION, EXTRA1, EXTRA2}) {
                if (m.req_stream_id == 0 || m.req_stream_id == id) {
                    rates.put(id, rate);
                }
            }
        }
    }

    private void command(msg_command_long m) {
        msg_command_ack ack = new msg_command_ack();
        ack.command = m.command;
        switch (m.command) {
            case 183: // MAV_CMD_DO_SET_SERVO: param1 servo 1..16, param2 PWM
                int n = (int) m.param1;
                ack.result = n >= 1 && n <= 16 && m.param2 >= 800 && m.param2 <= 2200 ? 0 : 4; // ACCEPTED, FAILED
                if (ack.result == 0) {
                    servo[n - 1] = (int) m.param2;
                }
                break;
            case 179: // MAV_CMD_DO_SET_HOME: param1 1 = here, else param5/param6
                double[] at = m.param1 == 1 ? new double[]{lat, lon} : new double[]{m.param5, m.param6};
                ack.result = valid(at[0], at[1]) ? 0 : 4;
                if (ack.result == 0) {
                    home = at;
                }
                break;
            case 176: // MAV_CMD_DO_SET_MODE: param2 custom mode
                setMode((int) m.param2);
                ack.result = 0;
                break;
            default:
                ack.result = 3; // UNSUPPORTED
        }
        device.sendMavlink(ack);
    }

    private static boolean valid(double lat, double lon) {
        return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 && (lat != 0 || lon != 0);
    }

    private void setMode(int newMode) {
        mode = newMode;
        if (mode == RTL) {
            target = home;
        } else if (mode != AUTO) {
            target = null;
        }
        heartbeat();
    }

    private void sendParam(String name) {
        // Only the id, value and type are filled in. param_count and param_index stay zero, unlike
        // the firmware, which sends the parameter's index and the count of all parameters.
        msg_param_value v = new msg_param_value();
        v.param_id = name;
        v.param_value = params.get(name);
        v.param_type = 9; // MAV_PARAM_TYPE_REAL32
        device.sendMavlink(v);
    }

    private void heartbeat() {
        // base_mode and system_status stay zero, unlike the firmware, which reports arming and
        // system state in them.
        msg_heartbeat hb = new msg_heartbeat();
        hb.custom_mode = mode;
        hb.type = 10; // MAV_TYPE_GROUND_ROVER
        hb.autopilot = 3; // MAV_AUTOPILOT_ARDUPILOTMEGA
        hb.mavlink_version = 3;
        device.sendMavlink(hb);
    }

    /** Distance in metres and bearing in degrees from here to (lat, lon). */
    private double[] toward(double[] to) {
        double north = (to[0] - lat) * METRES_PER_DEGREE;
        double east = (to[1] - lon) * METRES_PER_DEGREE * Math.cos(Math.toRadians(lat));
        return new double[]{Math.hypot(north, east), (Math.toDegrees(Math.atan2(east, north)) + 360) % 360};
    }

    synchronized void tick(long now) {
        double dt = TICK_MS / 1000.0;
        speed = 0;
        int steer = 1500;
        if ((mode == AUTO || mode == RTL) && target != null) {
            double[] d = toward(target);
            // The boat holds only within 0.01 m of the target, and WP_RADIUS is never read. Speed
            // and heading change at once, without the acceleration or turning time a real rover
            // has.
            if (d[0] < 0.01) {
                setMode(HOLD);
            } else {
                heading = d[1];
                speed = Math.min(MAX_SPEED * params.get("CRUISE_THROTTLE") / 100, d[0] / dt);
            }
        } else if (mode == MANUAL) {
            steer = rcIn[0];
            speed = MAX_SPEED * Math.max(-1, Math.min(1, (rcIn[1] - 1500) / 400.0));
            heading = (heading + TURN_RATE * Math.max(-1, Math.min(1, (steer - 1500) / 400.0)) * dt + 360) % 360;
        }
        servo[0] = steer;
        servo[1] = (int) (1500 + 400 * speed / MAX_SPEED);
        double h = Math.toRadians(heading);
        lat += speed * dt * Math.cos(h) / METRES_PER_DEGREE;
        lon += speed * dt * Math.sin(h) / (METRES_PER_DEGREE * Math.cos(Math.toRadians(lat)));
        volts = Math.max(10.5, volts - dt * (0.0002 + 0.002 * Math.abs(speed) / MAX_SPEED));

        if (now - lastHeartbeat >= 1000) {
            lastHeartbeat = now;
            heartbeat();
        }
        for (Map.Entry<Integer, Integer> e : rates.entrySet()) {
            int rate = e.getValue();
            Long last = sent.get(e.getKey());
            if (rate > 0 && (last == null || now - last >= 1000 / rate)) {
                sent.put(e.getKey(), now);
                stream(e.getKey());
            }
        }
    }

    private void stream(int id) {
        switch (id) {
            case EXTENDED_STATUS:
                // Only the battery voltage is filled in; the other sys_status fields the firmware
                // reports stay zero.
                msg_sys_status s = new msg_sys_status();
                s.voltage_battery = (int) (volts * 1000);
                device.sendMavlink(s);
                break;
            case POSITION:
                msg_gps_raw_int g = new msg_gps_raw_int();
                g.lat = (int) Math.round(lat * 1e7);
                g.lon = (int) Math.round(lon * 1e7);
                // The fix type and satellite count are fixed, and no altitude is sent, whatever
                // the position.
                g.fix_type = 3;
                g.satellites_visible = 12;
                device.sendMavlink(g);
                break;
            case RC_CHANNELS:
                msg_rc_channels_raw in = new msg_rc_channels_raw();
                System.arraycopy(rcIn, 0, in.chan_raw, 0, 8);
                device.sendMavlink(in);
                msg_servo_output_raw out = new msg_servo_output_raw();
                System.arraycopy(servo, 0, out.servo_raw, 0, 8);
                device.sendMavlink(out);
                break;
            case EXTRA1:
                // Only yaw is set; roll and pitch always read zero.
                msg_attitude a = new msg_attitude();
                a.yaw = (float) Math.toRadians(heading > 180 ? heading - 360 : heading);
                device.sendMavlink(a);
                break;
            case EXTRA2:
                // Only groundspeed is filled in; heading, throttle and the other HUD fields stay
                // zero.
                msg_vfr_hud v = new msg_vfr_hud();
                v.groundspeed = (float) speed;
                device.sendMavlink(v);
                break;
            case RAW_SENSORS: // the earth's field as the compass sees it, plus its offsets
                msg_raw_imu imu = new msg_raw_imu();
                double h = Math.toRadians(heading);
                imu.xmag = (short) (300 * Math.cos(h) + params.get("COMPASS_OFS_X"));
                imu.ymag = (short) (-300 * Math.sin(h) + params.get("COMPASS_OFS_Y"));
                imu.zmag = (short) (-400 + params.get("COMPASS_OFS_Z"));
                device.sendMavlink(imu);
                msg_sensor_offsets o = new msg_sensor_offsets();
                o.mag_ofs_x = params.get("COMPASS_OFS_X").shortValue();
                o.mag_ofs_y = params.get("COMPASS_OFS_Y").shortValue();
                o.mag_ofs_z = params.get("COMPASS_OFS_Z").shortValue();
                device.sendMavlink(o);
                break;
        }
    }
}
