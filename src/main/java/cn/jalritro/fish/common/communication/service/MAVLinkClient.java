/*
 * Client side of MAVLinkService: binds to it from the given context, registers the MAVLink input
 * stream, and forwards MAVLink packets, fish packets, raw fish bytes and match strings to it. It
 * also runs a simulation mode, driven by SettingFragment.isRun, in which a SimulationRun thread
 * feeds values through SimulateUtil while the service tells the listener it is connected. Every
 * public call first goes through isInit, which starts a new bind and skips the call while the
 * service reference is still null.
 */
package cn.jalritro.fish.common.communication.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.fragment.SettingFragment;
import cn.jalritro.fish.common.util.SimulateUtil;

import com.MAVLink.Messages.MAVLinkPacket;

import org.britevel.core.MAVLink.MAVLinkStreams;

import xsc.cn.fishmsg.entity.send.SendMsg;

public class MAVLinkClient implements MAVLinkStreams.MAVLinkOutputStream {
    Context parent;

    public MAVLinkService service;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * this client; the simulation thread uses it to run the status setters there.
     */
    Handler handler = new Handler();

    private MAVLinkStreams.MavlinkInputStream listener;

    private SimulateUtil sUtil;

    public MAVLinkClient(Context parent, MAVLinkStreams.MavlinkInputStream listener) {
        this.parent = parent;
        this.listener = listener;
        sUtil = new SimulateUtil();
        init();
    }

    public void init() {
        Intent intent = new Intent(parent, MAVLinkService.class);
        parent.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            MAVLinkService.MAVLinkBinder msgBinder = (MAVLinkService.MAVLinkBinder) binder;
            service = msgBinder.getService();
            service.setMAVLinkInputStream(listener);
            Log.i("myLog100000", "成功了");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("myLog100000", "崩溃了");
        }
    };

    @Override
    public void sendMavPacket(MAVLinkPacket mavlinkPacket) {
        if (isInit()) {
            service.sendMavPacket(mavlinkPacket);
        }
    }

    /**
     * bindService is asynchronous, so the first calls after construction return false and drop
     * their work; service becomes non-null only in onServiceConnected.
     */
    private boolean isInit() {
        if (service == null) {
            init();
            return false;
        } else {
            return true;
        }
    }

    public void sendFishPacket(SendMsg msg) {
        if (isInit()) {
            service.sendFishPacket(msg);
        }
    }

    public void sendFishData(byte[] ss) {
        if (isInit()) {
            service.sendFishData(ss);
        }
    }

    public void sendMatchData(String msg) {
        if (isInit()) {
            service.sendMatchData(msg);
        }
    }

    @Override
    public boolean isConnected() {
        if (isInit()) {
            return service.isConnect;
        } else {
            return false;
        }
    }

    @Override
    public void queryConnectionState() {
        if (isInit()) {
            // During simulation the listener is told it is connected even when the service has no
            // live link.
            if (service.isConnect || (SettingFragment.isRun)) {
                service.onConnect();
            } else {
                service.onDisconnect();
            }
        }
    }

    @Override
    public void toggleConnectionState() {
        if (isInit()) {
            if (service.isConnect) {
                service.disconnect();
            } else {
                service.connect();
            }
        }
    }

    /**
     * Decides by SettingFragment.isRun. The service's handler runs on the main looper in order, so
     * a DISCONNECT posted by onDisconnect is delivered before the notifyConnected posted by onRun.
     * The listener must be the MyApplication instance, because its drone is taken by casting it.
     */
    @Override
    public void setModeRun(boolean modeRun) {
        if (isInit()) {
            if (service.isConnect) {
                service.onDisconnect();
            }
            if (SettingFragment.isRun) {
                // Stops a simulation thread already running, so only the new one feeds data.
                if (sr != null) {
                    sr.flag = false;
                }
                this.sr = new SimulationRun();
                sUtil.setDrone(((MyApplication) this.listener).drone);
                service.onRun();
                sr.start();
            } else {
                if (sr != null) {
                    sr.flag = false;
                }
                service.onDisRun();
            }
        }
    }

    SimulationRun sr;

    public class SimulationRun extends Thread {
        public boolean flag = true;

        /**
         * One pass takes at least 875 ms: a 500 ms sleep, one posted batch of battery, radio,
         * speed and GPS updates, then four setFishData calls spaced by three 125 ms sleeps on this
         * thread. Fish data is therefore produced four times for each status update. Clearing flag
         * ends the loop only at the top of the next pass.
         */
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sUtil.setHome();
                }
            });
            while (flag) {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sUtil.setBattery();
                        sUtil.setRadio();
                        sUtil.setSpeed();
                        sUtil.setGps();
                    }
                });
                try {
                    sUtil.setFishData();
                    sleep(125);
                    sUtil.setFishData();
                    sleep(125);
                    sUtil.setFishData();
                    sleep(125);
                    sUtil.setFishData();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
