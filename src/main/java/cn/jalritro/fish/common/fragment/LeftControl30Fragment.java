/*
 * Slide-out side panel with four switches for RC channels 5 to 8 and a vertical five-stop slider
 * for channel 10, kept in step with the drone's reported RC outputs. A switch click goes through
 * checkChange, which sends the channel's RC<n>_MIN or RC<n>_MAX value. A slider release goes
 * through seekbarChange, which sends a fixed PWM value for each stop. Both stamp lastTime under a
 * lock. RC_OUT events arrive only between onStart and onStop, and they resync the switches and
 * slider once more than TimeOUT milliseconds have passed since that stamp. onStart also shows or
 * hides the slider from a stored preference, and the handle image opens and closes the panel with
 * short slide animations.
 */
package cn.jalritro.fish.common.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.entity.ShowHideImpl;
import cn.jalritro.fish.common.view.HandShackView;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.parameters.Parameter;

/**
 * 左侧浮动控制栏
 */
public class LeftControl30Fragment extends Fragment implements ShowHideImpl, DroneInterfaces.OnDroneListener, View.OnClickListener {

    /**
     * Quiet period in milliseconds after a command from this panel, during which RC_OUT events do
     * not move the controls.
     */
    static int TimeOUT = 2000;
    /**
     * It starts at -1, so the first RC_OUT event always passes the quiet-period check.
     */
    long lastTime = -1;

    Drone drone = null;

    Switch switch1 = null;
    Switch switch2 = null;
    Switch switch3 = null;
    Switch switch4 = null;

    HandShackView shackView = null;
    LinearLayout layout = null;
    LinearLayout parentLayout = null;
    ImageView leftImageView = null;


    /**
     * True while the panel is open. It is flipped when an animation starts, not when it ends.
     */
    boolean isDevelop = false;
    /**
     * Slider running from 0 to 100 that settles only on multiples of 25. It is shown only when the
     * pref_boat_scatter preference is not "0".
     */
    VerticalRangeSeekBar vrsb = null;
    /**
     * Set in onCreateView and read in onStart, which the fragment lifecycle always runs later.
     */
    protected SharedPreferences prefs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Drone comes from the application object, so this panel and shackView share one
        // instance.
        drone = ((MyApplication) getActivity().getApplicationContext()).drone;
        View v = inflater.inflate(R.layout.fragment_left_30, container, false);

        vrsb = (VerticalRangeSeekBar) v.findViewById(R.id.sb_vertical);

        vrsb.setRange(0, 100);
        vrsb.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            // Nothing is sent while dragging, and only the release commands channel 10. The
            // position snaps to the nearest stop: a release at 40 falls in (37, 62], snaps to 50
            // and sends 1500. Boundary values round down, so 12 snaps to 0 and 37 snaps to 25.
            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                //只需要获取左边就行了
                //每25%一个档

                int glide = 0;

                float progress = vrsb.getLeftSeekBar().getProgress();

                // A release at exactly 0 matches no branch, so glide stays 0 and 1100 is still
                // sent.
                if (progress > 0 && progress <= 12) {

                    vrsb.setProgress(0);
                    glide = 0;
                } else if (progress > 12 && progress <= 37) {

                    vrsb.setProgress(25);
                    glide = 25;
                } else if (progress > 37 && progress <= 62) {

                    vrsb.setProgress(50);
                    glide = 50;
                } else if (progress > 62 && progress <= 87) {
                    vrsb.setProgress(75);

                    glide = 75;
                } else if (progress > 87) {
                    vrsb.setProgress(100);
                    glide = 100;
                }

                 // Every release sends a command, even when the stop did not change.
                 seekbarChange(10,glide);


            }
        });
        layout = (LinearLayout) v.findViewById(R.id.left_child_layout);
        parentLayout = (LinearLayout) v.findViewById(R.id.left_parent_layout);
        leftImageView = (ImageView) v.findViewById(R.id.left_image_button);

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
        switch3 = (Switch) v.findViewById(R.id.left_switch3);
        switch4 = (Switch) v.findViewById(R.id.left_switch4);

        // These are click listeners, so the setChecked calls in isNeedChange do not send commands
        // back.
        switch1.setOnClickListener(this);
        switch2.setOnClickListener(this);
        switch3.setOnClickListener(this);
        switch4.setOnClickListener(this);


        shackView = (HandShackView) v.findViewById(R.id.hand_shack_view);
        shackView.initWithDrone(drone);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        return v;
    }

    //五个档位：1100，1300，1500，1700，1900
    public void seekbarChange(int index,int progress) {
        // Nothing is sent while disconnected. A progress value other than the five stops sends
        // nothing but still restarts the quiet period.
        if (drone.MavClient.isConnected()) {

            synchronized (this) {

                lastTime = System.currentTimeMillis();
                if (progress == 50) {
                    drone.RC.doCommand(index, 1500);
                } else if (progress == 0) {
                    drone.RC.doCommand(index, 1100);
                } else if (progress == 25) {
                    drone.RC.doCommand(index, 1300);
                } else if (progress == 75) {
                    drone.RC.doCommand(index, 1700);
                } else if (progress == 100) {
                    drone.RC.doCommand(index, 1900);
                }

            }
        }
    }

    //根据 RC 输出同步滑块档位
    public void needseekbarChange(int index, int progress) {

        // Reads out[1] whatever index and progress are passed, and moves the slider to the stop
        // whose PWM value matches exactly. Any other value, such as 1600, leaves the slider where
        // it is.
        if (drone.RC.out[1] == 1900) {

            vrsb.setProgress(100);

        } else if ((drone.RC.out[1] == 1100)) {

            vrsb.setProgress(0);

        } else if ((drone.RC.out[1] == 1500)) {

            vrsb.setProgress(50);

        } else if ((drone.RC.out[1] == 1300)) {

            vrsb.setProgress(25);

        } else if ((drone.RC.out[1] == 1700)) {

            vrsb.setProgress(75);

        }

    }


    /**
     * Sends RC<index>_MAX when isA is true, otherwise RC<index>_MIN, and only while connected. A
     * missing parameter gives -1, which is passed on to doCommand.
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
     * For example, "1500.0" fails parseInt and gives -1.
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
     * True only when the parameter exists and parses to exactly 1. Anything else gives false.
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
     * index 0 to 3 reads the RC5_* to RC8_* parameters. With RC6_MIN=1100, RC6_MAX=1900 and REV
     * absent, the target is 1100, so needSwitch(5, 1) is true only when out[5]==1100.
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

        switch (event) {
            //实施改变
            case RC_OUT:
                synchronized (this) {
                    long timeLong = System.currentTimeMillis() - lastTime;

                    // Switches 1 to 4 follow out[4] to out[7], paired with channels 5 to 8, and
                    // the slider follows out[1].
                    if (timeLong > TimeOUT) {
                        isNeedChange(4, 0);
                        isNeedChange(5, 1);
                        isNeedChange(6, 2);
                        isNeedChange(7, 3);

                        needseekbarChange(8,5);

                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Shows the child layout and returns an 80 ms slide from one panel width left to its place.
     * The caller runs it on parentLayout, and the handle icon changes when the slide ends.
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
     * Reverse slide. The child layout is set GONE only when the slide ends, so it stays visible
     * while moving out.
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

    @Override
    public void onStart() {

        // This is checked on every start, so a changed preference applies when the fragment
        // returns. The default "0", used when nothing is stored, hides the slider.
        if ("0".equals(prefs.getString("pref_boat_scatter", "0")))
            vrsb.setVisibility(View.GONE);
        else
            vrsb.setVisibility(View.VISIBLE);

        // Registering here and removing in onStop limits RC_OUT syncing to the time the fragment
        // is started.
        drone.events.addDroneListener(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        drone.events.removeDroneListener(this);
        super.onStop();
    }


    /**
     * Copies needSwitch's result onto switch1 to switch4 for index 0 to 3, calling setChecked only
     * when the state differs. Any other index changes nothing.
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
        } else if (index == 2) {
            if (switch3.isChecked() != isChecked) {
                switch3.setChecked(isChecked);

            }
        } else if (index == 3) {
            if (switch4.isChecked() != isChecked) {
                switch4.setChecked(isChecked);

            }
        }
    }

    @Override
    public void onClick(View view) {
        // Switch n drives channel n+4. isChecked already holds the new state when onClick runs.
        if (view.getId() == R.id.left_switch1) {
            checkChange(5, switch1.isChecked());
        } else if (view.getId() == R.id.left_switch2) {
            checkChange(6, switch2.isChecked());
        } else if (view.getId() == R.id.left_switch3) {
            checkChange(7, switch3.isChecked());
        } else if (view.getId() == R.id.left_switch4) {
            checkChange(8, switch4.isChecked());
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
