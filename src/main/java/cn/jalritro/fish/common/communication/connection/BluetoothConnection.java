/*
 * Talks to one BLE device through a service with separate notify and write characteristics.
 * openConnection reads the device address from shared preferences, starts a FastBle connect and
 * blocks until the connect callback answers. On success it subscribes to notifications, whose
 * bytes pile up in buffers behind that array's own lock. readDataBlock moves them into the
 * inherited readData and getBuffer returns them as a fresh array, and each of these empties the
 * pending count. sendBuffer queues each write on a single-thread pool that waits for that write to
 * finish, and a failed connect or a disconnect both run closeConnection.
 */
package cn.jalritro.fish.common.communication.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothConnection extends MAVLinkConnection {
    private static final String BLUE = "BLUETOOTH";
    //服务的UUID
    static String serviceUUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    static String notifyUUID = "0000ffe2-0000-1000-8000-00805f9b34fb";
    static String writeUUID = "0000ffe3-0000-1000-8000-00805f9b34fb";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Static, so the writes of every instance share this one worker and run one at a time, in the
     * order sendBuffer queued them.
     */
    private static ExecutorService mThreadPool = Executors.newFixedThreadPool(1);
    public BleDevice bleDevice = null;
    BleManager bleManager = BleManager.getInstance();
    public boolean isConnect = false;
    //1024*4
    public byte[] buffers = new byte[1024*4];
    public BluetoothConnection(Context context){
        super(context);
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.d(BLUE, "Null adapters");
        }
    }
    /**
     * Number of valid bytes at the start of buffers; it is read and written only while holding the
     * buffers lock.
     */
    int readLen = 0;
    /**
     * Set by the write callback and polled by the pool thread that issued the write.
     */
    boolean isCompW = false;
    /**
     * Set under this object's lock by either connect outcome; openConnection waits on it.
     */
    boolean isAnswered = false;
    @Override
    public boolean openConnection() throws Exception {

        // getRemoteDevice throws IllegalArgumentException when the stored address is missing or
        // malformed, and that exception leaves openConnection.
        String address = PreferenceManager
                .getDefaultSharedPreferences(parentContext)
                .getString("pref_bluetooth_device_address", null);
        BluetoothDevice mbluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
        if (mbluetoothDevice == null) {
            throw new IOException();
        }
        BleDevice bdevice = new BleDevice(mbluetoothDevice);
        // Cleared before connecting, so an answer left from an earlier attempt can't end this
        // wait.
        isAnswered = false;
        bleManager.connect(bdevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice device, BleException exception) {
                isConnect = false;
                // Setting the flag and calling notifyAll under the same lock the waiter uses keeps
                // the wake-up from being lost.
                synchronized (BluetoothConnection.this){
                    isAnswered = true;
                    BluetoothConnection.this.notifyAll();
                }
                try {
                    closeConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onConnectSuccess(BleDevice _bleDevice, BluetoothGatt gatt, int status) {
                bleDevice = _bleDevice;
                isConnect = true;
                synchronized (BluetoothConnection.this){
                    isAnswered = true;
                    BluetoothConnection.this.notifyAll();
                }
                // Incoming data is collected only after the subscription made here.
                bleManager.notify(_bleDevice, serviceUUID, notifyUUID, new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        synchronized (buffers){
                            // Copies only what fits: with readLen at 4090, a 20-byte packet adds 6
                            // bytes and the other 14 are dropped until a reader drains the buffer.
                            int len = Math.min(data.length, buffers.length - readLen);
                            System.arraycopy(data, 0, buffers, readLen, len);
                            readLen += len;
                        }
                    }
                });
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                isConnect = false;
                try {
                    closeConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // The wait has no timeout. It returns only once onConnectSuccess or onConnectFail has
        // answered, even if that came before the wait.
        synchronized (this){
            while (!isAnswered) {
                this.wait();
            }
        }
        // A failed connect surfaces as an exception rather than as a false result.
        if(!isConnect){
            throw new Exception();
        }
        return isConnect;
    }

    /**
     * 发送数据
     *
     * @param buffer
     * @throws IOException
     */
    @Override
    public void sendBuffer(final byte[] buffer) throws IOException {
        // Before a connection succeeds there is no device, and the data is dropped without error.
        if (bleDevice == null) {
            return;
        }
        mThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                synchronized (bleDevice){
                    Log.i("mylog", "总长度=" + buffer.length);
                    // Cleared before the write, so the loop below waits for this write's callback
                    // and not the previous one's.
                    isCompW = false;
                    bleManager.write(bleDevice, serviceUUID, writeUUID, buffer, new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int i, int i1, byte[] bytes) {
                            Log.i("myLog","currentLen"+i+"total=" + i1);
                            // The callback reports progress as current and total counts, and the
                            // buffer counts as sent only when the two match.
                            if(i1==i){
                                isCompW = true;
                            }
                        }

                        @Override
                        public void onWriteFailure(BleException e) {
                            // A failure also ends the wait, so a rejected write doesn't hold the
                            // worker forever.
                            isCompW = true;
                        }
                    });
                    // Polls every 2 ms and keeps the single worker busy, so the next queued buffer
                    // starts only after this one has finished or failed.
                    while (isCompW==false) {
                        try {
                            Thread.sleep(2);
                        } catch (Exception e) {

                        }
                    }
                    Log.i("mylog", "结束了");
                }
            }
        });
    }
    /**
     * Turns the first len bytes into two lowercase hex digits each: byte -1 becomes 255 and then
     * ff, and byte 10 becomes 0a.
     */
    public static String bytesToHex(byte[] bytes, int len) {
        StringBuffer hexStr = new StringBuffer();
        //把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < len; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                hexStr.append("0");
            }
            hexStr.append(Integer.toHexString(digital));
        }
        return hexStr.toString();
    }
    /**
     * 关闭此连接
     */
    @Override
    public void closeConnection() throws IOException {
        flag = false;
        // Only a live link is torn down; the failure and disconnect callbacks clear isConnect
        // before calling here, so in those cases only flag is reset.
        if (isConnect) {
            if (bleDevice != null) {
                bleManager.disconnect(bleDevice);
                bleManager.stopNotify(bleDevice, serviceUUID, notifyUUID);
            }
        }
    }

    @Override
    public void readDataBlock() throws IOException {
        synchronized (buffers){
            // Copies at most readData.length bytes into the inherited readData and records the
            // count in iavailable; pending bytes beyond that length are discarded when readLen
            // resets.
            int len = Math.min(readLen, readData.length);
            System.arraycopy(buffers,0,readData,0,len);
            iavailable = len;
            readLen = 0;
        }
    }
    /**
     * Takes the pending bytes, so each read holds only the answer to the last command.
     */
    public byte[] getBuffer(){
        synchronized (buffers){
            // With nothing pending, the result is an empty array.
            byte[] bys = new byte[readLen];
            System.arraycopy(buffers,0,bys,0,readLen);
            readLen = 0;
            return bys;
        }
    }

    @Override
    public int getSign() {
        return 0;
    }
}
