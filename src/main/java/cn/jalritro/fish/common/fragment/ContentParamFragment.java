/*
 * Builds a collapsible settings panel whose controls each turn a user change into one of four
 * things: a parameter write on the shared drone, a raw message sent through the fish drone's
 * client, a static flag, or a callback to the hosting activity. onAttach must run first so that
 * the host is stored as the OnUpdateFishImage listener. onCreateView then takes both drone objects
 * from the application, wires every control and applies the starting values. The speed write runs
 * on a background thread and reports back through a main-looper Handler that shows a toast. The
 * header button switches between the develop and disDevelop animations, and isDevelop tracks which
 * one ran last.
 */
package cn.jalritro.fish.common.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.util.ColorUtil;
import cn.jalritro.fish.tool.AllTool;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.entity.FishData;
import xsc.cn.fishmsg.entity.send.GainSendMsg;
import xsc.cn.fishmsg.entity.send.MHzSendMsg;
import xsc.cn.fishmsg.entity.send.RangeSendMsg;
import xsc.cn.fishmsg.entity.send.SendMsg;

public class ContentParamFragment extends Fragment implements
        DroneInterfaces.OnDroneListener {

    /**
     * These are the values stored under "pref_setting_fish_color"; 2 is also the default when
     * nothing is saved yet.
     */
    private static int FISH_COLOR2 = 2;
    private static int FISH_COLOR3 = 3;
    /**
     * These bound both the gain and the MHz seek bars to whole steps from 1 to 10.
     */
    private static int gear_1 = 1;
    private static int gear_10 = 10;
    /**
     * Speed is shown as a percentage from 0 to 100.
     */
    private static int speed_max = 100;
    private static int speed_min = 0;
    /**
     * The filter spinner position indexes this array directly (position 2 gives 20), so the
     * filter_values array must not have more than four entries.
     */
    private static int[] FilterVs = new int[]{0, 10, 20, 30};
    /**
     * These are the message codes the speed-write thread posts to the handler.
     */
    static final int SuccessTip = 1;
    static final int FailTip = 2;
    /**
     * The handler is bound to the main looper so that results posted from the background speed
     * thread show their toast on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // A write that ends after the screen is left has no activity to show its toast on.
            if (!isAdded()) return;
            switch (msg.what) {
                case SuccessTip:
                    Toast.makeText(getActivity(), R.string.set_home_success, Toast.LENGTH_SHORT).show();
                    break;
                case FailTip:
                    Toast.makeText(getActivity(), R.string.set_home_fail, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    AllTool allTool = AllTool.getIntance();
    LinearLayout layout = null;
    LinearLayout p_layout = null;
    ImageView showHandleImage = null;
    /**
     * This is true while the child layout is expanded; it starts false because onCreateView hides
     * that layout.
     */
    boolean isDevelop = false;

    Drone drone = null;
    FishDrone fishDrone = null;
    TextView speedText = null;
    RangeSeekBar speedSeekBar = null;
    TextView gearText = null;
    RangeSeekBar gearSeekbar = null;
    TextView mhzText = null;
    RangeSeekBar mhzSeekbar = null;
    Spinner filterSpinner = null;
    Spinner rangeSpinner = null;
    /**
     * The fish-icon check box writes this static flag, so its value is shared by every instance.
     */
    public static boolean FishIcon = true;

    /**
     * This field holds the last speed-write thread so that no more than one write runs at a time.
     */
    Thread sendSpeedThread = null;
    /**
     * The host activity, cast in onAttach; it is used for fish image refreshes and for the
     * split-layout toggle.
     */
    OnUpdateFishImage listener = null;

    /**
     * The host activity must implement this. OnUpdateFishImage is called after each fish colour
     * load, and setHalfLayout receives the split check box state.
     */
    public interface OnUpdateFishImage {
        public void OnUpdateFishImage();

        public void setHalfLayout(boolean isHalf);
    }

    public ContentParamFragment() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails for a host that does not implement the interface, and it is rethrown with
        // a message that names the host.
        try {
            listener = (OnUpdateFishImage) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnUpdateFishImage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // drone serves the connection check and the parameter writes, while fishDrone carries the
        // raw gain, MHz and range messages and the fishManager reset.
        MyApplication app = (MyApplication) getActivity()
                .getApplicationContext();
        drone = app.drone;
        fishDrone = app.fishDrone;
        View view = inflater.inflate(R.layout.fragment_content_param, null);
        layout = (LinearLayout) view.findViewById(R.id.child_layout);
        p_layout = (LinearLayout) view.findViewById(R.id.parent_layout);
        showHandleImage = (ImageView) view.findViewById(R.id.up_image_button);
        LinearLayout v = (LinearLayout) view.findViewById(R.id.fish_layout);
        allTool.initContentUParam(v);
        // The child panel starts hidden; develop makes it visible again before it slides in.
        layout.setVisibility(View.GONE);
        view.findViewById(R.id.up_image_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Each tap plays the opposite animation from the last one and then flips
                        // the flag.
                        if (isDevelop) {
                            p_layout.startAnimation(disDevelop());
                            isDevelop = false;
                        } else {
                            p_layout.startAnimation(develop());
                            isDevelop = true;
                        }
                    }
                });
        // speed param
        speedText = (TextView) view.findViewById(R.id.speed_text);
        speedSeekBar = (RangeSeekBar) view.findViewById(R.id.speed_seekbar);
        speedSeekBar.setRange(speed_min, speed_max);
        // The speed bar starts at the 100% maximum.
        int uSpeedProgress = speed_max;
        speedSeekBar.setProgress(uSpeedProgress);
        speedText.setText(String.valueOf(uSpeedProgress) + "%");

        speedSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                float v = speedSeekBar.getLeftSeekBar().getProgress();
                // snap to steps of 10
                final int finalValue = Math.round(Math.round(v) / 10.0F) * 10;
                speedSeekBar.setProgress(finalValue);
                speedText.setText(String.valueOf(finalValue) + "%");
                // When the drone is not connected, only the bar and the label change and nothing
                // is written.
                if (drone.MavClient.isConnected()) {
                    // If an earlier write is still running, this release is dropped: the label
                    // shows the new value, but it is not sent.
                    if (sendSpeedThread == null || !sendSpeedThread.isAlive()) {
                        sendSpeedThread = new Thread() {
                            public void run() {
                                try {
                                    // The snapped percentage is written as CRUISE_THROTTLE. A
                                    // false result and a thrown exception both end in the failure
                                    // toast.
                                    boolean isSuccess = drone.parameters
                                            .writeParameterTry("CRUISE_THROTTLE", finalValue);

                                    if (isSuccess) {
                                        handler.sendEmptyMessage(SuccessTip);
                                    } else {
                                        handler.sendEmptyMessage(FailTip);
                                    }
                                } catch (Exception e) {
                                    handler.sendEmptyMessage(FailTip);
                                }
                            }
                        };
                        sendSpeedThread.start();
                    }
                }
            }

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue,
                                       float rightValue, boolean isFromUser) {
            }

        });

        // gain param
        gearText = (TextView) view.findViewById(R.id.gain_text);
        gearSeekbar = (RangeSeekBar) view.findViewById(R.id.gain_seekbar);
        gearSeekbar.setRange(gear_1, gear_10);
        gearSeekbar.setProgress(gear_1);
        gearText.setText(gear_1 + getString(R.string.gear_name));

        gearSeekbar.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // The float thumb position is rounded to a whole step, so 3.6 becomes 4, and the
                // bar is snapped to it.
                int progress =
                        Math.round(
                                gearSeekbar.getLeftSeekBar().getProgress());
                gearSeekbar.setProgress(progress);
                gearText.setText(progress + getString(R.string.gear_name));
                // The step is sent as a short inside a gain message, and the fish manager is then
                // reset through initBlindDeeperV after every gain change.
                sendGainMhzRange(new GainSendMsg((short) progress));
                fishDrone.fishManager.initBlindDeeperV();
            }

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue,
                                       float rightValue, boolean isFromUser) {
            }

        });

        // MHz
        mhzText = (TextView) view.findViewById(R.id.mhz_text);
        mhzSeekbar = (RangeSeekBar) view.findViewById(R.id.mhz_seekbar);
        mhzSeekbar.setRange(gear_1, gear_10);
        mhzSeekbar.setProgress(gear_1);
        mhzText.setText(gear_1 + getString(R.string.gear_name));
        mhzSeekbar.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                int progress =
                        Math.round(
                                mhzSeekbar.getLeftSeekBar().getProgress());
                mhzSeekbar.setProgress(progress);
                mhzText.setText(progress + getString(R.string.gear_name));
                // Unlike the gain handler, this one only sends the message and does no fish
                // manager reset.
                sendGainMhzRange(new MHzSendMsg((short) progress));
            }

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue,
                                       float rightValue, boolean isFromUser) {
            }

        });

        // spinner
        filterSpinner = (Spinner) view.findViewById(R.id.spinner_filter);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item,
                this.getResources().getStringArray(R.array.filter_values));
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter 添加到spinner中
        filterSpinner.setAdapter(adapter);
        filterSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen filter value goes into the static FishData.FilterV rather than into a
                // message.
                FishData.FilterV = FilterVs[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The default is position 2, which maps to 20 when the listener reports it.
        filterSpinner.setSelection(2);

        //range spinner
        rangeSpinner = (Spinner) view.findViewById(R.id.spinner_ranger);
        ArrayAdapter<String> rangeAdapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item,
                this.getResources().getStringArray(R.array.range_values));
        // 设置下拉列表的风格
        rangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter 添加到spinner中
        rangeSpinner.setAdapter(rangeAdapter);
        // The selection is set before the listener is attached, so this call does not pass through
        // the listener.
        rangeSpinner.setSelection(0, false);
        rangeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The range code is the position plus one, so the first entry sends 1.
                sendGainMhzRange(new RangeSendMsg((short) (position + 1)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // fish image color
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_color);
        final RadioButton color2Button = (RadioButton) view.findViewById(R.id.fish_color2);
        final RadioButton color3Button = (RadioButton) view.findViewById(R.id.fish_color3);
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Any stored value other than 2 falls through to the colour-3 image.
        int color = settings.getInt("pref_setting_fish_color", FISH_COLOR2);
        Bitmap bitmap = null;
        if (color == FISH_COLOR2) {
            color2Button.setChecked(true);
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_fish_2);
        } else {
            color3Button.setChecked(true);
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_fish_3);
        }
        // The decoded bitmap is passed to ColorUtil and the host is told to refresh, and only
        // after both calls is the bitmap recycled.
        ColorUtil.initColor(bitmap);
        listener.OnUpdateFishImage();
        bitmap.recycle();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                Bitmap bitmap = null;
                int color;
                // commit writes the choice synchronously, so the next onCreateView reads it back.
                SharedPreferences.Editor editor = settings.edit();
                if (checkedId == R.id.fish_color2) {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_fish_2);
                    color = FISH_COLOR2;
                    editor.putInt("pref_setting_fish_color", color).commit();
                } else if (checkedId == R.id.fish_color3) {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_fish_3);
                    color = FISH_COLOR3;
                    editor.putInt("pref_setting_fish_color", color).commit();
                }
                ColorUtil.initColor(bitmap);
                listener.OnUpdateFishImage();
                // The bitmap stays null when checkedId matches neither button.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        });

        //split
        CheckBox mapFishSplit = (CheckBox) view.findViewById(R.id.map_fish_split);
        // These check boxes may be absent from the inflated layout, which is why each one is
        // null-checked before it is wired.
        if (mapFishSplit != null) {
            mapFishSplit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    listener.setHalfLayout(b);
                }
            });
        }

        //show fish icon
        CheckBox chooseFishIcon = (CheckBox) view.findViewById(R.id.fish_icon);
        if (chooseFishIcon != null) {
            chooseFishIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    FishIcon = b;
                }
            });
            // This is set after the listener is attached, so the box starts checked and FishIcon
            // stays in step with it.
            chooseFishIcon.setChecked(true);
        }

        return view;
    }

    /**
     * This rounds to the nearest ten (s = 47 gives 4.7, then 5, then 50) and updates only the bar
     * and the label, with no parameter write. It needs onCreateView to have run first, because it
     * uses the views that method binds.
     */
    public void setSpeed(float s) {
        int speed = Math.round(s / 10) * 10;
        speedSeekBar.setProgress(speed);
        speedText.setText(String.valueOf(speed) + "%");

    }

    /**
     * The message bytes go straight to fishDrone's client, with no connection check here.
     */
    public void sendGainMhzRange(SendMsg msg) {
        fishDrone.MavClient.sendMsg(msg.getBytes());
    }

    /**
     * Drone events are accepted but ignored.
     */
    @Override
    public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {

    }

    /**
     * The layout is made visible first and then slid from its own height above down to rest, over
     * 80 ms. The handle image switches to the up icon when the slide ends.
     */
    public Animation develop() {
        layout.setVisibility(View.VISIBLE);
        int deltaY = layout.getHeight();
        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -deltaY, Animation.ABSOLUTE, 0);
        animation.setDuration(80);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                showHandleImage
                        .setImageResource(R.drawable.ic_show_handle_up);
            }
        });
        return animation;
    }

    /**
     * This is the reverse slide. The layout is set to GONE only when the animation ends, so it
     * stays on screen while it moves.
     */
    public Animation disDevelop() {
        int deltaY = layout.getHeight();
        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -deltaY);
        animation.setDuration(80);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                showHandleImage
                        .setImageResource(R.drawable.ic_show_handle_down);
                layout.setVisibility(View.GONE);
            }
        });
        return animation;
    }
}
