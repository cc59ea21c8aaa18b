/*
 * Runs as a daemon thread that loops while the vehicle link is connected, until the
 * "software_version" parameter matches the chosen boat mode. It then requests any missing
 * parameters; in automatic mode it also writes three fixed settings. Finally it posts the cruise
 * throttle to the handler once and ends. Version mismatches and exceptions both add to errorNum,
 * and a warning toast appears only after repeated failures.
 */
package cn.jalritro.fish.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jalritro.fish.R;

import org.britevel.core.drone.Drone;

public class ParamInitUtil extends Thread {
    Context context;
    Handler handler;
    Drone drone;
    /**
     * Counts failures from both the catch in run and setTip; it is reset when run starts and
     * whenever a toast is posted.
     */
    int errorNum = 0;
    /**
     * Version value that marks automatic firmware; it is compared with exact double equality.
     */
    static double autoVersion = 2.0;
    /**
     * Message.what code the handler receives, with the cruise throttle value as obj.
     */
    public static int InitParam=1;
    /**
     * setTip shows a toast only when errorNum goes above this, so on the fourth count since the
     * last reset.
     */
    static int totalNum = 3;
    boolean isAuto = true;
    int Boat_Type;

    public ParamInitUtil(Drone drone, Handler handler, Context context, boolean isAuto, int boat_type) {
        this.drone = drone;
        this.handler = handler;
        this.context = context;
        this.isAuto = isAuto;
        this.Boat_Type = boat_type;
        // As a daemon, an unfinished poll does not keep the JVM running.
        setDaemon(true);
    }

    @Override
    public void run() {
        errorNum = 0;
        while (drone.MavClient.isConnected()) {

            try {

                // While the version is absent, the loop calls getParameterTry and goes straight
                // back around without sleeping; only automatic mode shows a warning here.
                if (drone.parameters.getParamter("software_version") == null) {
                    if (isAuto) {
                        setTip(context.getString(R.string.tip_error_halfboat));
                    }
                    drone.parameters.getParameterTry("software_version");
                    continue;
                }
                // Automatic mode needs the version to equal autoVersion exactly, and manual mode
                // needs any other value; each mismatch warns and retries after one second.
                if (drone.parameters.getParamter("software_version").value != autoVersion && isAuto) {
                    setTip(context.getString(R.string.tip_error_halfboat));
                    Thread.sleep(1000);
                    continue;
                }

                if (drone.parameters.getParamter("software_version").value == autoVersion && !isAuto) {
                    setTip(context.getString(R.string.tip_error_autoboat));
                    Thread.sleep(1000);
                    continue;
                }

                if (drone.parameters.getParamter("CRUISE_THROTTLE") == null) {
                    drone.parameters.getParameterTry("CRUISE_THROTTLE");
                }
                if (isAuto) {
                    if (drone.parameters.getParamter("BAIT_SETTING") == null) {
                        drone.parameters.getParameterTry("BAIT_SETTING");
                    }
                    if (drone.parameters.getParamter("BOAT_TYPE") == null) {
                        drone.parameters.getParameterTry("BOAT_TYPE");
                    }
                    if (drone.parameters.getParamter("STEER_REVERSE") == null) {
                        drone.parameters.getParameterTry("STEER_REVERSE");
                    }
                    // These three writes run on every pass that gets this far, and only in
                    // automatic mode.
                    drone.parameters.writeParameterTry("RC10_TYPE"
                            , 1.0);
                    drone.parameters.writeParameterTry("RC9_TYPE"
                            , 1.0);
                    drone.parameters.writeParameterTry("WP_RADIUS"
                            , 2.0);
                    // Checks max, min, reverse and type for RC channels 5 through 9, which is 20
                    // parameters in all.
                    for (int i = 5; i <= 9; i++) {
                        if (drone.parameters.getParamter("RC" + i + "_MAX") == null) {
                            drone.parameters.getParameterTry("RC" + i + "_MAX");
                        }
                        if (drone.parameters.getParamter("RC" + i + "_MIN") == null) {
                            drone.parameters.getParameterTry("RC" + i + "_MIN");
                        }
                        if (drone.parameters.getParamter("RC" + i + "_REV") == null) {
                            drone.parameters.getParameterTry("RC" + i + "_REV");
                        }
                        if (drone.parameters.getParamter("RC" + i + "_TYPE") == null) {
                            drone.parameters.getParameterTry("RC" + i + "_TYPE");
                        }
                    }
                }
            } catch (Exception e) {
                // An exception also counts toward errorNum and restarts the loop at once.
                errorNum++;
                continue;
            }
            // Any exception here, such as the throttle parameter still being absent, is swallowed,
            // and the thread ends without sending a message.
            try {
                Message msg=handler.obtainMessage();
                msg.what=InitParam;
                msg.obj=drone.parameters.getParamter("CRUISE_THROTTLE").value;
                msg.sendToTarget();
            } catch (Exception e) {
            }

            // One pass that gets this far ends the thread; if the link drops first, run returns
            // without sending anything.
            return;
        }

    }

    private void setTip(final String tip) {
        errorNum++;
        if (errorNum > totalNum) {
            // Posting through the handler runs the toast on the handler's thread rather than on
            // this worker thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, tip, Toast.LENGTH_LONG)
                            .show();
                }
            });
            errorNum = 0;
        }
    }
}
