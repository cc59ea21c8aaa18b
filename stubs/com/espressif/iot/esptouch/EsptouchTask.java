package com.espressif.iot.esptouch;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for EspTouch's EsptouchTask (com.espressif.iot.esptouch, not served). Only the members
 * the app calls. No SmartConfig radio: the Wi-Fi name, BSSID and password go in one UDP datagram
 * to the device stand-in (standin.Device), at the Java system properties standin.device.host
 * (default 127.0.0.1) and standin.device.port (default 14570), resent each second until it
 * answers or 60 s pass:
 *   'T' n ssid n bssid n password   app to device (n: the length of the field that follows)
 *   'T' status                      device to app: 1 when it joined that network, else 0
 * The device's answer is the result; no answer is a failed one, interrupt a cancelled one.
 */
public class EsptouchTask {
    private static final long TIMEOUT = 60000;

    private final byte[] ssid;
    private final byte[] bssid;
    private final byte[] password;
    private IEsptouchListener listener;
    private volatile boolean cancelled;
    private volatile DatagramSocket socket;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        ssid = apSsid;
        bssid = apBssid;
        password = apPassword;
    }

    /** Broadcast or multicast makes no difference on loopback. */
    public void setPackageBroadcast(boolean broadcast) {
    }

    public void setEsptouchListener(IEsptouchListener esptouchListener) {
        listener = esptouchListener;
    }

    public void interrupt() {
        cancelled = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    /** Stops at the first answer: the stand-in plays one device. */
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        boolean suc = false;
        ByteBuffer b = ByteBuffer.allocate(4 + ssid.length + bssid.length + password.length).put((byte) 'T');
        for (byte[] field : new byte[][]{ssid, bssid, password}) {
            b.put((byte) field.length).put(field);
        }
        long end = System.currentTimeMillis() + TIMEOUT;
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            s.connect(new InetSocketAddress(System.getProperty("standin.device.host", "127.0.0.1"),
                    Integer.getInteger("standin.device.port", 14570)));
            s.setSoTimeout(1000);
            DatagramPacket answer = new DatagramPacket(new byte[2], 2);
            while (!cancelled && System.currentTimeMillis() < end) {
                try {
                    s.send(new DatagramPacket(b.array(), b.capacity()));
                    s.receive(answer);
                    if (answer.getLength() == 2 && answer.getData()[0] == 'T') {
                        suc = answer.getData()[1] == 1;
                        break;
                    }
                } catch (SocketTimeoutException e) {
                    // no answer yet: send again
                } catch (PortUnreachableException e) {
                    Thread.sleep(1000); // nothing listens yet
                }
            }
        } catch (Exception e) {
            // closed by interrupt
        }
        final boolean success = suc;
        final boolean cancel = cancelled;
        IEsptouchResult result = new IEsptouchResult() {
            @Override
            public boolean isSuc() {
                return success;
            }

            @Override
            public boolean isCancelled() {
                return cancel;
            }
        };
        if (success && listener != null) {
            listener.onEsptouchResultAdded(result);
        }
        // expectTaskResultCount is ignored, and the list always holds exactly one result. EspTouch
        // can return one result for each device that took the settings.
        List<IEsptouchResult> results = new ArrayList<>();
        results.add(result);
        return results;
    }
}
