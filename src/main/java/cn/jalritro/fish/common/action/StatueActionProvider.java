/*
 * Builds the toolbar action view that shows boat telemetry readouts (battery, radio signal, speed,
 * heading, GPS, depth, temperature, home distance and waypoint progress) and keeps them updated
 * from drone and fish-finder events. The constructor reads the screen width and the alert voltage,
 * and onCreateActionView lays out one TextView per key of mapViews. The views that fit go in the
 * bar and the rest go in a drop-down popup opened by an info button. Once addDrone registers this
 * provider, the two onDroneEvent callbacks look up views by drawable id and rewrite their text and
 * colour. Fish position data is also handed to a background thread for saving.
 */
package cn.jalritro.fish.common.action;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ActionProvider;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.manager.BoatAutoManager;
import cn.jalritro.fish.common.util.ConvertUtil;
import cn.jalritro.fish.common.util.DirectionUtil;
import cn.jalritro.fish.tool.AllTool;

import com.MAVLink.Messages.ApmModes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.helpers.coordinates.Coord2D;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.drone.FishDroneInterfaces;

public class StatueActionProvider extends ActionProvider implements View.OnClickListener, DroneInterfaces.OnDroneListener, FishDroneInterfaces.FishOnDroneListener {

    /**
     * A single worker thread, so saves submitted by ORGION_DATA run one at a time in the order
     * they were queued.
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(1);
    AllTool allTool = AllTool.getIntance();
    /**
     * Created during construction, so it posts to the looper of the thread that built this
     * provider.
     */
    Handler handler = new Handler();

    public StatueActionProvider(Context context) {
        super(context);

        this.context = context;
        // Field initializers run before the constructor body whatever their textual order, so
        // mapViews is already a non-null empty map here.
        allTool.initAction(mapViews);
        myApp = (MyApplication) context.getApplicationContext();
        drone = myApp.drone;
        fishDrone = myApp.fishDrone;

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // If the stored preference cannot be parsed, the exception is ignored and alertV keeps
            // its field default of 0 until setAlartV changes it.
            alertV = Float.parseFloat(defaultSharedPreferences.getString("pref_alert_v", "6.8"));
        } catch (Exception e) {
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        // The screen width minus 150 dp (about the room reserved beside the readouts) is converted
        // back to dp, and onCreateActionView uses it to decide how many readouts fit in the bar.
        width = ConvertUtil.px2dip(context, point.x - ConvertUtil.dip2px(context, 150));
    }


    public int width = 0;
    /**
     * Each of batteryLow, signLow and deeperLow records whether its view is currently red, so a
     * colour is only set when the state flips.
     */
    public boolean batteryLow = false;
    /**
     * RSSI percentage at or below which the signal readout turns red.
     */
    public float signV = 10;
    public boolean signLow = false;
    public boolean deeperLow = false;
    /**
     * Keys are drawable resource ids. Insertion order fixes both the on-screen order and the index
     * used for the fit test in onCreateActionView.
     */
    public Map<Integer, TextView> mapViews = new LinkedHashMap<>();
    Drone drone = null;
    FishDrone fishDrone = null;
    MyApplication myApp = null;
    PopupWindow popupWindow = null;
    DirectionUtil du = null;
    public Context context;


    /**
     * Registers on the buses of the drones passed in, which need not be the drone and fishDrone
     * fields that some handlers read.
     */
    public void addDrone(Drone drone, FishDrone fishDrone) {
        drone.events.addDroneListener(this);
        fishDrone.events.addDroneListener(this);
    }

    /**
     * Also dismisses the popup so it does not stay on screen after listening stops.
     */
    public void removeDrone(Drone drone, FishDrone fishDrone) {
        drone.events.removeDroneListener(this);
        fishDrone.events.removeDroneListener(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Battery voltage threshold: below it the battery readout turns red, above it white, and
     * exactly equal leaves the colour unchanged.
     */
    public float alertV;


    @Override
    public View onCreateActionView() {
        LinearLayout mainlayout = new LinearLayout(context);
        mainlayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        mainlayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The popup must exist before the loop, because overflow readouts are added to its layout.
        LinearLayout popuplayout = bulidPopup();
        this.du = new DirectionUtil(context.getResources().getStringArray(R.array.direction));
        int i = 0;
        for (int type : mapViews.keySet()) {
            // Example with width 430: i=0 gives 430, i=1 gives 340, i=2 gives 250, all over 160,
            // so these go in the bar. At i=3 the value is 160, which fails, so the fourth and
            // every later readout go to the popup.
            if (width - 90 * i > 160) {
                // Replacing the value of an existing key is not a structural change, so it is
                // allowed while iterating keySet and keeps the order.
                mapViews.put(type, bulidTextView(type, Type.H, mainlayout));

            } else {
                mapViews.put(type, bulidTextView(type, Type.V, popuplayout));
            }
            i++;
        }
        // The info button is added only when at least one readout overflowed into the popup.
        if (popuplayout.getChildCount() > 0) {
            addInfoWindowView(mainlayout);
        }

        // Fills the GPS readout at once instead of waiting for the next GPS or SATELLITE event.
        if (drone != null)
            updateGps(drone);

        return mainlayout;
    }


    /**
     * H gives a wrap-content bar item followed by a 2-pixel vertical separator. V gives a 150 dp
     * wide popup row followed by a 2-pixel white horizontal rule. Callers here pass only H or V.
     */
    public TextView bulidTextView(int type, Type t, ViewGroup mainlayout) {
        LinearLayout.LayoutParams params = null;
        if (Type.H.equals(t)) {
            params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        } else if (Type.V.equals(t)) {
            params = new LinearLayout.LayoutParams(ConvertUtil.dip2px(context, 150), WRAP_CONTENT);
            params.bottomMargin = ConvertUtil.dip2px(context, 10);
            params.topMargin = ConvertUtil.dip2px(context, 10);
        }
        params.leftMargin = ConvertUtil.dip2px(context, 10);
        params.rightMargin = ConvertUtil.dip2px(context, 10);

        TextView view = new TextView(context);
        view.setLayoutParams(params);
        // The map key doubles as the icon drawn to the left of the text.
        view.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(type), null, null, null);
        view.setText("----");
        view.setTextSize(18);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablePadding(ConvertUtil.dip2px(context, 10));
        mainlayout.addView(view);

        if (Type.H.equals(t)) {
            LinearLayout.LayoutParams separate = new LinearLayout.LayoutParams(2, MATCH_PARENT);
            TextView textView = new TextView(context);
            // The literal has no alpha byte, so this separator is drawn fully transparent and only
            // leaves a 2-pixel gap.
            textView.setBackgroundColor(0x778899);
            textView.setLayoutParams(separate);
            mainlayout.addView(textView);
        } else if (Type.V.equals(t)) {
            LinearLayout.LayoutParams separate = new LinearLayout.LayoutParams(MATCH_PARENT, 2);
            TextView textView = new TextView(context);
            textView.setBackgroundResource(android.R.color.white);
            textView.setLayoutParams(separate);
            mainlayout.addView(textView);
        }
        return view;
    }

    public void addInfoWindowView(ViewGroup mainlayout) {
        ImageButton infoButton = new ImageButton(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

        infoButton.setImageResource(R.drawable.ic_show_info);
        // Again no alpha byte, so the button background is transparent and only the icon shows.
        infoButton.setBackgroundColor(0xffffff);
        infoButton.setLayoutParams(params);
        infoButton.setOnClickListener(this);
        mainlayout.addView(infoButton);
    }

    /**
     * Each call replaces popupWindow with a new window, and returns the inner layout that
     * onCreateActionView fills.
     */
    public LinearLayout bulidPopup() {
        LayoutInflater lay = LayoutInflater.from(context);
        View pop = lay.inflate(R.layout.popup_action_window, null);
        LinearLayout popup = (LinearLayout) pop.findViewById(R.id.popup_window_layout);
        popupWindow = new PopupWindow(pop, WRAP_CONTENT, WRAP_CONTENT, true);
        // Overrides the focusable flag given to the constructor, so the popup does not take focus
        // from the screen underneath.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();//刷新状态
        return popup;
    }


    @Override
    public void onClick(View v) {
        // Toggles the popup. A second tap on the info button closes it.
        if (popupWindow == null || popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(v);//默认左下角显示
        }
    }


    @Override
    public void onDroneEvent(FishDroneInterfaces.FishDroneEventsType event, FishDrone fishDrone) {
        switch (event) {
            case FISHDATA:
                float fishDepth = fishDrone.fishData.deepVal;
                float fishTem = fishDrone.fishData.temVal;
                float fishV = fishDrone.fishData.vVal;
                TextView temView = mapViews.get(R.drawable.ic_show_tem);
                if (temView != null) {
                    temView.setText(String.format("%3.1f°C ", fishTem));
                }
                TextView tvView = mapViews.get(R.drawable.ic_show_depth);
                if (tvView != null) {
                    // Example: depth 0.8 turns the view red, 1.0 leaves it red, and 1.2 turns it
                    // white again. The same flag is shared with updateDepth.
                    if (fishDepth < 1 && !deeperLow) {
                        tvView.setTextColor(Color.RED);
                        deeperLow = true;
                    }
                    if (fishDepth > 1 && deeperLow) {
                        tvView.setTextColor(Color.WHITE);
                        deeperLow = false;
                    }
                    tvView.setText(String.format("%3.1f", fishDepth) + "m");
                }
                break;
            case ORGION_DATA:
                // Position comes from the drone field set in the constructor, not from the event's
                // drone.
                Coord2D position = drone.GPS.getPosition();
                final double lat = position.getLat();
                final double lng = position.getLng();

                // A position of exactly 0,0 is treated as having no fix, and nothing is saved.
                if (lat == 0 && lng == 0) {
                    break;
                }
                // 保存数据
                if (!isFristSave) {
                    // The fish data is read when the task runs on the worker thread, not at the
                    // moment the event arrived. Only the coordinates are captured at event time.
                    mThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            myApp.fileManger.writeFishData(lat, lng, StatueActionProvider.this.fishDrone.fishManager.getOrgionData());
                        }
                    });
                } else {
                    if (fishDrone.fishData.deepVal > 0) {
                        //第一次操作时如果深度大于0，才保存数据，这样可以过滤无效数据
                        mThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                myApp.fileManger.writeFishData(lat, lng, StatueActionProvider.this.fishDrone.fishManager.getOrgionData());
                            }
                        });
                        isFristSave = false;
                    }
                }

                break;
        }
    }

    /**
     * Stays true until the first save that passes the depth check, after which every event with a
     * position is saved.
     */
    boolean isFristSave = true;

    @Override
    public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
        switch (event) {
            case BATTERY:
                // Example: 12.46 volts is shown as "12.5v".
                String batteryValue = drone == null ? "----" : String.format("%2.1fv", drone.battery.getBattVolt());
                TextView batteryTextView = mapViews.get(R.drawable.ic_show_battery);
                if (batteryTextView != null) {
                    batteryTextView.setText(batteryValue);
                    // Example with alertV 6.8: 6.5 turns the readout red, 6.8 keeps the current
                    // colour, and 7.0 turns it white.
                    if (drone.battery.getBattVolt() < alertV) {
                        if (!batteryLow) {
                            batteryTextView.setTextColor(Color.RED);
                            batteryLow = true;
                        }
                    }
                    if (drone.battery.getBattVolt() > alertV) {
                        if (batteryLow) {
                            batteryTextView.setTextColor(Color.WHITE);
                            batteryLow = false;
                        }
                    }
                }
                break;
            case RADIO:
                int radioRssi = drone.radioOther.getRadioRssi();
                String signStr = String.format("%d%%", radioRssi);
                TextView signView = mapViews.get(R.drawable.ic_show_sign);
                if (signView != null) {
                    signView.setText(signStr);
                    // Unlike depth and battery there is no gap between the thresholds. Example: 10
                    // turns the readout red and 11 turns it white.
                    if (radioRssi <= signV && !signLow) {
                        signView.setTextColor(Color.RED);
                        signLow = true;
                    }
                    if (radioRssi > signV && signLow) {
                        signView.setTextColor(Color.WHITE);
                        signLow = false;
                    }
                }
                break;
            case SPEED:
                updateSpeed(drone);
                break;
            case YAW:
                updateYaw(drone);
                break;

            case ATTITUDE:
                // Temperature and depth updates are posted to handler's looper and run there
                // later, not inside this callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTem(drone);
                        updateDepth(drone);
                    }
                });
                break;
            case MISSION_CREATE:
                PopupWindow tempPop = popupWindow;
                if (tempPop != null && tempPop.isShowing())
                    tempPop.dismiss();
                // Resets drone.radio.oldVal to -1 each time a mission is created.
                drone.radio.oldVal = -1;
                break;
            case SATELLITE:
            case GPS:
                updateGps(drone);
                break;
            case HEARTBEATLOST:
                TextView signLotView = mapViews.get(R.drawable.ic_show_sign);
                if (signLotView != null) {
                    signLotView.setTextColor(Color.RED);
                    // Setting signLow means the next RADIO event above signV switches the view
                    // back to white.
                    signLotView.setText("0");
                    signLow = true;
                }
                break;
            case HOME:
                TextView distanceView = mapViews.get(R.drawable.ic_show_distance);
                if (distanceView != null) {
                    // The text is whatever the distance object's toString produces.
                    String distance = drone == null ? "--" : String.format("%s", drone.home.getDroneDistanceToHome().toString());
                    distanceView.setText(distance);
                }

                // Any exception in this block, for example a null in the
                // myApp.MAVFishClient.service chain or a missing sail view, is swallowed and the
                // sail readout keeps its old text.
                try {
                    BoatAutoManager boatAutoManager = myApp.MAVFishClient.service.boatAutoManager;
                    TextView sailView = mapViews.get(R.drawable.ic_show_sail);
                    if (drone.state.getMode().getName().equals(ApmModes.ROVER_AUTO.getName()) && boatAutoManager != null) {
                        // wpIndex is shown plus one. Example: index 2 with 35.27 m left displays
                        // "3" over "35.3 m".
                        sailView.setText(String.format("%d\n%.1f m", boatAutoManager.wpIndex + 1, boatAutoManager.getRemainDistance()));
                    } else {
                        sailView.setText("0\n0 m");
                    }
                } catch (Exception e) {

                }

                break;
        }

    }


    public void updateGps(Drone drone) {
        TextView gpsView = mapViews.get(R.drawable.ic_show_num);
        if (gpsView != null) {
            // Satellite count and fix type joined by a comma, or "--" when there is no drone.
            String gpsSatCount = drone == null ? "--" : String.format("%d,%s", drone.GPS.getSatCount(), drone.GPS.getFixType());
            gpsView.setText(gpsSatCount);
        }
    }

    public void updateSpeed(Drone drone) {
        TextView speedView = mapViews.get(R.drawable.ic_show_speed);
        if (speedView != null) {
            String speed = String.format("%3.1fm/s", drone.speed.getGroundSpeed());
            speedView.setText(speed);
        }
    }

    public void updateTem(Drone drone) {
        TextView tvView = mapViews.get(R.drawable.ic_show_tem);
        float fishTem = drone.fishData.temp;
        // A temperature of exactly 0 is treated as no reading, and the previous text is kept.
        if (fishTem == 0)
            return;
        if (tvView != null) {
            tvView.setText(String.format("%3.1f°C ", fishTem));
        }
    }

    /**
     * Same red-below-1 m, white-above-1 m rule as the FISHDATA case, but reads
     * drone.fishData.deep. Both paths share deeperLow.
     */
    public void updateDepth(Drone drone) {
        TextView tvView = mapViews.get(R.drawable.ic_show_depth);
        if (tvView != null) {
            if (drone.fishData.deep < 1 && !deeperLow) {
                tvView.setTextColor(Color.RED);
                deeperLow = true;
            }
            if (drone.fishData.deep > 1 && deeperLow) {
                tvView.setTextColor(Color.WHITE);
                deeperLow = false;
            }
            tvView.setText(String.format("%3.1f", drone.fishData.deep) + "m");
        }
    }


    /**
     * du is created in onCreateActionView, which maps the yaw to a name from the direction string
     * array.
     */
    public void updateYaw(Drone drone) {
        TextView directionView = mapViews.get(R.drawable.ic_show_direction);
        if (directionView != null)
            directionView.setText(du.getDirection(drone.orientation.getYaw()));
    }


    /**
     * Changes only the threshold. The battery colour is rechecked at the next BATTERY event.
     */
    public void setAlartV(float alertV) {
        this.alertV = alertV;
    }

    /**
     * H places a readout in the bar and V places it in the popup list.
     */
    public enum Type {
        V, H, N
    }


}
