package cn.jalritro.fish.common;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.jalritro.fish.tool.AllTool;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The app under Robolectric, which takes this class in place of MyApplication. It does the host's
 * part that Robolectric leaves out: each test's application starts as in a new process, without
 * the last one's settings singleton, and ends with the test as its process would, its Wi-Fi
 * checker stopped and its links closed; binding one of the app's own services creates it once and
 * hands its binder to the connection on the main looper, as Android does.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {
    private final Map<ComponentName, IBinder> binders = new HashMap<>();

    @Override
    public void onCreate() {
        AllTool.allTool = allTool = new AllTool();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        flag = false;
        if (MAVFishClient.service != null) {
            MAVFishClient.service.disconnect();
        }
        fishclient1.closeConnection();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        final ComponentName name = intent.getComponent();
        IBinder binder = binders.get(name);
        if (binder == null) {
            try {
                Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()), intent)
                        .create().get();
                binder = service.onBind(intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            binders.put(name, binder);
        }
        final IBinder bound = binder;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(name, bound);
            }
        });
        return true;
    }
}
