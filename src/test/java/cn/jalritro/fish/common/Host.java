package cn.jalritro.fish.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cn.jalritro.fish.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part of running the app under Robolectric, as a phone does it: the user grants the
 * permissions, the location service is on, and an activity that the app starts is started.
 */
public class Host {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantAndLocate() {
        // Robolectric refuses permissions that have not been granted, so the app's checks would
        // fail without these.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The phone's Wi-Fi joined to the network of the given name. */
    public static void wifi(String ssid) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // WifiInfo has no public constructor; the shadow makes one.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * The boat's Bluetooth device paired with the phone; connecting to it shows the service the
     * boat offers (6E400000, with its boat, sonar and match characteristics).
     */
    public static void pairBoat(String address) {
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // getRemoteDevice takes an upper-case colon-separated address and throws
        // IllegalArgumentException on any other form.
        BluetoothDevice boat = adapter.getRemoteDevice(address);
        shadowOf(boat).setName("JALRITRO boat");
        // Replaces the bonded set, so this boat is the only paired device.
        shadowOf(adapter).setBondedDevices(Collections.singleton(boat));
        String nus = "-B5A3-F393-E0A9-E50E24DCCA9E";
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("6E400000" + nus),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Characteristics 6E400001 to 6E400003 share the service's suffix. Each can be written
        // without response and notifies.
        for (int i = 1; i <= 3; i++) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("6E40000" + i + nus),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        // Added when a GATT connection is made, so service discovery on that connection finds it.
        shadowOf(boat).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(service));
    }

    /** The Bluetooth device list that the main screen's connect bar opens, or null. */
    public static DialogFragment deviceList(FragmentActivity main) {
        // The dialog is a child of the connect bar's fragment, found by the tag it was shown with.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentById(R.id.connect_device_)
                .getChildFragmentManager().findFragmentByTag("Device selection dialog");
    }

    /** Lets real time pass, running the main looper, until the condition holds (or fails). */
    public static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // An already true condition returns at once. Each round sleeps 20 ms of real time so other
        // threads can work, then advances the looper 20 ms, keeping looper time with the clock.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
            idle(20);
        }
    }

    public static void idle(long millis) {
        // Runs the tasks due within the span and moves the looper's clock forward by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the given time pass frame by frame, drawing the window as the screen would. */
    public static void frames(Activity activity, long millis) {
        View window = activity.getWindow().getDecorView();
        // The window must already have a size; createBitmap throws on a width or height of 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 16 ms steps, about 60 frames a second: 500 ms gives 32 draws. The bitmap is thrown away;
        // the draws are what run the views' drawing.
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            window.draw(canvas);
        }
    }

    public static <T extends Activity> T launch(Class<T> activity) {
        // setup runs create, start, post-create, resume and makes the activity visible.
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Starts the activity that the given one asked for, or returns null if it asked for none. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        // Taking the intent consumes it: a second call returns the next one, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The intent is passed on, so the new activity sees its extras.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
