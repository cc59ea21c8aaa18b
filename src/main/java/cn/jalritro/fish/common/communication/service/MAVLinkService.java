/*
 * Android bound service that owns the active MAVLink connection, chooses its transport from
 * AllTool's connect type, and relays connection events, MAVLink messages, fish data and match info
 * to one registered input stream. Connection callbacks are wrapped in Messages on a main-looper
 * Handler, so the stream is called on the main thread and isConnect changes only there. It also
 * keeps at most one BoatAutoManager, started on ThreadManager. onRun and onDisRun let a simulation
 * announce connection changes without a real link. setMAVLinkInputStream must be called before the
 * first event is handled.
 */
package cn.jalritro.fish.common.communication.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.communication.connection.BluetoothConnection;
import cn.jalritro.fish.common.communication.connection.BluetoothUDPConnection;
import cn.jalritro.fish.common.communication.connection.MAVLinkConnection;
import cn.jalritro.fish.common.communication.connection.UDPConnection;
import cn.jalritro.fish.common.manager.BoatAutoManager;
import cn.jalritro.fish.common.manager.ThreadManager;
import cn.jalritro.fish.tool.AllTool;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;

import org.britevel.core.MAVLink.MAVLinkStreams;
import org.britevel.core.drone.Drone;

import xsc.cn.fishmsg.entity.rev.ReceiveMsg;
import xsc.cn.fishmsg.entity.send.SendMsg;

public class MAVLinkService extends Service implements MAVLinkConnection.MavLinkConnectionListener {

    /**
     * Set true on CONNECTED and false on DISCONNECT inside handleMessage; onRun, onDisRun and
     * connect errors leave it as it is, so it follows only the real link.
     */
    public boolean isConnect = false;

    MAVLinkStreams.MavlinkInputStream inputStream;

    private MAVLinkConnection mavConnection;

    @Override
    public IBinder onBind(Intent intent) {
        return new MAVLinkBinder();
    }

    AllTool allTool = AllTool.getIntance();

    public class MAVLinkBinder extends Binder {
        public MAVLinkService getService() {
            return MAVLinkService.this;
        }
    }

    @Override
    public void onReceiveMessage(MAVLinkMessage msg) {
        Message message = handler.obtainMessage();
        message.what = DATAREV;
        message.obj = msg;
        message.sendToTarget();
    }

    @Override
    public void onReceiveMessage(ReceiveMsg msg) {
        Message message = handler.obtainMessage();
        message.what = FISHDATAREV;
        message.obj = msg;
        message.sendToTarget();
    }

    /**
     * The int is boxed into an Integer in obj and unboxed again in the handler's MATCHDATAREV
     * case.
     */
    @Override
    public void onReceiveMatchInfo(int matchInfo) {
        Message message = handler.obtainMessage();
        message.what = MATCHDATAREV;
        message.obj = matchInfo;
        message.sendToTarget();
    }

    @Override
    public void onDisconnect() {
        handler.sendEmptyMessage(DISCONNECT);
    }

    public void sendMavPacket(MAVLinkPacket mavlinkPacket) {
        if (mavConnection != null) {
            mavConnection.sendMavPacket(mavlinkPacket);
        }
    }

    /**
     * Fish packets, raw fish bytes and match data go out only over a BluetoothUDPConnection; with
     * Bluetooth or plain UDP they are dropped without notice.
     */
    public void sendFishPacket(SendMsg msg) {
        if (mavConnection != null) {
            if (mavConnection instanceof BluetoothUDPConnection) {
                byte[] bytes = msg.getBytes();
                ((BluetoothUDPConnection) mavConnection).sendFishBuffer(bytes);
            }
        }
    }

    public void sendFishData(byte[] bytes) {
        if (mavConnection != null) {
            if (mavConnection instanceof BluetoothUDPConnection) {
                ((BluetoothUDPConnection) mavConnection).sendFishBuffer(bytes);
            }
        }
    }

    public void sendMatchData(String data) {
        if (mavConnection != null) {
            if (mavConnection instanceof BluetoothUDPConnection) {
                // String.getBytes uses the platform default charset, which is UTF-8 on Android.
                byte[] bytes = data.getBytes();
                ((BluetoothUDPConnection) mavConnection).sendMatchBuffer(bytes);
            }
        }
    }

    public void disconnect() {
        if (mavConnection != null) {
            try {
                mavConnection.closeConnection();
            } catch (Exception e) {
            }
        }
    }

    /**
     * An existing connection is closed first, with any exception ignored; if its thread is still
     * alive afterwards, the method returns and keeps it instead of making a new one.
     */
    public void connect() {
        if (mavConnection != null) {
            try {
                mavConnection.closeConnection();
            } catch (Exception e) {
            }
            if (mavConnection.isAlive()) {
                return;
            }
        }

        // Bluetooth and UDP map to their own connection classes; any other connect type falls back
        // to BluetoothUDPConnection, the only kind this service sends fish and match data over.
        if (allTool.getConnectType() == AllTool.ConnectType.Bluetooth) {
            Toast.makeText(this, R.string.title_connect, Toast.LENGTH_LONG).show();
            mavConnection = new BluetoothConnection(this);
        } else if (allTool.getConnectType() == AllTool.ConnectType.UDP) {
            mavConnection = new UDPConnection(this);
        } else {
            Toast.makeText(this, R.string.title_connect, Toast.LENGTH_LONG).show();
            mavConnection = new BluetoothUDPConnection(this);
        }
        mavConnection.start();
    }

    @Override
    public void onConnect() {
        handler.sendEmptyMessage(CONNECTED);
    }

    @Override
    public void onComError() {
        handler.sendEmptyMessage(CONNECTERROR);
    }

    static final int DISCONNECT = 2;

    static final int DATAREV = 4;

    static final int CONNECTED = 1;

    static final int CONNECTERROR = 3;

    static final int FISHDATAREV = 5;

    static final int MATCHDATAREV = 6;

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // DATAREV carries a MAVLinkMessage, FISHDATAREV a ReceiveMsg passed on as a plain
            // object, and MATCHDATAREV a boxed int.
            switch (msg.what) {
                case CONNECTED:
                    isConnect = true;

                    inputStream.notifyConnected();
                    break;
                case DISCONNECT:
                    isConnect = false;

                    inputStream.notifyDisconnected();
                    break;
                case CONNECTERROR: {

                    inputStream.notifyConnectError();
                    break;
                }
                case DATAREV:
                    inputStream.notifyReceivedData((MAVLinkMessage) msg.obj);
                    break;
                case FISHDATAREV:
                    inputStream.notifyReceivedFishData(msg.obj);
                    break;
                case MATCHDATAREV:
                    inputStream.notifyReceiveMatchData((Integer) msg.obj);
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posted through the same handler, so these notifications stay in order with the link events
     * already queued.
     */
    public void onRun() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                inputStream.notifyConnected();
            }
        });
    }

    public void onDisRun() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                inputStream.notifyDisconnected();
            }
        });
    }

    public BoatAutoManager boatAutoManager = null;

    private ThreadManager threadManager = ThreadManager.getInstance();

    /**
     * Closes any running manager before creating the next, so at most one is held; wpIndex is
     * passed through to it unchanged.
     */
    public void startAuto(Drone drone, int wpIndex) {
        if (boatAutoManager != null) {
            boatAutoManager.close();
        }
        boatAutoManager = new BoatAutoManager(drone, wpIndex);
        threadManager.start(boatAutoManager);
    }

    /**
     * Nulls the reference after close, so a later stopAuto does nothing and startAuto has nothing
     * old to close.
     */
    public void stopAuto() {
        if (boatAutoManager != null) {
            boatAutoManager.close();
            boatAutoManager = null;
        }
    }

    public void setMAVLinkInputStream(MAVLinkStreams.MavlinkInputStream listener) {
        this.inputStream = listener;
    }
}
