/*
 * Foreground Android service whose background loop sends an RC override for the application's
 * drone every 1.5 seconds when certain conditions hold. The MAVLink client must be connected,
 * AllTool must report auto mode, neither the hand nor test flag may be set, and RC input channel 0
 * or 1 must be away from Constant.MID_VALUE. The override sends rcValues, whose first two entries
 * are the mid value and whose other six stay 0. onCreate starts the loop and, on API 26 and later,
 * creates a notification channel and calls startForeground; onDestroy clears flag so the loop ends
 * after its current sleep.
 */
package cn.jalritro.fish.common.communication.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.entity.Constant;
import cn.jalritro.fish.tool.AllTool;

import org.britevel.core.MAVLink.MavLinkRC;
import org.britevel.core.drone.Drone;

public class AutoCheckService extends Service implements Runnable {
    public static final String CHANNEL_ID_STRING = "nyd001";
    public static boolean ISTest = false;//正在测试
    public static boolean ISHand = false;//手动模式
    public Drone drone = null;
    /**
     * Each instance's own, so onDestroy stops only that instance's thread.
     */
    public boolean flag = true;
    private int[] rcValues = new int[8];
    Handler handler = new Handler();
    AllTool allTool = AllTool.getIntance();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // drone is set before the thread starts, since run dereferences it on every pass that gets
        // past the flag checks.
        drone = ((MyApplication) getApplication()).drone;
        rcValues[0] = Constant.MID_VALUE;
        rcValues[1] = Constant.MID_VALUE;
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_STRING, "Fishing Robot", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        flag = false;
        super.onDestroy();
    }

    @Override
    public void run() {
        while (flag) {
            try {
                Thread.sleep(1500);
            } catch (Exception e) {
            }
            if (!ISHand && !ISTest) {
                // Example: with in[0] at the mid value and in[1] off it, the condition holds and
                // the override is sent again on every 1.5 s pass until both inputs read the mid
                // value.
                if (drone.MavClient.isConnected() && allTool.isAuto() && (drone.RC.in[0] != Constant.MID_VALUE || drone.RC.in[1] != Constant.MID_VALUE)) {
                    MavLinkRC.sendRcOverrideMsg(drone, rcValues);
                }
            }
        }
    }
}
