/*
 * Implements the MAVLink connection over UDP on port 14560: the reader thread blocks on a socket
 * receive, records the sender's address and port, and lets the base class parse the bytes written
 * straight into readData. Replies go back to that last sender through a four-thread pool, so
 * nothing can be sent until one datagram has arrived. Receiving and sending are bracketed by
 * WifiUtils lockUDP and releaseUDP calls, and opening refuses to start while WifiUtils reports
 * isBing4G.
 */
package cn.jalritro.fish.common.communication.connection;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.util.Log;

import cn.jalritro.fish.common.communication.WifiUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UDPConnection extends MAVLinkConnection{
    // 可以自己定义，也可以通过Socket获得
    private int port = 14560;
    // 定义一个用于通信的数据报Socket
    private DatagramSocket receiveSocket = null;
    private DatagramPacket receivePacket = null;
    private ExecutorService mThreadPool =null;
    private InetAddress clientIp=null;
    private int clientPort=-1;
    WifiUtils wifiUtils=null;
    public UDPConnection(Context context){
        super(context);
        mThreadPool = Executors.newFixedThreadPool(4);
        wifiUtils=WifiUtils.getInstance();
    }
    /**
     * Returns the first num bytes as two lowercase hex digits each, so {0x0A, 0xFF} with num 2
     * gives "0aff".
     */
    public  static String bytesToHex(byte[] bytes ,int num){
        StringBuffer hexStr = new StringBuffer();
        //把数组每一字节换成16进制连成字符串
        int digital;
        for(int i = 0; i < num; i++){
            digital = bytes[i] & 0xFF;
            if(digital < 16){
                hexStr.append("0" +Integer.toHexString(digital & 0xFF));
            }else{
                hexStr.append(Integer.toHexString(digital & 0xFF));
            }
        }
        return hexStr.toString();
    }

    @Override
    public boolean openConnection() throws Exception {
        synchronized (wifiUtils.lockObj){
           // Throwing here sends run into its error path, so onComError and onDisconnect fire
           // without a socket being opened.
           if(wifiUtils.isBing4G){  //如果绑定4G
               throw new Exception();
           }
            Log.i("mylog","开始1");
            receiveSocket = new DatagramSocket(port);
            receiveSocket.setBroadcast(true);
            // A receive that waits 10 seconds without data throws a timeout, which ends the read
            // loop through run's catch.
            receiveSocket.setSoTimeout(10*1000);
            // The packet wraps readData itself, so each receive overwrites the buffer that
            // handleData reads.
            receivePacket = new DatagramPacket(readData,readData.length);
            return true;
        }
    }
    public InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = { (byte)(0xff & hostAddress),
                (byte)(0xff & (hostAddress >> 8)),
                (byte)(0xff & (hostAddress >> 16)),
                (byte)(0xff & (hostAddress >> 24)) };
        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    @Override
    public void sendBuffer(final byte[] buffer) throws IOException {
        // Without a recorded sender there is no destination, so the buffer is dropped silently.
        if(clientIp==null||clientPort<0){
            return;
        }
        try {
            // After closeConnection has shut the pool down, execute rejects the task and the outer
            // catch discards it.
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        wifiUtils.lockUDP();//锁住4G udp
                        DatagramPacket sendPacket = new DatagramPacket(buffer,buffer.length,clientIp,clientPort);
                        receiveSocket.send(sendPacket);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed send closes the whole connection, which also stops the read
                        // loop.
                        closeConnection();
                    }finally {
                        wifiUtils.releaseUDP();//解锁
                    }
                }
            });
        }catch (Exception e){

        }
    }
    @Override
    public int getSign() {
        // Maps Wi-Fi RSSI in dBm to a level: -60 gives 75 and -90 gives 25. Values on a boundary
        // such as -50, values at or below -100, and a missing WifiInfo all give 0.
        int level=0;
        WifiInfo info= wifiUtils.getConnectionInfo();
        if(info!=null){
            int num= info.getRssi();
            if(num>-50&&num<0){//最强
                level=100;
            }else if(num>-70&&num<-50){//较强
                level=75;
            }else if(num>-80&&num<-70){//较弱
                level=50;
            }else if(num>-100&&num<-80){//微弱
                level=25;
            }
        }
        return level;
    }

    /**
     * Clearing flag stops the loop, closing the socket makes a blocked receive throw, interrupt
     * wakes a sleeping reader, and shutdownNow drops queued sends.
     */
    public void closeConnection(){
        flag=false;
        if (receiveSocket != null) {
            receiveSocket.close();
        }
        interrupt();
        Log.i("mylog","结束1");
        mThreadPool.shutdownNow();
    }
    @Override
    public void readDataBlock() throws  IOException{
        if(receiveSocket!=null) {
            wifiUtils.lockUDP();//使用网络 锁定4G UDP
            try {
                receiveSocket.receive(receivePacket);
                clientPort=receivePacket.getPort();
                clientIp=receivePacket.getAddress();
                iavailable = receivePacket.getLength();
            } finally {
                wifiUtils.releaseUDP();//释放锁
            }

        }
    }
}
