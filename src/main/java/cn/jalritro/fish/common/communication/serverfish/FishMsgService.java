/*
 * Android bound service that owns one fish message connection and relays its events to a single
 * registered input stream. Connection callbacks may arrive on the connection's own thread, so each
 * one is turned into a Message on a Handler tied to the main looper. handleMessage then updates
 * isConnect and calls the input stream on the main thread. Clients get the instance through
 * MsgBinder, must call setInputStream before events arrive, and then drive it with connect,
 * disconnect and the send methods.
 */
package cn.jalritro.fish.common.communication.serverfish;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import cn.jalritro.fish.common.communication.connectionfish.FishMsgConnection;
import cn.jalritro.fish.common.communication.connectionfish.FishUDPConnection;

import xsc.cn.fishcore.handle.FishMsgStreams;
import xsc.cn.fishmsg.entity.rev.ReceiveMsg;
import xsc.cn.fishmsg.entity.send.SendMsg;

public class FishMsgService extends Service implements FishMsgConnection.FishMsgConnectionListener {

    /**
     * Written only inside handleMessage on the main thread: true after CONNECTED, false after
     * DISCONNECT; a connect error leaves it unchanged.
     */
    public boolean isConnect = false;

    private FishMsgConnection msgConnection;

    FishMsgStreams.FishMsgInputStream inputStream;

    @Override
    public IBinder onBind(Intent intent) {
        return new MsgBinder();
    }

    public class MsgBinder extends Binder{
        public FishMsgService getService() {
            return FishMsgService.this;
        }
    }

    public void setInputStream(FishMsgStreams.FishMsgInputStream inputStream){
        this.inputStream = inputStream;
    }

    public void disconnect() {
        if (msgConnection != null) {
            msgConnection.closeConnection();
        }
    }

    /**
     * Keeps an existing connection thread if it is still alive; otherwise replaces it with a new
     * FishUDPConnection and starts it. The state flag changes only once that connection reports
     * back through onConnect or onDisconnect.
     */
    public void connect(){
        if (msgConnection != null) {
            if (msgConnection.isAlive()) {
                return;
            }
        }

        msgConnection = new FishUDPConnection(this);
        msgConnection.start();
    }

    /**
     * Sends are dropped silently while no connection has been created yet.
     */
    public void sendMavPacket(SendMsg msg) {
        if (msgConnection != null) {
            msgConnection.sendMavPacket(msg);
        }
    }

    public void sendMsg(byte[] bytes) {
        if (msgConnection != null) {
            msgConnection.sendMsg(bytes);
        }
    }

    @Override
    public void onDisconnect() {
        handler.sendEmptyMessage(DISCONNECT);
    }

    @Override
    public void onComError() {
        handler.sendEmptyMessage(CONNECTERROR);
    }

    @Override
    public void onConnect() {
        handler.sendEmptyMessage(CONNECTED);
    }

    /**
     * The signal value travels in arg1, so no object is attached; obtainMessage reuses pooled
     * messages.
     */
    @Override
    public void onSign(int sign) {
        Message message = handler.obtainMessage();
        message.what = SIGN;
        message.arg1 = sign;
        message.sendToTarget();
    }

    /**
     * Message codes for the handler; each listener callback posts one and handleMessage switches
     * on it.
     */
    static final int SIGN = 5;

    static final int DATAREV = 4;

    static final int DISCONNECT = 2;

    static final int CONNECTED = 1;

    static final int CONNECTERROR = 3;

    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECTED:
                    isConnect = true;

                    inputStream.fishNotifyConnected();
                    break;
                case DISCONNECT:
                    isConnect = false;

                    inputStream.fishNotifyDisconnected();
                    break;
                case CONNECTERROR: {

                    inputStream.fishNotifyConnectError();
                    break;
                }
                case DATAREV:
                    inputStream.fishNotifyReceivedData((ReceiveMsg) msg.obj);
                    break;
                case SIGN:
                    inputStream.fishNotifySign(msg.arg1);
                default:
                    break;
            }
        }
    };

    @Override
    public void onReceiveMessage(ReceiveMsg msg) {
        Message message = handler.obtainMessage();
        message.what = DATAREV;
        message.obj = msg;
        message.sendToTarget();
    }
}
