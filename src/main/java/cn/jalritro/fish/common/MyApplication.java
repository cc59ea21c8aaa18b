/*
 * Application object that builds a MAVLink drone on a MAVLinkClient and a fish drone whose output
 * stream is either a UDP FishMsgClient or a BLE stream tunnelled through that same MAVLink client,
 * picked by AllTool's connect type. Incoming link events and messages arrive through the two
 * input-stream interfaces and are passed to the matching message handler or drone event bus. Two
 * daemon threads share state with the main thread: a draw loop that waits on the application's
 * monitor until notifyFish wakes it, and ConnectManager, which binds or unbinds 4G from link state
 * and polls a CheckInterface through a main-looper Handler and the shared isSuccess field.
 * onCreate must run first, since it creates the drones, clients and handlers the other methods
 * use.
 */
package cn.jalritro.fish.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.communication.WifiUtils;
import cn.jalritro.fish.common.communication.serverfish.FishMsgClient;
import cn.jalritro.fish.common.communication.service.MAVLinkClient;
import cn.jalritro.fish.common.helper.ImportExportHelper;
import cn.jalritro.fish.common.helper.PointerInfoDatabaseHelper;
import cn.jalritro.fish.common.helper.SoundPoolHelper;
import cn.jalritro.fish.common.manager.FileManager;
import cn.jalritro.fish.common.util.CrashHandler;
import cn.jalritro.fish.common.util.Prefs;
import cn.jalritro.fish.map.MapEntity;
import cn.jalritro.fish.map.content.MapAplication;
import cn.jalritro.fish.tool.AllTool;

import com.MAVLink.Messages.MAVLinkMessage;
import com.clj.fastble.BleManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Date;
import java.util.Locale;

import org.britevel.core.MAVLink.MAVLinkStreams;
import org.britevel.core.MAVLink.MavLinkMsgHandler;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.drone.FishDroneInterfaces;
import xsc.cn.fishcore.handle.FishMsgHandler;
import xsc.cn.fishcore.handle.FishMsgStreams;
import xsc.cn.fishmsg.entity.rev.ReceiveMsg;
import xsc.cn.fishmsg.entity.send.SendMsg;

/**
 * Passes itself as both arguments to MAVLinkClient and FishMsgClient, and as the Runnable for the
 * draw thread.
 */
public class MyApplication extends MapAplication implements MAVLinkStreams.MavlinkInputStream, FishMsgStreams.FishMsgInputStream, Runnable {
    public Drone drone;
    public ImportExportHelper ieHelper;
    public PointerInfoDatabaseHelper dbHelper;
    public SoundPoolHelper soundPool;
    public FileManager fileManger = null;
    /**
     * Shared singleton; its connect type is read in onCreate and again in initGuide.
     */
    AllTool allTool = AllTool.getIntance();
    /**
     * Set by initLocale; when false, setMapUser always picks the Google map.
     */
    public boolean isChina = true;
    /**
     * Kept so a shot listener registered later gets the latest screenshot at once; replaced
     * bitmaps are recycled here.
     */
    private Bitmap bitMap = null;
    private OnShotMapListener shotListener = null;
    public MAVLinkClient MAVFishClient = null;
    private OnDrawListener drawListener = null;
    private boolean drawFlag = true;
    public FishDrone fishDrone = null;
    FishMsgHandler fishMsgHandler = null;
    private MavLinkMsgHandler mavLinkMsgHandler;
    private CheckInterface checkInterface = null;
    /**
     * Result slot for the last check posted to handler; ConnectManager resets it to false before
     * polling and reads it after each sleep.
     */
    boolean isSuccess = false;

    public interface OnShotMapListener {
        void setShotMapDrable(Bitmap bitmap);
    }

    /**
     * Stops any running auto mission before sending the boat to the target. The altitude argument
     * carries the go-to dialog's choices, as AutoInfo packs them, or -1.
     */
    public void gotoAutoApp(double lat, double lon, int alt) {
        // The stop is skipped when the client or its service is absent, but the goto is still
        // sent.
        if (null != MAVFishClient && null != MAVFishClient.service)
            MAVFishClient.service.stopAuto();
        drone.home.gotoHere(lat, lon, alt);
        gotoLatLng = new MapEntity.CustomLatLng(lat, lon);
    }

    public interface OnDrawListener {
        void updateDrawFish();
    }

    /**
     * A non-null listener gets the stored bitmap immediately if one exists; null just detaches.
     */
    public void setShotListener(OnShotMapListener l) {
        this.shotListener = l;
        if (null != shotListener && null != bitMap) {
            shotListener.setShotMapDrable(bitMap);
        }
    }

    /**
     * Only the first call starts the daemon draw thread; later calls swap the listener, and a null
     * listener leaves the thread running but skipping updates.
     */
    public void setOnDrawListener(OnDrawListener drawListener) {
        this.drawListener = drawListener;
        if (null == dataThread) {
            dataThread = new Thread(this);
            dataThread.setDaemon(true);
            dataThread.start();
        }
    }

    public void setBitMap(Bitmap bitMap) {
        // The old bitmap is recycled before the reference is dropped, so callers must not keep
        // using a bitmap they passed in earlier.
        if (null != this.bitMap && !this.bitMap.isRecycled()) {
            this.bitMap.recycle();
            this.bitMap = null;
        }
        this.bitMap = bitMap;
        if (null != this.shotListener) {
            shotListener.setShotMapDrable(bitMap);
        }
    }

    private void initLocale() {
        Locale locale = getResources().getConfiguration().locale;
        // Locale.CHINA and Locale.CHINESE share the language code "zh", so any Chinese variant
        // sets isChina.
        if (locale.getLanguage().equals(Locale.CHINA.getLanguage()) || locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            isChina = true;
        } else {
            isChina = false;
        }
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Re-applies the current configuration together with the display metrics.
        res.updateConfiguration(getResources().getConfiguration(), dm);
    }

    /**
     * drone and mavLinkMsgHandler are built before super.onCreate; the connect type is read only
     * after allTool.init.
     */
    public void onCreate() {
        PreferenceManager.getDefaultSharedPreferences(this);
        initLocale();
        fileManger = new FileManager(this);
        wifiUtils = WifiUtils.getInstance().init(this);
        ieHelper = new ImportExportHelper(this);
        dbHelper = new PointerInfoDatabaseHelper(this);
        soundPool = new SoundPoolHelper().init(this);
        MAVFishClient = new MAVLinkClient(this, this);
        DroneInterfaces.Clock clock = new DroneInterfaces.Clock() {
            @Override
            public long elapsedRealtime() {
                // Returns wall-clock epoch milliseconds from Date rather than time since boot.
                return new Date().getTime();
            }
        };

        DroneInterfaces.Handler droneHandler = new DroneInterfaces.Handler() {
            // Created during onCreate on the main thread, so delayed runnables run on the main
            // looper.
            private Handler handler = new Handler();

            @Override
            public void removeCallbacks(Runnable r) {
                handler.removeCallbacks(r);
            }

            @Override
            public void postDelayed(Runnable r, long delay) {
                handler.postDelayed(r, delay);
            }
        };
        drone = new Drone(MAVFishClient, clock, droneHandler, new Prefs(this));
        mavLinkMsgHandler = new MavLinkMsgHandler(drone);
        super.onCreate();
        CrashHandler.getInstance();
        allTool.init(this);
        AllTool.ConnectType type = allTool.getConnectType();
        if (type == AllTool.ConnectType.UDP) {
            // UDP starts the network checker; BLE instead initialises BleManager with a 1000 ms
            // operate timeout and a 5000 ms connect timeout.
            startwificheck();
        } else {
            BleManager.getInstance().init(this);
            BleManager.getInstance().enableLog(true).setOperateTimeout(1000).setConnectOverTime(5000);
            Log.i("mylog", "");
        }
        // Built for either type so initGuide can later switch the fish drone to UDP.
        udpFishClient = new FishMsgClient(this, this);
        // Over BLE, fish packets are tunnelled through the MAVLink client
        bleFishClient = new FishMsgStreams.FishMsgOutputStream() {
            @Override
            public void sendMavPacket(SendMsg msg) {
                MAVFishClient.sendFishPacket(msg);
            }

            @Override
            public void sendMsg(byte[] data) {
                MAVFishClient.sendFishData(data);
            }

            // The close, query and toggle calls do nothing and isConnected returns true, so while
            // this stream is bound, ConnectManager's check of fishDrone.MavClient always passes.
            @Override
            public void closeConnection() {

            }

            @Override
            public void queryConnectionState() {

            }

            @Override
            public void toggleConnectionState() {

            }

            @Override
            public boolean isConnected() {
                return true;
            }
        };
        // Initial binding only; initGuide can reassign fishDrone.MavClient later.
        if (type == AllTool.ConnectType.UDP) {
            fishDrone = new FishDrone(udpFishClient);
        } else {
            fishDrone = new FishDrone(bleFishClient);
        }
        fishMsgHandler = new FishMsgHandler(fishDrone);
    }

    FishMsgStreams.FishMsgOutputStream udpFishClient = null;
    FishMsgStreams.FishMsgOutputStream bleFishClient = null;
    /**
     * Bound to the main looper so CheckInterface methods run on the UI thread while ConnectManager
     * sleeps.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CheckPermission:
                    // A checkInterface cleared after the worker's null test passes the check, so
                    // the worker goes on to its own null test.
                    isSuccess = null == checkInterface || checkInterface.checkPermission();
                    break;
                case CheckWifiName:
                    isSuccess = null == checkInterface || checkInterface.checkWifiName();
                    break;
            }
        }
    };

    /**
     * Message codes for handler's what field.
     */
    static final int CheckPermission = 1;
    static final int CheckWifiName = 2;


    /**
     * Re-binds the fish drone to the stream matching the current connect type. Over UDP it starts
     * the checker thread unless it runs already.
     */
    public void initGuide() {
        AllTool.ConnectType type = allTool.getConnectType();
        if (type == AllTool.ConnectType.UDP) {
            // Swaps the stream in place, so fishMsgHandler, which holds fishDrone, keeps working
            // unchanged.
            fishDrone.MavClient = udpFishClient;
            startwificheck();
        } else {
            fishDrone.MavClient = bleFishClient;
        }
    }

    ConnectManager connectManager = null;

    private void startwificheck() {
        // At most one ConnectManager is created; once started, later calls do nothing.
        if (null == connectManager) {
            connectManager = new ConnectManager();
            connectManager.setDaemon(true);
            connectManager.start();
        }
    }

    public void setMapUser() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Integer.parseInt throws NumberFormatException if the stored value is not numeric.
        int user = Integer.parseInt(prefs.getString("pref_map_user", "1"));

        // Example: Chinese locale with "2" stored gives XSCMAP, while a non-Chinese locale gives
        // GOOGLEMAP whatever is stored.
        if (!isChina) {
            mapUser = MapUser.GOOGLEMAP;
        } else if (user == 0) {
            mapUser = MapUser.GOOGLEMAP;
        } else if (user == 1) {
            mapUser = MapUser.AMAP;
        } else {
            mapUser = MapUser.XSCMAP;
        }
        // If Google is picked but Play services report unavailable, a toast is shown and AMAP is
        // used instead.
        if (!isGooglePlayServiceAvailable(this) && mapUser.equals(MapUser.GOOGLEMAP)) {
            Toast.makeText(this, R.string.google_tip, Toast.LENGTH_LONG).show();
            mapUser = MapUser.AMAP;
        }
    }

    public MapEntity.CustomLatLng gotoLatLng = null;
    WifiUtils wifiUtils = null;

    public void notifyFish() {
        // Only wakes the draw thread when a listener is set; it is the only code in this class
        // that waits on this monitor.
        if (null != drawListener) {
            synchronized (this) {
                notify();
            }
        }
    }

    /**
     * Draw loop: parks while the MAVLink link is down. Otherwise it calls updateDrawFish back to
     * back with no delay. The wait locks on the application, so a swapped listener still wakes it.
     */
    @Override
    public void run() {
        while (drawFlag) {
            // Checked once per pass, so after a wake-up one update runs even if the link is still
            // down before the next check; an interrupt is logged and also falls through to an
            // update.
            if (!drone.MavClient.isConnected()) {
                synchronized (this) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (null != drawListener) {
                drawListener.updateDrawFish();
            }
        }
    }

    /**
     * Loop condition for ConnectManager.
     */
    public boolean flag = true;
    Thread dataThread = null;

    public class ConnectManager extends Thread {
        public void run() {
            while (flag) {
                try {
                    // In fish mode 4G is bound only while both links are up; otherwise it is
                    // unbound and each link still reporting connected gets toggleConnectionState.
                    if (allTool.isFish()) {
                        if (drone.MavClient.isConnected() && fishDrone.MavClient.isConnected()) {
                            wifiUtils.bindToNetworkWith4G();
                        } else {
                            wifiUtils.unBindToNetworkWith4G();
                            if (drone.MavClient.isConnected()) {
                                drone.MavClient.toggleConnectionState();
                            }
                            if (fishDrone.MavClient.isConnected()) {
                                fishDrone.MavClient.toggleConnectionState();
                            }
                        }
                    } else {
                        // Outside fish mode only the MAVLink link decides the binding.
                        if (drone.MavClient.isConnected()) {
                            wifiUtils.bindToNetworkWith4G();
                        } else {
                            wifiUtils.unBindToNetworkWith4G();
                        }
                    }
                    // 500 ms between rounds; with no CheckInterface set, the round ends here.
                    Thread.sleep(500);
                    if (null == checkInterface) {
                        continue;
                    }
                    isSuccess = false;
                    // Each failed permission attempt costs 3 s (1 s wait, then 2 s more) and
                    // repeats with no limit; only success or an exception leaves this loop.
                    while (!isSuccess) {
                        handler.sendEmptyMessage(CheckPermission);
                        Thread.sleep(1000);
                        if (isSuccess) {
                            break;
                        }
                        Thread.sleep(2000);
                    }
                    // The Wi-Fi name check is made once per round; a failure adds 2 s but is not
                    // retried, and the bind decision then needs both links whatever the fish mode.
                    handler.sendEmptyMessage(CheckWifiName);
                    Thread.sleep(1000);
                    if (!isSuccess) {
                        Thread.sleep(2000);
                    }
                    if (drone.MavClient.isConnected() && fishDrone.MavClient.isConnected()) {
                        wifiUtils.bindToNetworkWith4G();
                    } else {
                        wifiUtils.unBindToNetworkWith4G();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public static boolean isGooglePlayServiceAvailable(Context context) {
        GoogleApiAvailability availability = null;
        int resultCode = 0;
        // An exception from Play services is taken as available; otherwise only SUCCESS counts.
        try {
            availability = GoogleApiAvailability.getInstance();
            resultCode = availability.isGooglePlayServicesAvailable(context);
        } catch (Exception e) {
            return true;
        }
        return resultCode == ConnectionResult.SUCCESS;
    }

    @Override
    public void notifyConnectError() {
        // MAVLink-side connection events go to drone.events, fish-side ones to fishDrone.events.
        drone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.CONNECT_ERROR);
    }

    @Override
    public void notifyReceivedFishData(Object msg) {
        // Objects that are not ReceiveMsg are dropped without notice.
        if (msg instanceof ReceiveMsg) {
            fishMsgHandler.receiveData((ReceiveMsg) msg);
        }
    }

    public BWMatchImpl bwMatch = null;

    public void setBwMatch(BWMatchImpl bwMatch) {
        this.bwMatch = bwMatch;
    }

    @Override
    public void notifyReceiveMatchData(int data) {
        // Exceptions thrown by the match listener are swallowed.
        try {
            if (null != bwMatch) {
                bwMatch.updateMatchV(data);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void notifyReceivedData(MAVLinkMessage msg) {
        mavLinkMsgHandler.receiveData(msg);
    }

    @Override
    public void notifyConnected() {
        drone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.CONNECTED);
    }

    @Override
    public void notifyDisconnected() {
        drone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.DISCONNECTED);
    }

    @Override
    public void fishNotifyConnected() {
        fishDrone.events.notifyDroneEvent(FishDroneInterfaces.FishDroneEventsType.CONNECTED);
    }

    @Override
    public void fishNotifyDisconnected() {
        fishDrone.events.notifyDroneEvent(FishDroneInterfaces.FishDroneEventsType.DISCONNECTED);
    }

    @Override
    public void fishNotifyReceivedData(ReceiveMsg receiveMsg) {
        fishMsgHandler.receiveData(receiveMsg);
    }

    @Override
    public void fishNotifyConnectError() {
        fishDrone.events.notifyDroneEvent(FishDroneInterfaces.FishDroneEventsType.CONNECT_ERROR);
    }

    @Override
    public void fishNotifySign(int sign) {
        // Passes the sign value on to the fish message handler.
        fishMsgHandler.setSign(sign);
    }

    public interface BWMatchImpl {
        void updateMatchV(int data);
    }


    /**
     * A non-null value makes ConnectManager run the check sequence each round; null disables it
     * from the next round, and a pending handler message then counts as a pass.
     */
    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }
}
