/*
 * Calibrates three RC input channels (direction, gas and mode) and writes the result to the drone
 * as nine RC parameters. While the fragment is resumed, it listens to drone events: RC_IN moves
 * the ChannelViews and records the latest raw values, which complete uses as trims. A button press
 * checks the ranges of channels 1 and 2, stores the values it will send in mapWrite, resets
 * mapRead and writes each parameter. PARAMETER events then fill mapRead from the values the drone
 * reports back, and once the two maps are equal, a dialog shows the stored values and mapRead is
 * reset again. Stream rates are requested on resume and set back on pause and destroy.
 */
package cn.jalritro.fish.common.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.view.ChannelView;

import java.util.HashMap;

import org.britevel.core.MAVLink.MavLinkStreamRates;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;

public class TcFragment extends Fragment implements DroneInterfaces.OnDroneListener, View.OnClickListener {
    Drone drone;

    ChannelView directionChannel;
    ChannelView gasChannel;
    ChannelView modeChannel;
    /**
     * The last raw value seen on each channel, which becomes that channel's trim when the button
     * is pressed.
     */
    int lastDirection;
    int lastGas;
    int lastMode;
    /**
     * mapWrite holds the values last sent, and mapRead holds the values reported back. The dialog
     * appears only when every key's value matches.
     */
    HashMap<String, Integer> mapWrite = new HashMap<String, Integer>();
    HashMap<String, Integer> mapRead = new HashMap<String, Integer>();

    /**
     * Fills the nine keys with -1, so mapRead matches mapWrite only after each parameter has been
     * reported back with the value that was written.
     */
    public void initRead() {
        mapRead.clear();
        mapRead.put("RC1_MIN", -1);
        mapRead.put("RC1_MAX", -1);
        mapRead.put("RC1_TRIM", -1);
        mapRead.put("RC2_MIN", -1);
        mapRead.put("RC2_MAX", -1);
        mapRead.put("RC2_TRIM", -1);
        mapRead.put("RC3_MIN", -1);
        mapRead.put("RC3_MAX", -1);
        mapRead.put("RC3_TRIM", -1);
    }

    /**
     * Indexes 0, 1 and 2 map to RC1, RC2 and RC3, that is, direction, gas and mode. Each array
     * must have at least three entries.
     */
    public void initWrite(int[] mins, int[] maxs, int[] trims) {
        mapWrite.clear();
        mapWrite.put("RC1_MIN", mins[0]);
        mapWrite.put("RC1_MAX", maxs[0]);
        mapWrite.put("RC1_TRIM", trims[0]);
        mapWrite.put("RC2_MIN", mins[1]);
        mapWrite.put("RC2_MAX", maxs[1]);
        mapWrite.put("RC2_TRIM", trims[1]);
        mapWrite.put("RC3_MIN", mins[2]);
        mapWrite.put("RC3_MAX", maxs[2]);
        mapWrite.put("RC3_TRIM", trims[2]);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tc, container, false);
        directionChannel = (ChannelView) view.findViewById(R.id.direction_tc);
        gasChannel = (ChannelView) view.findViewById(R.id.gas_tc);
        modeChannel = (ChannelView) view.findViewById(R.id.mode_tc);

        final Button button = (Button) view.findViewById(R.id.button_tc);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v);
            }
        });
        // Prepares mapRead for parameter reports that arrive before the first calibration.
        initRead();
        return view;
    }


    public void click(View v) {
        if (drone.MavClient.isConnected()) {
            complete();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_connect, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        // drone is taken from the application before anything else runs, because the lifecycle
        // methods and click handlers dereference it.
        drone = ((MyApplication) ((Activity) context).getApplication()).drone;
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        drone.events.removeDroneListener(this);
        // The drone listener is removed here as well as in onPause, and the stream rates are set
        // back if the link is still up.
        if (drone.MavClient.isConnected())
            MavLinkStreamRates.setupStreamRates(drone.MavClient,
                    3, 2, 1, 0, 2, 1, 0, 0);
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (drone == null)
            return;
        drone.events.addDroneListener(this);
        // Data streams are requested only while connected. A connection made later gets no request
        // until the next resume.
        if (drone.MavClient.isConnected())
            MavLinkStreamRates.requestMavlinkDataStream(drone.MavClient, 3, 2);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (drone == null)
            return;
        drone.events.removeDroneListener(this);
        if (drone.MavClient.isConnected())
            MavLinkStreamRates.setupStreamRates(drone.MavClient,
                    3, 2, 1, 0, 2, 1, 0, 0);
    }

    /**
     * The trims are the stick positions at the moment of the press. Only channels 1 and 2 are
     * checked, with max strictly between 1800 and 2200, min strictly between 800 and 1200, and
     * trim from 1400 to 1600 inclusive. Channel 3 is written unchecked. The first failing check
     * picks the toast: for example, max 2000 and 1900 with mins 1000 and 1300 shows
     * imu_error_1_min.
     */
    private void complete() {
        int[] mins = {directionChannel.getMin(), gasChannel.getMin(), modeChannel.getMin()};
        int[] maxs = {directionChannel.getMax(), gasChannel.getMax(), modeChannel.getMax()};
        int[] trims = {lastDirection, lastGas, lastMode};

        if (maxs[0] > 1800 && maxs[0] < 2200) {
            if (maxs[1] > 1800 && maxs[1] < 2200) {
                if (mins[0] > 800 && mins[0] < 1200) {
                    if (mins[1] > 800 && mins[1] < 1200) {
                        if (trims[0] >= 1400 && trims[0] <= 1600) {
                            if (trims[1] >= 1400 && trims[1] <= 1600) {
                                // mapWrite is filled and mapRead is reset before any write, so
                                // every report after the writes is compared against this attempt.
                                initWrite(mins, maxs, trims);
                                initRead();
                                for (int i = 0; i < 3; i++) {
                                    drone.parameters.writeParameterTry("RC" + String.valueOf(i + 1) + "_MIN", mins[i]);
                                    drone.parameters.writeParameterTry("RC" + String.valueOf(i + 1) + "_MAX", maxs[i]);
                                    drone.parameters.writeParameterTry("RC" + String.valueOf(i + 1) + "_TRIM", trims[i]);
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.imu_error_1_mid, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.imu_error_0_mid, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.imu_error_1_min, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.imu_error_0_min, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.imu_error_1_max, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.imu_error_0_max, Toast.LENGTH_SHORT).show();
        }

    }

    private void alertDialog() {
        // The channel views are reset before the dialog opens.
        directionChannel.init();
        gasChannel.init();
        modeChannel.init();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.imu_success_title);
        View views = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tc, null);
        builder.setView(views);
        ((TextView) views.findViewById(R.id.tc_d_min)).setText(String.valueOf(mapRead.get("RC1_MIN")));
        ((TextView) views.findViewById(R.id.tc_d_mid)).setText(String.valueOf(mapRead.get("RC1_TRIM")));
        ((TextView) views.findViewById(R.id.tc_d_max)).setText(String.valueOf(mapRead.get("RC1_MAX")));

        ((TextView) views.findViewById(R.id.tc_g_min)).setText(String.valueOf(mapRead.get("RC2_MIN")));
        ((TextView) views.findViewById(R.id.tc_g_mid)).setText(String.valueOf(mapRead.get("RC2_TRIM")));
        ((TextView) views.findViewById(R.id.tc_g_max)).setText(String.valueOf(mapRead.get("RC2_MAX")));

        ((TextView) views.findViewById(R.id.tc_m_min)).setText(String.valueOf(mapRead.get("RC3_MIN")));
        ((TextView) views.findViewById(R.id.tc_m_mid)).setText(String.valueOf(mapRead.get("RC3_TRIM")));
        ((TextView) views.findViewById(R.id.tc_m_max)).setText(String.valueOf(mapRead.get("RC3_MAX")));
        builder.create().show();

        // Resets mapRead after its values are shown, so further reports of the same values do not
        // open the dialog again.
        initRead();
    }

    @Override
    public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
        switch (event) {
            case RC_IN:
                int direction = this.drone.RC.in[0];
                int gas = this.drone.RC.in[1];
                int mode = this.drone.RC.in[2];
                // A ChannelView is redrawn only when its raw value has changed since the last
                // event.
                if (direction != lastDirection) {
                    directionChannel.updateChannel(this.drone.RC.in[0]);
                    lastDirection = direction;
                }
                if (gas != lastGas) {
                    gasChannel.updateChannel(this.drone.RC.in[1]);
                    lastGas = gas;
                }

                if (mode != lastMode) {
                    modeChannel.updateChannel(this.drone.RC.in[2]);
                    lastMode = mode;
                }
                break;

            case PARAMETER:
                try {
                    // Only the nine RC keys are recorded. The reported value is truncated to an
                    // int before comparison, and any exception during the update or the dialog is
                    // discarded.
                    if (mapRead.containsKey(this.drone.parameters.notifyParamer.name)) {
                        mapRead.put(this.drone.parameters.notifyParamer.name, (int) this.drone.parameters.notifyParamer.value);
                    }
                    if (mapWrite.equals(mapRead)) {
                        alertDialog();
                    }
                } catch (Exception e2) {
                }

                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Does the same connection check as click before running the calibration.
        if (drone.MavClient.isConnected()) {
            complete();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_connect, Toast.LENGTH_SHORT).show();
        }
    }
}
