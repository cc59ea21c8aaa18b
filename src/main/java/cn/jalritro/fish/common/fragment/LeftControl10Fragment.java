/*
 * Slide-out side panel that lets the user drive RC channels 5 and 6 with two switches and channel
 * 7 with a three-way radio group, and mirrors the drone's reported RC outputs back onto those
 * controls. User actions go through checkChange, which reads a channel's MIN or MAX parameter and
 * sends it with drone.RC.doCommand, stamping lastTime under a lock. RC_OUT events arrive only
 * between onStart and onStop. They resync the controls only once more than TimeOUT milliseconds
 * have passed since that stamp, so a fresh command is not overwritten by an older output reading.
 * The handle image opens and closes the panel with short slide animations, and hideThis and
 * showThis let a host hide the handle entirely.
 */
package cn.jalritro.fish.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.entity.Constant;
import cn.jalritro.fish.common.entity.ShowHideImpl;
import cn.jalritro.fish.common.view.HandShackView;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.parameters.Parameter;

/**
 * 左侧浮动控制栏
 */
public class LeftControl10Fragment extends Fragment implements ShowHideImpl, DroneInterfaces.OnDroneListener, View.OnClickListener {

    /**
     * Quiet period in milliseconds after a command from this panel, during which RC_OUT events
     * leave the controls alone.
     */
    static int TimeOUT = 2000;
    /**
     * Time of the last command sent from this panel. It starts at -1, so the first RC_OUT event
     * always passes the quiet-period check.
     */
    long lastTime = -1;

    Drone drone = null;

    Switch switch1 = null;
    Switch switch2 = null;
    RadioGroup hopperGroup = null;

    HandShackView shackView = null;
    LinearLayout layout = null;
    LinearLayout parentLayout = null;
    ImageView leftImageView = null;

    /**
     * True while the panel is open. It is flipped as soon as an animation starts, not when it
     * ends.
     */
    boolean isDevelop = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Drone comes from the application object, so this panel and shackView act on the same
        // instance.
        drone = ((MyApplication) getActivity().getApplicationContext()).drone;
        View v = inflater.inflate(R.layout.fragment_left_10, container, false);

        layout = (LinearLayout) v.findViewById(R.id.left_child_layout_10);
        parentLayout = (LinearLayout) v.findViewById(R.id.left_parent_layout_10);
        leftImageView = (ImageView) v.findViewById(R.id.left_image_button_10);

        // The panel starts closed, and develop() makes it visible again before sliding it in.
        layout.setVisibility(View.GONE);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDevelop) {
                    parentLayout.startAnimation(disDevelop());
                    isDevelop = false;
                } else {
                    parentLayout.startAnimation(develop());
                    isDevelop = true;
                }
            }
        });

        switch1 = (Switch) v.findViewById(R.id.left_switch1);
        switch2 = (Switch) v.findViewById(R.id.left_switch2);

        // These are click listeners, not check-change listeners, because setChecked during RC_OUT
        // syncing does not fire onClick, so syncing sends no command.
        switch1.setOnClickListener(this);
        switch2.setOnClickListener(this);

        hopperGroup = (RadioGroup) v.findViewById(R.id.hopper_radiogroup);
        hopperGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                // Left sends RC7_MIN and right sends RC7_MAX. Close sends Constant.MID_VALUE
                // without reading any parameter. RadioGroup.check() in midRadioChange also reaches
                // this listener, so a sync that changes the selection sends the matching command
                // and restarts the quiet period.
                if (checkedId == R.id.left_hopper_radio) {

                    checkChange(7, false);

                } else if (checkedId == R.id.right_hopper_radio) {

                    checkChange(7, true);

                } else if (checkedId == R.id.hopper_close_radio) {
                    drone.RC.doCommand(7.0F, Constant.MID_VALUE);
                }

            }
        });

        shackView = (HandShackView) v.findViewById(R.id.hand_shack_view_10);
        shackView.initWithDrone(drone);
        return v;
    }

    /**
     * Sends the RC<index>_MAX value to the channel when isA is true, or RC<index>_MIN otherwise,
     * and does nothing while the link is down. The -1 that getParam returns for a missing
     * parameter is passed on to doCommand unchanged.
     */
    public void checkChange(int index, boolean isA) {


        if (drone.MavClient.isConnected()) {
            int max = getParam("RC" + index + "_MAX");
            int min = getParam("RC" + index + "_MIN");

            // lastTime is only written and read under this lock, which it shares with
            // onDroneEvent.
            synchronized (this) {
                lastTime = System.currentTimeMillis();
                if (isA) {
                    drone.RC.doCommand(index, max);
                } else {
                    drone.RC.doCommand(index, min);
                }
            }
        }
    }

    /**
     * Returns the parameter as an int, or -1 when it is absent or its text is not a plain integer.
     * For example, "1500" gives 1500, while "1500.0" fails parseInt and gives -1.
     */
    public int getParam(String key) {
        Parameter param = drone.parameters.getParamter(key);
        if (param == null)
            return -1;
        else {
            int value = -1;
            try {
                value = Integer.parseInt(drone.parameters.getParamter(key).getValue().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return value;
        }
    }


    /**
     * True only when the parameter exists and parses to exactly 1. An absent parameter, any other
     * number or unparsable text all give false.
     */
    public boolean getParamIsRight(String key) {
        Parameter param = drone.parameters.getParamter(key);
        if (param == null)
            return false;
        else {
            try {
                return (1 == Integer.parseInt(drone.parameters.getParamter(key).getValue().toString()));
            } catch (
                    Exception ignore) {
            }
            return false;
        }

    }

    /**
     * index counts controls from 0, so 0 reads the RC5_* parameters and 1 reads RC6_*, and rcout
     * picks the drone.RC.out entry to compare. For example, with RC5_MIN=1100, RC5_MAX=1900 and no
     * REV, the target is 1100: out[4]==1100 gives true and 1900 gives false.
     */
    public boolean needSwitch(int rcout, int index) {

        index = index + 5;

        int max = getParam("RC" + index + "_MAX");


        int min = getParam("RC" + index + "_MIN");

        // 未设置 REV 时以 MIN 作为开启位置，否则以 MAX
        int target = !getParamIsRight("RC" + index + "_REV") ? min : max;

        if (drone.RC.out[rcout] == target) {
            return true;
        }
        return false;
    }


    @Override
    public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {

        // RC_OUT syncs switch1 from out[4], switch2 from out[5] and the radio group from out[6],
        // pairing them with channels 5, 6 and 7. Other events are ignored.
        switch (event) {
            //实施改变
            case RC_OUT:
                synchronized (this) {
                    long timeLong = System.currentTimeMillis() - lastTime;

                    // For example, a command at t=10000 blocks syncing for events up to t=12000,
                    // and the first event after that updates the controls.
                    if (timeLong > TimeOUT) {
                        isNeedChange(4, 0);
                        isNeedChange(5, 1);
                        midRadioChange(6, 2);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * When REV is not 1 the two bounds are swapped. So with RC7_MIN=1100 and RC7_MAX=1900, an
     * output of 1100 selects the right radio and 1900 the left. An output equal to
     * Constant.MID_VALUE selects close, and any other value leaves the selection as it is.
     */
    public void midRadioChange(int rcout, int index) {
        index = index + 5;
        int max = getParam("RC" + index + "_MAX");
        int min = getParam("RC" + index + "_MIN");
        if (!getParamIsRight("RC" + index + "_REV")) {
            int temp = min;
            min = max;
            max = temp;
        }

        // Each branch checks the current selection first, so check() is called, and the listener
        // fired, only when the selection really changes.
        if (drone.RC.out[rcout] == max) {
            if (hopperGroup.getCheckedRadioButtonId() != R.id.right_hopper_radio) {
                hopperGroup.check(R.id.right_hopper_radio);
            }
        } else if (drone.RC.out[rcout] == min) {
            if (hopperGroup.getCheckedRadioButtonId() != R.id.left_hopper_radio) {
                hopperGroup.check(R.id.left_hopper_radio);
            }
        } else if (drone.RC.out[rcout] == Constant.MID_VALUE
                && hopperGroup.getCheckedRadioButtonId() != R.id.hopper_close_radio) {

            hopperGroup.check(R.id.hopper_close_radio);
        }
    }


    /**
     * Shows the child layout and returns an 80 ms slide from one panel width left of its place to
     * its place. The caller starts it on parentLayout, and the handle icon changes when the slide
     * ends.
     */
    public Animation develop() {
        layout.setVisibility(View.VISIBLE);
        int width = layout.getWidth();
        TranslateAnimation translateAnimation = new TranslateAnimation(-width, 0, 0, 0);
        translateAnimation.setDuration(80);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                leftImageView.setImageResource(R.drawable.ic_show_handle_left_narrow);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return translateAnimation;
    }

    /**
     * Reverse slide. The child layout is set GONE only at the end, so it stays visible while it
     * moves out.
     */
    public Animation disDevelop() {
        int width = layout.getWidth();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -width, 0, 0);
        translateAnimation.setDuration(80);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                leftImageView.setImageResource(R.drawable.ic_show_handle_left_draw);
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return translateAnimation;
    }

    /**
     * Registering here and removing in onStop limits RC_OUT syncing to the time the fragment is
     * started.
     */
    @Override
    public void onStart() {
        drone.events.addDroneListener(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        drone.events.removeDroneListener(this);
        super.onStop();
    }


    /**
     * Copies needSwitch's result onto switch1 for index 0 or switch2 for index 1. Any other index
     * changes nothing.
     */
    public void isNeedChange(int rcout, int index) {

        boolean isChecked = needSwitch(rcout, index);
        if (index == 0) {
            if (switch1.isChecked() != isChecked) {

                switch1.setChecked(isChecked);
            }
        } else if (index == 1) {

            if (switch2.isChecked() != isChecked) {

                switch2.setChecked(isChecked);

            }
        }
    }

    @Override
    public void onClick(View view) {
        // switch1 drives channel 5 and switch2 drives channel 6. isChecked already holds the new
        // state when onClick runs.
        if (view.getId() == R.id.left_switch1) {
            checkChange(5, switch1.isChecked());
        } else if (view.getId() == R.id.left_switch2) {
            checkChange(6, switch2.isChecked());
        }
    }

    /**
     * Closes the panel if it is open, then hides the handle, so the panel cannot be reopened until
     * showThis.
     */
    @Override
    public void hideThis() {
        if (isDevelop) {
            parentLayout.startAnimation(disDevelop());
            isDevelop = false;
        }
        leftImageView.setVisibility(View.GONE);
    }

    /**
     * Only the handle comes back, and the panel stays closed.
     */
    @Override
    public void showThis() {
        leftImageView.setVisibility(View.VISIBLE);
    }
}
