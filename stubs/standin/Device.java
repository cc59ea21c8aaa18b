package standin;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Parser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the device that no machine here has: the bait boat, its autopilot and its sonar.
 * It plays them from its own state (Boat, Sonar) and the app's commands, over the app's own wire
 * formats (MAVLink v1 as com.MAVLink writes it; the sonar frames of xsc.cn.fishmsg):
 * - Wi-Fi: MAVLink to the app's UDP port 14560, the sonar to 14550, both on the setting
 *   standin.app.host (default 127.0.0.1); it answers what the app sends back.
 * - Bluetooth LE: reached through the FastBle stand-in (com.clj.fastble.BleManager, whose top
 *   describes the datagrams) on the UDP port standin.device.port (default 14570) of
 *   standin.device.host (default 127.0.0.1). It answers a connect to any address. MAVLink goes
 *   on the boat characteristic (6E400001) and on 0000ffe2 (written on 0000ffe3), the sonar on
 *   6E400002, the match channel on 6E400003. The telemetry radios (Radio) answer their AT
 *   commands on 0000ffe2/0000ffe3.
 * - SmartConfig: the EspTouch stand-in's datagram on the same port (EsptouchTask describes it).
 *
 * Run: java -cp target/classes standin.Device [NAME=value ...], where each NAME=value sets one of
 * the boat's parameters (e.g. software_version=1) and the -D settings above choose the addresses;
 * standin.boat.lat and standin.boat.lon (degrees) its starting place. In-process: new Device(...),
 * start(), stop().
 */
public class Device {
    public static final int APP_MAVLINK_PORT = 14560;
    public static final int APP_SONAR_PORT = 14550;
    static final UUID BOAT = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID FISH = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID MATCH = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID FFE2 = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    static final UUID FFE3 = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");
    /** A notification carries at most the MTU (512, as the app asks) less 3 bytes. */
    static final int CHUNK = 509;

    public final Boat boat;
    public final Sonar sonar;
    public final Radio radio = new Radio();
    private final InetSocketAddress appMavlink;
    private final InetSocketAddress appSonar;
    private final InetSocketAddress control;
    private DatagramSocket mavSocket;
    private DatagramSocket sonarSocket;
    private DatagramSocket controlSocket;
    private volatile SocketAddress bleClient;
    private final Parser bleParser = new Parser();
    private volatile boolean running;
    private volatile String wifiName;

    public Device(String appHost, String deviceHost, int port, double lat, double lon) {
        appMavlink = new InetSocketAddress(appHost, APP_MAVLINK_PORT);
        appSonar = new InetSocketAddress(appHost, APP_SONAR_PORT);
        control = new InetSocketAddress(deviceHost, port);
        boat = new Boat(this, lat, lon);
        sonar = new Sonar(this);
    }

    public static void main(String[] args) throws Exception {
        Device device = new Device(System.getProperty("standin.app.host", "127.0.0.1"),
                System.getProperty("standin.device.host", "127.0.0.1"),
                Integer.getInteger("standin.device.port", 14570),
                Double.parseDouble(System.getProperty("standin.boat.lat", "22.5966")),
                Double.parseDouble(System.getProperty("standin.boat.lon", "113.9901")));
        for (String arg : args) {
            String[] kv = arg.split("=", 2);
            device.boat.params.put(kv[0], Float.parseFloat(kv[1]));
        }
        device.start();
        System.out.println("device stand-in: control port " + device.getPort() + ", sending to "
                + device.appMavlink + " and " + device.appSonar);
        Thread.currentThread().join(); // until killed: the device's threads are daemons
    }

    public synchronized void start() throws Exception {
        InetAddress local = control.getAddress();
        mavSocket = new DatagramSocket(0, local);
        sonarSocket = new DatagramSocket(0, local);
        controlSocket = new DatagramSocket(control);
        running = true;
        receive(mavSocket, (p, data) -> boat.receive(data));
        receive(sonarSocket, (p, data) -> sonar.command(data, false));
        receive(controlSocket, this::control);
        Thread tick = new Thread(() -> {
            long next = System.currentTimeMillis();
            while (running) {
                boat.tick(next);
                sonar.tick(next);
                next += Boat.TICK_MS;
                try {
                    Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "device-tick");
        tick.setDaemon(true);
        tick.start();
    }

    public synchronized void stop() {
        running = false;
        SocketAddress client = bleClient;
        if (client != null) {
            send(controlSocket, new byte[]{'D'}, client);
        }
        bleClient = null;
        for (DatagramSocket s : new DatagramSocket[]{mavSocket, sonarSocket, controlSocket}) {
            if (s != null) {
                s.close();
            }
        }
    }

    /** The control port, for a device started on port 0. */
    public int getPort() {
        return controlSocket.getLocalPort();
    }

    /** The Wi-Fi name that SmartConfig last gave, or null. */
    public String getWifiName() {
        return wifiName;
    }

    private interface Handler {
        void handle(DatagramPacket p, byte[] data);
    }

    private void receive(DatagramSocket socket, Handler handler) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[4096];
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            while (running) {
                try {
                    p.setLength(buf.length);
                    socket.receive(p);
                    handler.handle(p, Arrays.copyOf(buf, p.getLength()));
                } catch (Exception e) {
                    if (socket.isClosed()) {
                        return;
                    }
                }
            }
        }, "device-receive");
        t.setDaemon(true);
        t.start();
    }

    /** The FastBle and EspTouch stand-ins' datagrams. */
    private void control(DatagramPacket p, byte[] data) {
        if (data.length == 0) {
            return;
        }
        switch (data[0]) {
            case 'C':
                bleClient = p.getSocketAddress();
                send(controlSocket, data, bleClient);
                break;
            case 'D':
                if (p.getSocketAddress().equals(bleClient)) {
                    bleClient = null;
                }
                break;
            case 'W':
                if (data.length < 17 || !p.getSocketAddress().equals(bleClient)) {
                    return;
                }
                ByteBuffer b = ByteBuffer.wrap(data, 1, 16);
                UUID uuid = new UUID(b.getLong(), b.getLong());
                byte[] value = Arrays.copyOfRange(data, 17, data.length);
                String answer = uuid.equals(FFE3) ? radio.write(new String(value, StandardCharsets.US_ASCII)) : null;
                if (answer != null) {
                    notifyBle(FFE2, answer.getBytes(StandardCharsets.US_ASCII));
                } else if (uuid.equals(BOAT) || uuid.equals(FFE3)) {
                    for (byte v : value) {
                        MAVLinkPacket packet = bleParser.mavlink_parse_char(v & 0xFF);
                        if (packet != null) {
                            boat.handle(packet.unpack());
                        }
                    }
                } else if (uuid.equals(FISH)) {
                    sonar.command(value, true);
                } else if (uuid.equals(MATCH) && new String(value, StandardCharsets.US_ASCII).equals("match=1")) {
                    // paired: 55 AA, then the state 3 at byte 6
                    notifyBle(MATCH, new byte[]{0x55, (byte) 0xAA, 0, 0, 0, 0, 3, 0, 0});
                }
                break;
            case 'T':
                smartConfig(p, data);
                break;
        }
    }

    /** 'T' n ssid n bssid n password: joins when the name is given and the password is WPA-sized. */
    private void smartConfig(DatagramPacket p, byte[] data) {
        try {
            ByteBuffer b = ByteBuffer.wrap(data, 1, data.length - 1);
            byte[][] fields = new byte[3][];
            for (int i = 0; i < 3; i++) {
                fields[i] = new byte[b.get() & 0xFF];
                b.get(fields[i]);
            }
            boolean ok = fields[0].length > 0 && fields[2].length >= 8 && fields[2].length <= 64;
            if (ok) {
                wifiName = new String(fields[0], StandardCharsets.UTF_8);
            }
            send(controlSocket, new byte[]{'T', (byte) (ok ? 1 : 0)}, p.getSocketAddress());
        } catch (RuntimeException e) {
            // a malformed datagram: no answer
        }
    }

    private void send(DatagramSocket socket, byte[] data, SocketAddress to) {
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (Exception e) {
            // nothing listens there (yet)
        }
    }

    private void notifyBle(UUID uuid, byte[] data) {
        SocketAddress client = bleClient;
        if (client == null) {
            return;
        }
        for (int off = 0; off < data.length; off += CHUNK) {
            int n = Math.min(CHUNK, data.length - off);
            ByteBuffer b = ByteBuffer.allocate(17 + n).put((byte) 'N')
                    .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
            send(controlSocket, b.put(data, off, n).array(), client);
        }
    }

    /** A MAVLink message from the boat (system 1, component 1), on every link. */
    void sendMavlink(MAVLinkMessage msg) {
        byte[] bytes = encode(msg);
        send(mavSocket, bytes, appMavlink);
        notifyBle(BOAT, bytes);
        if (!radio.command) {
            notifyBle(FFE2, bytes);
        }
    }

    /** A MAVLink message on the classic Bluetooth link alone (0000ffe2). */
    void sendClassicMavlink(MAVLinkMessage msg) {
        if (!radio.command) {
            notifyBle(FFE2, encode(msg));
        }
    }

    private static byte[] encode(MAVLinkMessage msg) {
        // The sequence number is left as the packet gives it, whereas an autopilot counts it up
        // per message and a ground station reads gaps as lost packets.
        MAVLinkPacket packet = msg.pack();
        packet.sysid = 1;
        packet.compid = 1;
        return packet.encodePacket();
    }

    /** A sonar frame: over Wi-Fi, or on the sonar characteristic. */
    void sendSonar(byte[] frame, boolean ble) {
        if (ble) {
            notifyBle(FISH, frame);
        } else {
            send(sonarSocket, frame, appSonar);
        }
    }
}
