package standin;

import com.MAVLink.Messages.ardupilotmega.msg_fish_data;

import java.util.Random;

import xsc.cn.fishmsg.util.CRC16;

/**
 * Part of the device stand-in (see Device): the boat's sonar. Five times a second it sends a data
 * frame (function 0x04, 1010 bytes) whose 1000 samples cover 37.5 m times the range code: the
 * surface echo, the bottom at the depth under the boat's position, a school of fish where the
 * lake has one, and noise; echoes grow with the gain, the bottom echo thins with the frequency. It acks the gain (0x05, 1..10), frequency
 * (0x06, 1..10) and range (0x07, 1..4) commands with 254, or 0 for a value out of range. The
 * sonar of a classic Bluetooth boat speaks through the autopilot instead: the same picture goes as
 * a MAVLink FISH_DATA of its echoes' bins.
 */
public class Sonar {
    static final int FRAME_MS = 200;
    static final float SAMPLE_METRES = 0.0375f;

    private final Device device;
    private final Random random = new Random();
    public int gain = 5, mhz = 5, range = 1;
    private long lastFrame;

    Sonar(Device device) {
        this.device = device;
    }

    /** The lake's depth in metres at a place: 3 to 11 m, changing over tens of metres. */
    static double depthAt(double lat, double lon) {
        double north = lat * Boat.METRES_PER_DEGREE;
        double east = lon * Boat.METRES_PER_DEGREE * Math.cos(Math.toRadians(lat));
        return 7 + 2.5 * Math.sin(north / 40) + 1.5 * Math.cos(east / 25);
    }

    synchronized void tick(long now) {
        if (now - lastFrame < FRAME_MS) {
            return;
        }
        lastFrame = now;
        double lat, lon, volts;
        synchronized (device.boat) {
            lat = device.boat.lat;
            lon = device.boat.lon;
            volts = device.boat.volts;
        }
        byte[] f = new byte[1010];
        f[0] = 1;
        f[1] = 0x04;
        put16(f, 2, f.length);
        f[4] = (byte) range;
        put16(f, 5, (int) (215 + 10 * Math.sin(lon * 1000))); // water temperature, tenths of a degree
        f[7] = (byte) Math.round(volts * 10);
        double step = SAMPLE_METRES * range;
        double depth = depthAt(lat, lon);
        double scale = 0.5 + gain / 10.0;
        double thick = 1.6 - mhz / 10.0; // a higher frequency gives a thinner bottom echo
        boolean fish = Math.sin(lat * 20000) * Math.cos(lon * 20000) > 0.3;
        for (int i = 0; i < 1000; i++) {
            double d = i * step;
            double v = random.nextInt(5);
            if (d < 0.4) {
                v = 200;
            } else if (d >= depth && d < depth + thick) {
                v = 230 - 170 * (d - depth) / thick;
            } else if (fish && Math.abs(d - depth * 0.6) < 0.15) {
                v = 120;
            }
            f[8 + i] = (byte) Math.min(255, v < 10 ? v : v * scale);
        }
        crc(f);
        device.sendSonar(f, false);
        device.sendSonar(f, true);
        device.sendClassicMavlink(fishData(depth, thick, fish, (short) ((f[5] & 0xFF) | f[6] << 8)));
    }

    /** The echoes as bins of 5 cm: the surface, the bottom and, where there is one, the school. */
    private static msg_fish_data fishData(double depth, double thick, boolean fish, short temp) {
        msg_fish_data m = new msg_fish_data();
        m.solu = 5;
        m.tem = temp;
        m.deep = (short) Math.round(depth * 10);
        m.end_val[0] = 8;
        m.start_val[1] = (short) Math.round(depth / 0.05);
        m.end_val[1] = (short) Math.round((depth + thick) / 0.05);
        if (fish) {
            m.start_val[2] = (short) Math.round((depth * 0.6 - 0.15) / 0.05);
            m.end_val[2] = (short) Math.round((depth * 0.6 + 0.15) / 0.05);
        }
        return m;
    }

    /** An 8-byte command: 1, function, start address, value, CRC; answered on the link it came by. */
    synchronized void command(byte[] c, boolean ble) {
        if (c.length != 8 || c[0] != 1 || CRC16.compute(c, 0, 6) != ((c[6] & 0xFF) | (c[7] & 0xFF) << 8)) {
            return;
        }
        int value = (c[4] & 0xFF) | c[5] << 8;
        boolean ok;
        switch (c[1]) {
            case 0x05:
                ok = value >= 1 && value <= 10;
                gain = ok ? value : gain;
                break;
            case 0x06:
                ok = value >= 1 && value <= 10;
                mhz = ok ? value : mhz;
                break;
            case 0x07:
                ok = value >= 1 && value <= 4;
                range = ok ? value : range;
                break;
            default:
                return;
        }
        byte[] ack = {1, c[1], 1, 0, 0, 0, 0, 0};
        put16(ack, 4, ok ? 254 : 0);
        crc(ack);
        device.sendSonar(ack, ble);
    }

    private static void put16(byte[] f, int at, int v) {
        f[at] = (byte) v;
        f[at + 1] = (byte) (v >> 8);
    }

    private static void crc(byte[] f) {
        put16(f, f.length - 2, CRC16.compute(f, 0, f.length - 2));
    }
}
