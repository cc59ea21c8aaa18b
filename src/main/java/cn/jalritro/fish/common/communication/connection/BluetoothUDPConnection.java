/*
 * Connects to one BLE device whose single service carries three characteristics, each wrapped in a
 * BluetoothInfo channel: index 0 for MAVLink traffic, 1 for the fish protocol and 2 for match
 * data. openConnection connects and blocks until the connect callback answers. On success it
 * requests a 512-byte MTU and, once that settles either way, attaches the device to each channel
 * and subscribes it to notifications. Each channel collects notified bytes in its own buffer, and
 * readDataBlock drains the three in turn through the MAVLink parser, fishParse and getMatchInfo,
 * delivering results to listener. Sends go through each channel's methods onto one shared
 * single-thread pool.
 */
package cn.jalritro.fish.common.communication.connection;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.ardupilotmega.msg_heartbeat;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 蓝牙连接 - FastBle
 */
public class BluetoothUDPConnection extends MAVLinkConnection {
    /**
     * Service that holds the boat, fish and match characteristics below; every channel reads and
     * writes under it.
     */
    static String serviceUUID = "6E400000-B5A3-F393-E0A9-E50E24DCCA9E";
    static String boatUUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    static String fishUUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
    static String matchUUID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";

    private BluetoothAdapter mBluetoothAdapter; // 蓝牙连接

    /**
     * Static and single-threaded, so sends from all three channels and from every instance run one
     * at a time.
     */
    private static ExecutorService mThreadPool = Executors.newFixedThreadPool(1); // 发送的线程池

    public BleDevice bleDevice = null; // 蓝牙连接 - FastBle
    BleManager bleManager = BleManager.getInstance();

    public boolean isConnect = false; // 是否已经连接
    /**
     * Set under this object's lock by either connect outcome; openConnection waits on it.
     */
    boolean isAnswered = false;

    public BluetoothUDPConnection(Context context){
        super(context);
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.d("bluetooth", "Null adapters");
        }

        // 艇端、鱼端、比赛通道的UUID
        infos[0] = new BluetoothInfo(boatUUID);
        infos[1] = new BluetoothInfo(fishUUID);
        infos[2] = new BluetoothInfo(matchUUID);
    }

    @Override
    public boolean openConnection() throws Exception {
        // 获取蓝牙地址
        String address = PreferenceManager
                .getDefaultSharedPreferences(parentContext)
                .getString("pref_bluetooth_device_address", null);
        // getRemoteDevice throws IllegalArgumentException when the stored address is missing or
        // malformed, and that exception leaves openConnection.
        BluetoothDevice mbluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
        if (mbluetoothDevice == null) {
            throw new IOException();
        }
        // 创建连接
        BleDevice bdevice = new BleDevice(mbluetoothDevice);
        isAnswered = false;
        bleManager.connect(bdevice, new BleGattCallback() {
            // 连接开始
            @Override
            public void onStartConnect() {
            }

            // 连接失败
            @Override
            public void onConnectFail(BleDevice device, BleException exception) {
                // Before storing this device, each setBleDevice call first stops any notification
                // held for the previous one.
                bleDevice = device;
                infos[0].setBleDevice(device);
                infos[1].setBleDevice(device);
                infos[2].setBleDevice(device);

                isConnect = false;
                synchronized (BluetoothUDPConnection.this){
                    isAnswered = true;
                    BluetoothUDPConnection.this.notifyAll();
                }
                try {
                    closeConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 连接断开
            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                isConnect = false;
                try {
                    closeConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 连接成功
            @Override
            public void onConnectSuccess(BleDevice _bleDevice, BluetoothGatt gatt, int status) {
                // 设置mtu
                bleManager.setMtu(_bleDevice, 512, new BleMtuChangedCallback() {
                    @Override
                    public void onSetMTUFailure(BleException exception) {
                        // Both outcomes of the MTU request end in onMtuChanged, so the channels
                        // get subscribed whether or not 512 bytes were granted.
                        Log.i("mtu=", exception.toString());
                        // The link goes on at the default MTU.
                        onMtuChanged(23);
                    }

                    @Override
                    public void onMtuChanged(int mtu) {
                        bleDevice = _bleDevice;
                        try {
                            // Channels are set up in index order, 500 ms apart; an exception here
                            // skips the channels not yet reached.
                            infos[0].setBleDevice(_bleDevice);
                            infos[0].notifyDatas();
                            Thread.sleep(500);
                            infos[1].setBleDevice(_bleDevice);
                            infos[1].notifyDatas();
                            Thread.sleep(500);
                            infos[2].setBleDevice(_bleDevice);
                            infos[2].notifyDatas();
                        } catch (Exception e) {

                        }
                    }
                });
                // This runs right after the MTU request is issued, so openConnection returns
                // before the channels are subscribed; until then reads find nothing and channel
                // sends are dropped.
                isConnect = true; // 连接成功
                // 唤醒锁
                synchronized (BluetoothUDPConnection.this){
                    isAnswered = true;
                    BluetoothUDPConnection.this.notifyAll();
                }
            }
        });
        synchronized (this){
            // The wait has no timeout. It returns only once onConnectSuccess or onConnectFail has
            // answered, even if that came before the wait.
            while (!isAnswered) {
                this.wait();
            }
        }
        if(!isConnect){
            throw new Exception();
        }
        return isConnect;
    }

    /**
     * 发送数据(艇端)
     * @param buffer
     * @throws IOException
     */
    @Override
    public void sendBuffer(final byte[] buffer) throws IOException {
        // sendDatas drops the buffer when channel 0 has no device, and it returns without waiting
        // for the write.
        infos[0].sendDatas(buffer);
    }

    /**
     * 发送鱼端信息
     * @param buffer
     */
    public void sendFishBuffer(byte[] buffer) {
        infos[1].sendDatas(buffer);
    }

    /**
     * 发送比赛信息
     * @param buffer
     */
    public void sendMatchBuffer(byte[] buffer) {
        // Unlike the other two channels, match writes keep the worker busy until the write
        // completes or fails.
        infos[2].sendDatasAndWait(buffer);
    }

    /**
     * 关闭连接
     * @throws IOException
     */
    @Override
    public void closeConnection() throws IOException {
        // Disconnects whenever a device has been stored, then clears the device of every channel,
        // so later sends are dropped until the next MTU setup.
        flag = false;
        if (bleDevice != null) {
            bleManager.disconnect(bleDevice);
        }
        infos[0].removeNotify();
        infos[1].removeNotify();
        infos[2].removeNotify();
    }

    /**
     * 读取数据块
     * @throws IOException
     */
    @Override
    public void readDataBlock() throws IOException {
        // 艇端的数据
        int iavailable = infos[0].readDataBlock(readData);
        // iavailable here is the count that channel 0 just copied into readData.
        for (int i = 0; i < iavailable; i++) {
            // Each byte goes to the parser as a value from 0 to 255, so byte -2 becomes 254; a
            // non-null result means a whole frame has arrived.
            receivedPacket = parser.mavlink_parse_char(0x00ff & (readData[i]));
            if (receivedPacket != null) {
                MAVLinkMessage msg = receivedPacket.unpack();
                if(msg instanceof msg_heartbeat){
                    // Heartbeats whose type field is 6 are only logged; every other message,
                    // heartbeat or not, goes to the listener.
                    if ( ((msg_heartbeat) msg).type == 6 ) {
                        Log.i("myLog","发来的心跳");
                    }else {
                        listener.onReceiveMessage(msg);
                    }
                }else {
                    listener.onReceiveMessage(msg);
                }
            }
        }

        // 获取鱼端的数据
        iavailable = infos[1].readDataBlock(readData);
        // The hex dump of the whole fish block is built once, so bytes 10 and -1 give "0A FF", and
        // it is logged with each message parsed from that block.
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < iavailable; i++) {
            strBuilder.append(String.format("%02X ", readData[i]));
        }
        for (int i = 0; i < iavailable; i++) {
            // Bytes are fed one at a time, and a non-null result is a complete message that is
            // passed on at once.
            receivedMessage = fishParse.parseByte((byte) (0x00ff & (readData[i])));
            if (receivedMessage!=null) {
                listener.onReceiveMessage(receivedMessage);
                Log.d("ReceiveData", "接收报文: " + strBuilder.toString().trim());
            }
        }

        // 获取比赛的数据
        iavailable = infos[2].readDataBlock(readData);
        // getMatchInfo checks the header bytes before the length, so a count below 9 yields -1 and
        // nothing is reported.
        int matchInfo = getMatchInfo(readData, iavailable);
        if(matchInfo >= 0){
            listener.onReceiveMatchInfo(matchInfo);
        }
    }

    public int getMatchInfo(byte[] data, int length) {
        // A match frame starts with bytes 0x55 and 0xAA (170 unsigned) and needs at least 9 bytes.
        // The result is the signed byte at index 6, so 55 AA 01 02 03 04 07 08 09 yields 7. A
        // value above 127 comes out negative and is not reported.
        if(data[0] == (byte) 0x55 && (0xff & (data[1])) == 170){
            if (length>=9){
                return data[6];
            }
        }
        return -1;
    }

    /**
     * Adding 0x100 forces three hex digits, so dropping the first leaves a zero-padded pair: 5
     * becomes 105 and then 05.
     */
    private String toByteString(byte[] bytes,int length){
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<length;i++){
            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            sb.append(" ");
        }
        return sb.toString();
    }

    @Override
    public int getSign() {
        return 0;
    }

    /**
     * Field initializers run before the constructor body, so this array exists when the
     * constructor fills its three slots.
     */
    public BluetoothInfo[] infos = new BluetoothInfo[3];

    public class BluetoothInfo{
        /**
         * Null until setBleDevice runs, and null again after removeNotify; notifyDatas and both
         * send methods skip their work while it is null.
         */
        public BleDevice mybleDevice = null;
        public String uuid;
        public void setBleDevice(BleDevice bleDevice){
            removeNotify();
            mybleDevice = bleDevice;
        }
        /**
         * Notified bytes accumulate here behind this array's lock, and readLen counts the valid
         * ones.
         */
        public byte[] buffers = new byte[8000];
        public int readLen = 0;
        public BluetoothInfo(String uuid){
            this.uuid = uuid;
        }

        public void notifyDatas(){
            if (mybleDevice==null){
                return;
            }
            bleManager.notify(mybleDevice, serviceUUID, uuid, false,new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                }

                @Override
                public void onNotifyFailure(BleException exception) {
                }

                @Override
                public void onCharacteristicChanged(byte[] data) {
                    synchronized (buffers){
                        // Copies only what fits, so bytes arriving after all 8000 are used are
                        // dropped until readDataBlock empties the buffer.
                        int len = Math.min(data.length, buffers.length - readLen);
                        System.arraycopy(data, 0, buffers, readLen, len);
                        readLen += len;
                    }
                }
            });
        }

        public int readDataBlock(byte[] bytes){
            synchronized (buffers){
                // Returns how many bytes were copied; any pending beyond bytes.length are lost
                // because readLen resets to zero.
                int len = Math.min(readLen, bytes.length);
                System.arraycopy(buffers,0,bytes,0,len);
                readLen = 0;
                return len;
            }
        }

        /**
         * Stops the subscription before forgetting the device, so a later setBleDevice starts from
         * no subscription.
         */
        public void removeNotify(){
            if (mybleDevice != null) {
                bleManager.stopNotify(mybleDevice, serviceUUID, uuid);
            }
            mybleDevice = null;
        }

        /**
         * A mutable holder is needed because the anonymous callback can only capture effectively
         * final locals; each call gets its own instance.
         */
        public class FlagObj{
            public boolean isComp = false;
        }

        public void sendDatasAndWait(final byte[] buffer){
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The device is checked when the task runs, not when it is queued.
                    if (mybleDevice==null){
                        return;
                    }
                    FlagObj flagObj = new FlagObj();
                    bleManager.write(mybleDevice, serviceUUID, uuid,buffer,false,false,0, new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            if(current==total){
                                flagObj.isComp = true;
                            }
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            Log.i("mylog","异常="+uuid+exception.getDescription());
                            flagObj.isComp = true;
                        }
                    });
                    // Polls every 2 ms on the single pool thread, so sends queued behind this one,
                    // on any channel, wait until it completes or fails.
                    while (flagObj.isComp == false){
                        try {
                            Thread.sleep(2);
                        }catch (Exception e){

                        }
                    }
                }
            });
        }

        /**
         * 发送数据
         * @param buffer
         */
        public void sendDatas(byte[] buffer){
            // Checked when the task is queued; the task reads mybleDevice again when it runs.
            if (mybleDevice == null) {
                return;
            }
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("SendData", "进入发送线程");
                    try {
                        // Writes through the Android GATT object directly, with the no-response
                        // type and without waiting for a result. If the service or the
                        // characteristic is missing, the resulting exception is caught and the
                        // buffer is dropped.
                        BluetoothGatt bluetoothGatt = bleManager.getBluetoothGatt(mybleDevice);
                        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(serviceUUID));
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));

                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                        characteristic.setValue(buffer);
                        // 获取权限
                        if (Build.VERSION.SDK_INT >= 31) {
                            if (ActivityCompat.checkSelfPermission(parentContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                        }
                        bluetoothGatt.writeCharacteristic(characteristic);
                    } catch (Exception e) {
                    }
                }
            });
        }

        /**
         * Formats each byte as two uppercase hex digits separated by spaces, with the trailing
         * space trimmed.
         */
        private String toHexString(byte[] bArray){
            StringBuilder sb = new StringBuilder();
            for(byte b : bArray){
                sb.append(String.format("%02X ", b));
            }
            return sb.toString().trim();
        }
    }
}
