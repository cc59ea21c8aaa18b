package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for FastBle's BleManager (com.clj.fastble, not served). Only the members the app
 * calls. No radio: each BLE link is carried over UDP to the device stand-in (standin.Device).
 *
 * Setting: the Java system properties standin.device.host (default 127.0.0.1) and
 * standin.device.port (default 14570) name the device's UDP port; standin.device.rejectMtu (default
 * false) has the device reject every MTU request.
 *
 * Datagrams, one per operation; a UUID is 16 bytes, most significant first:
 *   'C' address   app to device: connect to the device with that address (e.g. 00:11:22:33:44:55);
 *                 the device answers 'C' address. No answer within setConnectOverTime fails the
 *                 connect, as an absent device does.
 *   'D'           either way: disconnect.
 *   'W' uuid data app to device: a write to the characteristic uuid.
 *   'N' uuid data device to app: the characteristic uuid notifies data.
 * Each connect uses its own socket; the device answers to the address the 'C' came from.
 * Callbacks run on the link's receive thread, not on the main thread.
 *
 * The BluetoothGatt that connect and getBluetoothGatt return is the framework's, from
 * BluetoothDevice.connectGatt with this manager's callback; its services are discovered after the
 * device answers. A write through that gatt (writeCharacteristic) reaches onCharacteristicWrite,
 * which sends it as 'W'. Under Robolectric the host adds the device's services to the gatt
 * (ShadowBluetoothDevice.setGattConnectionInterceptor, ShadowBluetoothGatt.addDiscoverableService),
 * as a phone's BLE stack would find them on the device.
 */
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    /** A phone takes at least this long to discover a device's services before the connect is reported. */
    private static final long DISCOVERY_MS = 100;

    private Application context;
    private boolean log;
    private long connectOverTime = 10000;
    private final Map<String, Link> links = new ConcurrentHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /** Nothing here waits on a radio operation: the timeout is not used. */
    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    /** One connected (or connecting) device: its socket, gatt and notify callbacks. */
    private class Link extends BluetoothGattCallback implements Runnable {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifies = new ConcurrentHashMap<>();
        DatagramSocket socket;
        BluetoothGatt gatt;
        volatile boolean up;

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void send(char op, UUID uuid, byte[] data) throws Exception {
            ByteBuffer b = ByteBuffer.allocate(17 + data.length).put((byte) op);
            if (uuid != null) {
                b.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
            }
            b.put(data);
            socket.send(new DatagramPacket(b.array(), b.position()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                send('W', characteristic.getUuid(), characteristic.getValue());
            } catch (Exception e) {
                log("write " + e);
            }
        }

        @Override
        public void run() {
            byte[] buf = new byte[2048];
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                String mac = device.getMac();
                socket = new DatagramSocket();
                socket.connect(new InetSocketAddress(System.getProperty("standin.device.host", "127.0.0.1"),
                        Integer.getInteger("standin.device.port", 14570)));
                socket.setSoTimeout((int) connectOverTime);
                send('C', null, mac.getBytes(StandardCharsets.US_ASCII));
                socket.receive(p);
                if (buf[0] != 'C' || !mac.equals(new String(buf, 1, p.getLength() - 1, StandardCharsets.US_ASCII))) {
                    throw new Exception("unexpected answer");
                }
            } catch (Exception e) {
                drop(this);
                callback.onConnectFail(device, new BleException("connect: " + e));
                return;
            }
            gatt.discoverServices();
            try {
                Thread.sleep(DISCOVERY_MS);
            } catch (InterruptedException e) {
                // reported at once
            }
            up = true;
            callback.onConnectSuccess(device, gatt, 0);
            try {
                socket.setSoTimeout(0);
                while (true) {
                    p.setLength(buf.length);
                    socket.receive(p);
                    if (buf[0] == 'D') {
                        break;
                    }
                    if (buf[0] == 'N' && p.getLength() >= 17) {
                        ByteBuffer b = ByteBuffer.wrap(buf, 1, 16);
                        BleNotifyCallback cb = notifies.get(new UUID(b.getLong(), b.getLong()));
                        if (cb != null) {
                            cb.onCharacteristicChanged(Arrays.copyOfRange(buf, 17, p.getLength()));
                        }
                    }
                }
            } catch (Exception e) {
                // closed by disconnect
            }
            if (drop(this)) {
                callback.onDisConnected(false, device, gatt, 0);
            }
        }
    }

    /**
     * This stub does not check that Bluetooth is on; FastBle fails the connect through
     * onConnectFail and returns null when it is off.
     */
    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback bleGattCallback) {
        Link link = new Link(bleDevice, bleGattCallback);
        bleGattCallback.onStartConnect();
        link.gatt = bleDevice.getDevice().connectGatt(context, false, link);
        Link old = links.put(bleDevice.getMac(), link);
        if (old != null && old.socket != null) {
            old.socket.close();
        }
        new Thread(link, "ble-" + bleDevice.getMac()).start();
        return link.gatt;
    }

    /** Forgets the link and closes it; false when it was gone already. */
    private boolean drop(Link link) {
        if (!links.remove(link.device.getMac(), link)) {
            return false;
        }
        try {
            link.send('D', null, new byte[0]);
        } catch (Exception e) {
            // the device is gone already
        }
        if (link.socket != null) {
            link.socket.close();
        }
        link.gatt.close();
        return true;
    }

    public void disconnect(BleDevice bleDevice) {
        Link link = links.get(bleDevice.getMac());
        if (link != null && drop(link)) {
            link.callback.onDisConnected(true, bleDevice, link.gatt, 0);
        }
    }

    /** The device's link once the device has answered, else null. */
    private Link up(BleDevice bleDevice) {
        Link link = links.get(bleDevice.getMac());
        return link != null && link.up ? link : null;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Link link = up(bleDevice);
        return link == null ? null : link.gatt;
    }

    /**
     * The MTU is granted at once without asking the gatt, where FastBle calls requestMtu and
     * reports the device's answer.
     */
    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        if (up(bleDevice) == null) {
            callback.onSetMTUFailure(new BleException("not connected"));
        } else if (mtu > 512 || mtu < 23) {
            callback.onSetMTUFailure(new BleException("requiredMtu should lower than 512 and higher than 23"));
        } else if (Boolean.getBoolean("standin.device.rejectMtu")) {
            callback.onSetMTUFailure(new BleException("the device rejected the MTU"));
        } else {
            callback.onMtuChanged(mtu);
        }
    }

    public void notify(BleDevice bleDevice, String uuid_service, String uuid_notify, BleNotifyCallback callback) {
        notify(bleDevice, uuid_service, uuid_notify, false, callback);
    }

    /**
     * uuid_service and useCharacteristicDescriptor are ignored here; FastBle looks the
     * characteristic up under that service and fails the notify when it is missing.
     */
    public void notify(BleDevice bleDevice, String uuid_service, String uuid_notify, boolean useCharacteristicDescriptor,
                       BleNotifyCallback callback) {
        Link link = up(bleDevice);
        if (link == null) {
            callback.onNotifyFailure(new BleException("not connected"));
            return;
        }
        link.notifies.put(UUID.fromString(uuid_notify), callback);
        callback.onNotifySuccess();
    }

    public boolean stopNotify(BleDevice bleDevice, String uuid_service, String uuid_notify) {
        Link link = up(bleDevice);
        return link != null && link.notifies.remove(UUID.fromString(uuid_notify)) != null;
    }

    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data, BleWriteCallback callback) {
        write(bleDevice, uuid_service, uuid_write, data, true, true, 0, callback);
    }

    /** One datagram per write, whatever the split settings ask: it reports one packet of one. */
    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data, boolean split,
                      boolean sendNextWhenLastSuccess, long intervalBetweenTwoPackage, BleWriteCallback callback) {
        Link link = up(bleDevice);
        try {
            if (link == null) {
                throw new Exception("not connected");
            }
            link.send('W', UUID.fromString(uuid_write), data);
            callback.onWriteSuccess(1, 1, data);
        } catch (Exception e) {
            callback.onWriteFailure(new BleException("write: " + e.getMessage()));
        }
    }

    private void log(String msg) {
        if (log) {
            Log.i("FastBle", msg);
        }
    }
}
