/*
 * Runs a background thread that opens a link, then repeatedly reads a block of bytes, feeds them
 * through a MAVLink parser and hands each decoded message to a listener taken from the Android
 * context. Subclasses supply the transport through the abstract open, read, send, close and signal
 * methods. readDataBlock must leave the byte count in iavailable and the bytes at the start of
 * readData for handleData to consume. The loop runs while flag is true, so clearing flag ends it
 * after the current read.
 */
package cn.jalritro.fish.common.communication.connection;

import android.content.Context;
import android.util.Log;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Parser;

import java.io.IOException;

import xsc.cn.fishmsg.ParserPacket;
import xsc.cn.fishmsg.entity.rev.ReceiveMsg;

public abstract class MAVLinkConnection extends Thread {

    private static final String TAG = MAVLinkConnection.class.getSimpleName();
    protected Parser parser = new Parser();
    protected MAVLinkPacket receivedPacket;

    protected ReceiveMsg receivedMessage;
    protected byte[] readData = new byte[8000];
    protected ParserPacket fishParse = new ParserPacket();

    protected int iavailable;
    protected Context parentContext;
    protected MavLinkConnectionListener listener;

    public boolean flag=true;

    /**
     * The listener is the context itself; if the context does not implement
     * MavLinkConnectionListener, the cast failure is swallowed and listener stays null.
     */
    public MAVLinkConnection(Context parentContext){
        this.parentContext=parentContext;
        try {
            listener = (MavLinkConnectionListener) parentContext;
        }catch (Exception ex){
        }
    }

    @Override
    public void run(){
        try{
            parser.stats.mavlinkResetStats();
            openConnection();
            flag=true;
            listener.onConnect();
            while(flag){
                readDataBlock();
                handleData();
                sleep(20);
            }
        }catch (Exception ex){
            listener.onComError();
            ex.printStackTrace();
        }finally{
            listener.onDisconnect();
            try{
                closeConnection();
            }catch (Exception ex){
            }
            Log.i("mylog", "结束 boat");
        }
    }

    public abstract boolean openConnection()throws Exception;
    public abstract void sendBuffer(byte[] buffer) throws IOException;
    public abstract int getSign();
    public abstract void closeConnection() throws IOException;
    public abstract void readDataBlock() throws IOException;


    public void handleData() {
        if (iavailable < 1) return;

        for (int i = 0; i < iavailable; i++) {
            // Bytes are fed one at a time, masked to 0..255; the parser keeps its state between
            // calls, so a packet split across two reads is returned once its last byte arrives.
            receivedPacket = parser.mavlink_parse_char(readData[i] & 0xff);

            if(receivedPacket != null){
                MAVLinkMessage msg = receivedPacket.unpack();

                    listener.onReceiveMessage(msg);


            }

        }
    }

    /**
     * Encodes the packet to wire bytes and sends them through the subclass; send failures are only
     * printed.
     */
    public void sendMavPacket(MAVLinkPacket packet) {
        byte[] buff = packet.encodePacket();
        try {
            sendBuffer(buff);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface MavLinkConnectionListener {
        public void onReceiveMessage(ReceiveMsg msg);
        public void onReceiveMessage(MAVLinkMessage msg);
        public void onConnect();
        public void onDisconnect();
        public void onComError();
        public void onReceiveMatchInfo(int cmd);
    }

}
