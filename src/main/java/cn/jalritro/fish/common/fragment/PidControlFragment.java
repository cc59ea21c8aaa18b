/*
 * Reads and writes five named drone parameters shown in text fields. Each button first checks the
 * link and the isBusy flag on the UI thread, then hands the slow parameter calls to a single
 * background worker. Results and toasts come back through uiRun. setBusy disables both buttons
 * while a task runs and enables them again from the task's finally block.
 */
package cn.jalritro.fish.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.britevel.core.drone.Drone;

public class PidControlFragment extends Fragment {
    public Drone drone = null;

    private EditText speed2thrP;
    private EditText speed2thrI;
    private EditText steer2srvP;
    private EditText steer2srvI;
    private EditText navl1Period;
    private Button pidBtnReadAll;
    private Button pidBtnWriteAll;

    /**
     * A single thread, so a read and a write never run at once and tasks run in the order they
     * were submitted.
     */
    private final ExecutorService paramExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set true before a task is submitted and false in its finally block; a click while it is true
     * only shows a toast.
     */
    private boolean isBusy = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pid_control, container, false);

        steer2srvP = root.findViewById(R.id.pidAtcStrRatP);
        steer2srvI = root.findViewById(R.id.pidAtcStrRatI);
        speed2thrP = root.findViewById(R.id.pidAtcSpeedP);
        speed2thrI = root.findViewById(R.id.pidAtcSpeedI);
        navl1Period = root.findViewById(R.id.pidCtrlPeriod);

        pidBtnReadAll = root.findViewById(R.id.pidBtnReadAll);
        pidBtnWriteAll = root.findViewById(R.id.pidBtnWriteAll);

        pidBtnReadAll.setOnClickListener(v -> readAllParam());
        pidBtnWriteAll.setOnClickListener(v -> writeAllParam());

        return root;
    }

    /**
     * Reads all PID parameters from the vehicle and shows them.
     */
    private void readAllParam() {
        if (!drone.MavClient.isConnected()) {
            showToast(R.string.toast_no_connect);
            return;
        }
        if (isBusy) {
            showToast(R.string.pid_tip_task_running);
            return;
        }
        setBusy(true);

        // Any exception from the five reads skips the field update, so the fields keep their old
        // text and only the failure toast shows.
        paramExecutor.submit(() -> {
            try {
                double speedP = drone.parameters.getParameterTry("SPEED2THR_P");
                double speedI = drone.parameters.getParameterTry("SPEED2THR_I");
                double steerP = drone.parameters.getParameterTry("STEER2SRV_P");
                double steerI = drone.parameters.getParameterTry("STEER2SRV_I");
                double period = drone.parameters.getParameterTry("NAVL1_PERIOD");

                uiRun(() -> {
                    // Values are shown with two decimals, so finer precision is rounded off in the
                    // fields; always with a point, which writeAllParam's parse reads back.
                    speed2thrP.setText(String.format(Locale.US, "%.2f", speedP));
                    speed2thrI.setText(String.format(Locale.US, "%.2f", speedI));
                    steer2srvP.setText(String.format(Locale.US, "%.2f", steerP));
                    steer2srvI.setText(String.format(Locale.US, "%.2f", steerI));
                    navl1Period.setText(String.format(Locale.US, "%.2f", period));
                    showToast(R.string.pid_tip_read_success);
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                uiRun(() -> showToast(R.string.pid_tip_read_fail));
            } finally {
                // Runs after success or failure alike, so isBusy is cleared whichever way the task
                // ends.
                setBusy(false);
            }
        });
    }

    /**
     * Writes all PID parameters entered in the fields to the vehicle.
     */
    private void writeAllParam() {
        if (!drone.MavClient.isConnected()) {
            showToast(R.string.toast_no_connect);
            return;
        }
        if (isBusy) {
            showToast(R.string.pid_tip_task_running);
            return;
        }

        // read the inputs on the UI thread before handing off to the worker
        String s2taP = speed2thrP.getText().toString();
        String s2taI = speed2thrI.getText().toString();
        String s2sP  = steer2srvP.getText().toString();
        String s2sI  = steer2srvI.getText().toString();
        String nlP   = navl1Period.getText().toString();

        setBusy(true);

        // Parsing happens inline between writes, so a bad entry stops the task part way. For
        // example, if the NAVL1_PERIOD field is empty, the first four values are already written
        // when the input-error toast appears.
        paramExecutor.submit(() -> {
            try {
                // Each write is called on its own line before the results are combined, so all
                // five are attempted even when an earlier one returns false.
                boolean s2taOk = drone.parameters.writeParameterTry("SPEED2THR_P", Double.parseDouble(s2taP));
                boolean s2tiOk = drone.parameters.writeParameterTry("SPEED2THR_I", Double.parseDouble(s2taI));
                boolean s2sPOk = drone.parameters.writeParameterTry("STEER2SRV_P", Double.parseDouble(s2sP));
                boolean s2sIOk = drone.parameters.writeParameterTry("STEER2SRV_I", Double.parseDouble(s2sI));
                boolean nlOk   = drone.parameters.writeParameterTry("NAVL1_PERIOD", Double.parseDouble(nlP));

                boolean allOk = s2taOk && s2tiOk && s2sPOk && s2sIOk && nlOk;

                uiRun(() -> {
                    if (allOk) {
                        showToast(R.string.pid_tip_write_success);
                    } else {
                        showToast(R.string.pid_tip_write_part_fail);
                    }
                });
            } catch (NumberFormatException ne) {
                uiRun(() -> showToast(R.string.pid_tip_input_number_error));
            } catch (Exception e) {
                e.printStackTrace();
                uiRun(() -> showToast(R.string.pid_tip_write_fail));
            } finally {
                setBusy(false);
            }
        });
    }

    /**
     * May be called from the worker; the flag changes at once, and the button state follows on the
     * UI thread.
     */
    private void setBusy(boolean busy) {
        isBusy = busy;
        uiRun(() -> {
            pidBtnReadAll.setEnabled(!busy);
            pidBtnWriteAll.setEnabled(!busy);
        });
    }

    // runs the given action on the UI thread while the fragment is attached
    private void uiRun(Runnable r) {
        // Once the fragment is no longer added, the action is dropped, so late results from the
        // worker show nothing.
        if (!isAdded()) return;
        requireActivity().runOnUiThread(r);
    }

    /**
     * Goes through uiRun, so the worker can call it directly.
     */
    private void showToast(int resId) {
        uiRun(() -> Toast.makeText(requireContext(), resId, Toast.LENGTH_SHORT).show());
    }


    /**
     * The drone is taken from the application before the base onAttach runs; the context must be
     * an Activity whose application is MyApplication.
     */
    @Override
    public void onAttach(Context context) {
        drone = ((MyApplication) ((Activity) context).getApplication()).drone;
        super.onAttach(context);
    }

    /**
     * shutdownNow tries to interrupt a running task and discards queued ones; the executor accepts
     * no tasks after this.
     */
    @Override
    public void onDestroy() {
        // stop the parameter worker
        paramExecutor.shutdownNow();
        super.onDestroy();

    }

    /**
     * No listeners are registered here, since work starts only from the buttons.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
