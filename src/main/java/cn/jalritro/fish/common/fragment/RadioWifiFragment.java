/*
 * Pushes the connected network's SSID, BSSID and a fixed password to a device through an ESPTouch
 * task, and reports progress back to the screen. A button click checks the current Wi-Fi
 * connection and then starts a daemon worker thread. That thread builds the byte arrays, runs the
 * task for one result, and posts message codes to a main-looper Handler, which sets the status
 * text and shows or hides the progress overlay. The static isMatchWIFIRadio flag is true only
 * between onResume and onPause. onPause interrupts both the worker thread and the task, so a run
 * is stopped when the screen leaves the foreground.
 */
package cn.jalritro.fish.common.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.communication.WifiUtils;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;

import java.util.List;

/**
 * Fragment that sends the station's SSID, BSSID and a fixed password to a device over ESPTouch,
 * and only once the phone is already joined to a network whose SSID contains "JALRITRO".
 */
public class RadioWifiFragment extends Fragment {
    /**
     * Assigned at the end of onCreateView, after the click listener is set; the listener only
     * reads it when tapped, by which time the assignment has run.
     */
    WifiUtils wifiUtils  = null;
    TextView textViewMatching = null;
    RelativeLayout relativeLayout = null;
    ProgressBar progressBar = null;
    /**
     * Worker thread and ESPTouch task of the latest pairing run; each click replaces them, and
     * onPause interrupts whichever is still set.
     */
    Thread thread = null;
    EsptouchTask task = null;
    /**
     * Password bytes sent with every pairing run; this is a static string, not user input.
     */
    static String password_str = "12345678";
    /**
     * Reads true while this fragment is resumed: it is set in onResume and cleared in onPause.
     */
    public static boolean isMatchWIFIRadio = false;
    /**
     * Message codes for the handler below: BEGION shows the progress overlay, and the other codes
     * set a status text and hide it.
     */
    static final int TIP_FAIL_1 = 1;
    static final int TIP_FAIL_2 = 2;
    static final int BEGION = 3;
    static final int TIP_SUCCESS = 5;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio_wifi, container, false);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.layout_progress_bar);
        // The progress overlay starts hidden and appears only when the handler receives BEGION.
        relativeLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        Button buttonMatching = (Button) view.findViewById(R.id.button_matching);
        buttonMatching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connection info is read on the UI thread at click time and captured as final for
                // the worker thread.
                final WifiInfo wifiInfo = wifiUtils.getConnectionInfo();
                // Pairing starts only when the current SSID contains JALRITRO; otherwise the user
                // is told to join that network and no thread is started.
                if (wifiInfo == null || !wifiInfo.getSSID().contains("JALRITRO")) {
                    textViewMatching.setText(R.string.connect_jalritro_wifi);
                    return;
                }

                thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            byte[] ssid_t = ByteUtil.getBytesByString(wifiInfo.getSSID());
                            // Sized for the unquoted case: a 10-byte "\"JALRITRO_01\"" becomes 8
                            // bytes; when there are no quotes the array is replaced by ssid_t as a
                            // whole.
                            byte[] ssid = new byte[ssid_t.length - 2];
                            // Strip the surrounding quotes from the SSID if present
                            if (ssid_t[0] == '"' && ssid_t[ssid_t.length - 1] == '"') {
                                // Drops the first and last byte: a 13-byte "JALRITRO_01" including
                                // its quotes becomes the 11 bytes JALRITRO_01.
                                System.arraycopy(ssid_t, 1, ssid, 0, (ssid_t.length - 2));
                            } else {
                                // An unquoted name is sent byte for byte, and the preallocated
                                // array is discarded.
                                ssid = ssid_t;
                            }

                            // The BSSID text is parsed into raw bytes for the task.
                            byte[] bssid = TouchNetUtil.parseBssid2bytes(wifiInfo.getBSSID());
                            byte[] password = ByteUtil.getBytesByString(password_str);

                            // Posted through the handler because this code runs off the UI thread;
                            // the overlay is shown before the blocking call below.
                            handler.sendEmptyMessage(BEGION);
                            task = new EsptouchTask(ssid, bssid, password, getActivity());
                            // Packets are sent as broadcast rather than multicast.
                            task.setPackageBroadcast(true);
                            // The listener is left empty, so results are read only from the list
                            // returned below.
                            task.setEsptouchListener(new IEsptouchListener() {
                                @Override
                                public void onEsptouchResultAdded(IEsptouchResult result) {
                                }
                            });

                            // Blocks this worker thread until the task returns; the argument asks
                            // for a single result, and only the first entry is examined.
                            List<IEsptouchResult> resultList = task.executeForResults(1);
                            IEsptouchResult firstResult = resultList.get(0);

                            // A cancelled run and a run that finished without success both post
                            // TIP_FAIL_1, so the user sees the cancel text in either case.
                            if (firstResult.isCancelled()) {
                                handler.sendEmptyMessage(TIP_FAIL_1);
                                return;
                            }
                            if (firstResult.isSuc()) {
                                handler.sendEmptyMessage(TIP_SUCCESS);
                                return;
                            }
                            handler.sendEmptyMessage(TIP_FAIL_1);
                        } catch (Exception e) {

                        }
                    }

                };
                // Marked as a daemon so a pending pairing run does not keep the process alive.
                thread.setDaemon(true);
                thread.start();

            }
        });


        textViewMatching = (TextView) view.findViewById(R.id.text_matching);
        textViewMatching.setText("");
        // Permissions are requested as soon as the view exists, before any pairing click.
        checkPermission();

        wifiUtils = WifiUtils.getInstance();
        return view;
    }


    /**
     * Requests fine location and external storage together, with request code 11, only when the
     * GPS provider is enabled and at least one of the two is denied. With GPS off, nothing is
     * requested.
     */
    public void checkPermission(){
        LocationManager alm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        if ( alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ||
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            {
                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},11);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isMatchWIFIRadio = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pairing run that is still in progress when the fragment is paused.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        if (task != null) {
            task.interrupt();
        }
        isMatchWIFIRadio = false;
    }


    /**
     * Bound to the main looper, so messages from the worker thread update views on the UI thread.
     * The success, cancel and fail codes each set their own string and hide the overlay.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIP_SUCCESS:
                    textViewMatching.setText(R.string.matching_success);
                    relativeLayout.setVisibility(View.GONE);
                    break;
                case TIP_FAIL_1:
                    textViewMatching.setText(R.string.matching_cancel);
                    relativeLayout.setVisibility(View.GONE);
                    break;
                case TIP_FAIL_2:
                    textViewMatching.setText(R.string.matching_fail);
                    relativeLayout.setVisibility(View.GONE);
                    break;
                case BEGION:
                    relativeLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };


}
