package cn.jalritro.fish.common;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.jalritro.fish.common.communication.WifiUtils;
import cn.jalritro.fish.tool.AllTool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The app under Robolectric, which takes this class in place of MyApplication. It does the host's
 * part that Robolectric leaves out: each test's application starts as in a new process, without
 * the last one's settings singleton, and ends with the test as its process would, its Wi-Fi
 * checker stopped, its links closed, its network unbound and its services' threads ended; binding
 * one of the app's own services creates it once and hands its binder to the connection on the main
 * looper, and starting one (startService or startForegroundService, from any of the app's
 * contexts: see Starter) creates it once and runs its start command there, as Android does.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {
    private final Map<ComponentName, IBinder> binders = new HashMap<>();
    private final Map<ComponentName, Service> services = new HashMap<>();
    private int startId;

    @Override
    public void onCreate() {
        // A new AllTool before super.onCreate, so no settings carry over from the last test. The
        // static and the field point to the same instance.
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
        // Every ConnectManager in the JVM, an earlier test's included. Each one is joined for up
        // to 5 s, and one still alive after that is left running.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ConnectManager) {
                t.interrupt();
                try {
                    t.join(5000);
                } catch (InterruptedException e) {
                    // Keeps the interrupt status. Any later join in this loop then throws at once.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Null when the service was never bound.
        if (MAVFishClient.service != null) {
            MAVFishClient.service.disconnect();
        }
        udpFishClient.closeConnection();
        // the next process starts with its network unbound
        WifiUtils.getInstance().isBing4G = false;
        // Each service created during the test gets onDestroy. The maps are not cleared, but each
        // test has a new application.
        for (Service service : services.values()) {
            service.onDestroy();
        }
    }

    @Override
    public boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        final ComponentName name = intent.getComponent();
        // One binder per component: a later bind gets the same binder without calling onBind
        // again.
        IBinder binder = binders.get(name);
        if (binder == null) {
            binder = service(intent).onBind(intent);
            binders.put(name, binder);
        }
        final IBinder bound = binder;
        // Posted rather than called, so onServiceConnected comes after bindService returns, and
        // only when the main looper runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(name, bound);
            }
        });
        // Always true. The intent must name a component: Class.forName throws for a class that
        // cannot be found.
        return true;
    }

    /** The app's service that the intent names, created once. */
    @SuppressWarnings("unchecked")
    private Service service(Intent intent) {
        Service service = services.get(intent.getComponent());
        if (service == null) {
            try {
                // create runs onCreate only; the start command is run separately by Starter.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                        .create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            services.put(intent.getComponent(), service);
        }
        return service;
    }

    /**
     * Robolectric's context only records a started service; this one also has the application
     * create and start it (startForegroundService goes through startService). It is named in
     * robolectric.properties.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class Starter extends ShadowContextImpl {
        @Override
        @Implementation
        protected ComponentName startService(final Intent intent) {
            final TestMyApplication app = (TestMyApplication) RuntimeEnvironment.getApplication();
            // Posted, so the service is created and started only when the main looper runs, after
            // startService returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // startId counts up from 1 across every start. If a bind has already created
                    // the service, that instance is used.
                    app.service(intent).onStartCommand(intent, 0, ++app.startId);
                }
            });
            // super still records the intent, so the started service can be queried as before.
            return super.startService(intent);
        }
    }
}
