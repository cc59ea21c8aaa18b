package cn.jalritro.fish;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import cn.jalritro.fish.common.Host;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.activity.ContentActivity;
import cn.jalritro.fish.common.activity.FlashActivity;
import cn.jalritro.fish.tool.AllTool;

import java.io.File;
import java.io.FileOutputStream;

import org.britevel.core.drone.Drone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Device;

/**
 * The README's start: the app as a phone runs it, with Robolectric as the phone. It runs the
 * device stand-in on loopback, grants what a user grants, reports the boat's Wi-Fi and its paired
 * Bluetooth device, launches the launcher and lets the app's own flow run: the guide (with the
 * connect method -Dconnect=0|1|2, else its own choice), the main screen, the link to the boat.
 * Each screen reached goes to target/screens/, with a line of what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String BOAT_ADDRESS = "00:11:22:33:44:55";
    private Device device;
    private int screens = 0;

    @Test
    public void start() throws Exception {
        device = new Device("127.0.0.1", "127.0.0.1", 0, 22.5966, 113.9901);
        device.start();
        // Must follow device.start(), as the port is read back only once the device has bound it.
        System.setProperty("standin.device.port", String.valueOf(device.getPort()));
        Host.grantAndLocate();
        // The quotes are part of the name, as WifiInfo.getSSID reports a named network.
        Host.wifi("\"JALRITRO-boat\"");
        Host.pairBoat(BOAT_ADDRESS);

        Activity flash = Host.launch(FlashActivity.class);
        screen(flash.getWindow().getDecorView(), "the launcher's splash");
        // Advances the main looper by FLASH_TIME, so the splash's own delay runs out and it asks
        // for the next screen.
        Host.idle(FlashActivity.FLASH_TIME);
        Activity guide = Host.next(flash);
        String connect = System.getProperty("connect");
        // -Dconnect is a spinner position; text that is not a number throws NumberFormatException.
        // It is set before the guide's click so the click stores it.
        if (connect != null && !connect.isEmpty()) {
            ((Spinner) guide.findViewById(R.id.spinner_connect_method)).setSelection(Integer.parseInt(connect));
        }
        screen(guide.getWindow().getDecorView(), "the guide on a first start, its choices: "
                + ((Spinner) guide.findViewById(R.id.spinner_boattype)).getSelectedItem() + ", "
                + ((Spinner) guide.findViewById(R.id.spinner_connect_method)).getSelectedItem());
        // The guide stores its choices on this click. The boat's version below is set from them
        // before the main screen is started.
        guide.findViewById(R.id.guide_button).performClick();

        // the stand-in boat is of the type chosen in the guide (its firmware version tells)
        device.boat.params.put("software_version", AllTool.getIntance().isAuto() ? 2f : 1f);
        ContentActivity main = (ContentActivity) Host.next(guide);
        Drone drone = ((MyApplication) main.getApplication()).drone;
        // 500 ms of frames, so the map and panels lay out and draw before the shot.
        Host.frames(main, 500);
        screen(main.getWindow().getDecorView(), "the main screen: toolbar with its status bar, the map, the panels; no link yet");
        AllTool.ConnectType type = AllTool.getIntance().getConnectType();
        // Only UDP links without a chosen device; the other types go through the device list.
        if (type != AllTool.ConnectType.UDP) {
            // No device chosen yet: the link fails and the device list opens; the user picks the boat.
            main.findViewById(R.id.connect_device).performClick();
            Host.waitFor("device list", () -> Host.deviceList(main) != null, 20000);
            Dialog list = Host.deviceList(main).getDialog();
            screen(list.getWindow().getDecorView(), "the Bluetooth device list with the paired boat");
            ListView devices = list.findViewById(R.id.paired_devices);
            // Row 0 is the boat, since pairBoat bonds exactly one device.
            devices.performItemClick(devices.getChildAt(0), 0, 0);
        }
        // A non-zero latitude and a positive voltage mean telemetry has arrived, not only the
        // link.
        Host.waitFor("the link to the boat", () -> drone.MavClient.isConnected()
                && drone.GPS.getPosition().getLat() != 0 && drone.battery.getBattVolt() > 0, 40000);
        Host.frames(main, 2000);
        screen(main.getWindow().getDecorView(), String.format("connected over %s: battery %.1f V, boat at %.5f, %.5f on the map",
                type, drone.battery.getBattVolt(), drone.GPS.getPosition().getLat(), drone.GPS.getPosition().getLng()));
    }

    private void screen(View window, String what) throws Exception {
        DisplayMetrics dm = window.getResources().getDisplayMetrics();
        // A window not yet laid out reports 0, so the display size is used instead.
        int w = window.getWidth() > 0 ? window.getWidth() : dm.widthPixels;
        int h = window.getHeight() > 0 ? window.getHeight() : dm.heightPixels;
        window.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Numbered from 1 in the order taken; files from an earlier run are overwritten.
        File file = new File("target/screens/" + (++screens) + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START " + file + ": " + what);
    }

    @After
    public void stop() {
        // Runs after a failed test too, so the device does not outlive it.
        device.stop();
    }
}
