/*
 * Splits receiving from parsing across two threads. The connection thread opens the transport and
 * loops on readDataBlock, which subclasses use to push each received chunk onto the shared queue.
 * A ParserPacketThread drains that queue and feeds every byte to a ParserPacket. Each completed
 * ReceiveMsg goes to the listener, followed by the current signal level from getSign. Both loops
 * run while the shared flag is true, so clearing it stops both.
 */
package cn.jalritro.fish.common.communication.connectionfish;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import xsc.cn.fishmsg.ParserPacket;
import xsc.cn.fishmsg.entity.rev.ReceiveMsg;
import xsc.cn.fishmsg.entity.send.SendMsg;

public abstract class FishMsgConnection extends Thread {

    private static final String TAG = FishMsgConnection.class.getSimpleName();
    protected ParserPacket parser = new ParserPacket();

    protected ReceiveMsg receivedMessage;
    protected byte[] readData = new byte[1024*100];//100K
    protected int avalible=0;
    public boolean flag=true;
    public  static int ZeroIP=0;

    protected Context parentContext;
    protected FishMsgConnectionListener listener;

    /**
     * The context must implement FishMsgConnectionListener; otherwise the cast throws and the
     * connection is not created.
     */
    public FishMsgConnection(Context parentContext){
        this.parentContext=parentContext;
        listener= (FishMsgConnectionListener) parentContext;
    }

    //    极一次,最多5s,每次100ms
    public int maxSleepNumWait=50;
    public int minSleep=100;//ms
    ParserPacketThread parserPacketThread = null;

    @Override
    public void run(){
        flag=true;
        int i = 0;
        // Exceptions are only printed, never reported through onComError; the finally block always
        // closes the connection and then reports onDisconnect.
        try{
            if(openConnection()){
                listener.onConnect();
                //开始解析的线程
                parserPacketThread=  new ParserPacketThread();
                // The parser thread starts only after a successful open and before the first read,
                // so it is running before anything is queued.
                parserPacketThread.start();
                while(flag){
                    readDataBlock();
                }

            }else {

                // When opening reports false, the thread waits up to 50 naps of 100 ms, about 5 s
                // in all, ending early once flag is cleared, and then closes.
                for (i = 0; i < maxSleepNumWait; i++) {
                    if(flag){
                        sleep(minSleep);
                    }else{
                        break;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally{
            if(parserPacketThread!=null){
                parserPacketThread.isAlive();
            }
            closeConnection();
            listener.onDisconnect();
            Log.i("mylog", "结束 fish");
        }
    }

    public abstract boolean openConnection()throws Exception;
    public abstract void sendBuffer(byte[] buffer) throws IOException;
    public abstract int getSign();
    public abstract void closeConnection();
    public abstract void readDataBlock() throws IOException;

    public class ParserPacketThread extends Thread{
        @Override
        public void run() {
            // Polls the queue every 1 ms. Parsing exceptions are swallowed so one bad chunk does
            // not stop the thread, and chunks still queued when flag clears are not parsed.
            while (flag){
                try {
                    sleep(1);
                    if(!queue.isEmpty()){
                        byte[] msg= queue.poll();
                        handleDataWithDatas(msg);
                    }
                }catch (Exception ex){
                }
            }
        }
    }
    /**
     * A concurrent queue lets the reader thread add and the parser thread poll without extra
     * locking.
     */
    Queue<byte[]> queue = new ConcurrentLinkedQueue<>();

    public  void handleData() {
        if (avalible < 1) return;
        for (int i = 0; i < avalible; i++) {
            receivedMessage =parser.parseByte((byte) (readData[i] & 0xff));
            if(receivedMessage != null){
                listener.onReceiveMessage(receivedMessage);
                listener.onSign(getSign());

            }

        }
    }
    /**
     * The parser keeps its state across calls, so a message split over two chunks is emitted when
     * its last byte arrives; an empty chunk is skipped.
     */
    public  void handleDataWithDatas(byte[] datas){// 把收到的数据进行解析
        if(datas.length<1){
            return ;
        }
        for (int i = 0; i < datas.length; i++) {
            receivedMessage =parser.parseByte((byte) (datas[i] & 0xff));
            if(receivedMessage != null){
                listener.onReceiveMessage(receivedMessage);
                listener.onSign(getSign());
            }

        }
        System.gc();
    }

    /**
     * Serialises the message with getBytes and sends it through the subclass; send failures are
     * only printed.
     */
    public void sendMavPacket(SendMsg msg) {
        byte[] buff = msg.getBytes();
        try {
            sendBuffer(buff);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void sendMsg(byte[] buffs){
        try {
            sendBuffer(buffs);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public interface FishMsgConnectionListener {
        public void onReceiveMessage(ReceiveMsg msg);
        public void onConnect();
        public void onDisconnect();
        public void onComError();
        public void onSign(int sign);
    }

}
