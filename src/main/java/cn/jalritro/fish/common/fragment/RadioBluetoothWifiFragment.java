/*
 * Runs a pairing exchange. A button press sends "match=1" through MAVFishClient, and a background
 * thread waits for a result that arrives through updateMatchV. The thread ends by sending a
 * message to handler, which sets the status text on the main thread and hides the progress layout.
 * Results are received only while the fragment is resumed, and onPause cancels a running attempt
 * and sends "match=2".
 */
package cn.jalritro.fish.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;

import java.util.Date;

public class RadioBluetoothWifiFragment extends Fragment implements MyApplication.BWMatchImpl {
    TextView textViewMatching = null;
    RelativeLayout relativeLayout = null;
    ProgressBar progressBar = null;
    Thread thread = null;
    MyApplication myApp = null;
    /**
     * Set true in onResume and false in onPause.
     */
    public static boolean isMatchWIFIRadio = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

static final int BEGION=3;static final int TIP_SUCCESS=5;
    static final int TIP_FAIL_1=1;
    static final int TIP_FAIL_2=2;
    /**
     * Bound to the main looper, so messages from the pairing thread can touch the views; every
     * code except BEGION hides the progress layout.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIP_FAIL_1:
                    textViewMatching.setText(R.string.matching_cancel);
                    relativeLayout.setVisibility(View.GONE);
                    break;
                case TIP_FAIL_2:
                    textViewMatching.setText(R.string.matching_fail);
                    relativeLayout.setVisibility(View.GONE);
                    break;
                case TIP_SUCCESS:
                    textViewMatching.setText(R.string.matching_success);
                    relativeLayout.setVisibility(View.GONE);
                    break;
                case BEGION:
                    relativeLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_radio_bluetooth_wifi, container, false);
        relativeLayout = (RelativeLayout) v.findViewById(R.id.layout_progress_bar);
        relativeLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        Button matchingButton = (Button) v.findViewById(R.id.button_matching);
        // myApp is set here, before onResume and onPause use it.
        myApp = (MyApplication) getActivity().getApplicationContext();
        matchingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!myApp.drone.MavClient.isConnected()) {
                    Toast.makeText(getActivity(), R.string.toast_no_connect, Toast.LENGTH_LONG).show();

                } else {
                    relativeLayout.setVisibility(View.VISIBLE);
                    /**
                     * Send the pairing request and wait up to 30 s for the result.
                     */
                    flag=true;
                    matchVal=-1;
                    thread = new Thread() {
                        public void run() {
                            try {
                                long timeBefore = 0;
                                // The body runs once, as i goes from 1 to 0.
                                for (int i = 1; i > 0; i--) {
                                    timeBefore = new Date().getTime();
                                    myApp.MAVFishClient.sendMatchData("match=1");
                                    // An interrupt from onPause during this sleep lands in the
                                    // empty catch, so the thread ends without posting any message.
                                    sleep(2000);
                                    // Checks in a loop without pausing until matchVal is 3 or 0,
                                    // flag is cleared, or 30 s have passed since "match=1" was
                                    // sent. The 2 s sleep counts toward that limit, so with no
                                    // reply the attempt ends about 30 s after the press.
                                    while (flag) {
                                        if (matchVal == 3 ||matchVal==0) {
                                            handler.sendEmptyMessage(TIP_SUCCESS);
                                            return;
                                        }
                                        if (timeBefore + 30 * 1000 < new Date().getTime()) {
                                            break;
                                        }
                                    }
                                }
                                // Reached on timeout and also when onPause clears flag, so both
                                // cases show the fail text and send "match=2".
                                handler.sendEmptyMessage(TIP_FAIL_2);
                                myApp.MAVFishClient.sendMatchData("match=2");
                            } catch (Exception e) {

                            }
                        }
                    };
                    // As a daemon, the thread does not keep the process alive.
                    thread.setDaemon(true);
                    thread.start();
                }
            }
        });
        textViewMatching = (TextView) v.findViewById(R.id.text_matching);
        textViewMatching.setText("");


        return v;
    }

    @Override
    public void onResume() {

        super.onResume();
        myApp.setBwMatch(this);
        isMatchWIFIRadio = true;
    }

    @Override
    public void onPause() {

        super.onPause();
        myApp.setBwMatch(null);
        // The interrupt only affects the thread while it sleeps; once it is polling, clearing flag
        // is what stops it.
        if (thread != null) {
            if (thread.isAlive()) {
                thread.interrupt();
            }
        }
        flag=false;
        isMatchWIFIRadio = false;
        // Sent on every pause, whether or not a pairing attempt was running.
        myApp.MAVFishClient.sendMatchData("match=2");

    }
    /**
     * matchVal is written by updateMatchV and read by the pairing thread, and flag is written on
     * the UI thread; both are volatile, so the thread sees each change.
     */
    public volatile int matchVal=-1;public volatile boolean flag=true;

    @Override
    public void updateMatchV(int v) {
        // Receives values while registered through setBwMatch; the pairing thread treats 3 or 0 as
        // success.
        Log.i("mylog","val="+v);
        matchVal=v;
    }
}
