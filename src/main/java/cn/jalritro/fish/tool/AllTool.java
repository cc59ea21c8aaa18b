/*
 * Lazily created singleton that reads the user's boat settings from the default SharedPreferences
 * and passes them to two helpers. AutoTool receives the boat-type flags and drives the left
 * control panels; FishTool receives the fish-finder flag and the connection type and drives the
 * related views. init must run for the preferences to apply; before that, both helpers report
 * their constructor defaults of no auto type, not a fish boat, and Bluetooth. Most methods simply
 * delegate to one helper. initParamCal combines both helpers to build the ordered list of settings
 * pages, and getParamCalFragment turns a page code from that list into a fragment.
 */
package cn.jalritro.fish.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.activity.ContentActivity;
import cn.jalritro.fish.common.entity.AutoInfo;
import cn.jalritro.fish.common.entity.ShowHideImpl;
import cn.jalritro.fish.common.fragment.DeeperFishFragment;
import cn.jalritro.fish.common.fragment.DeeperFishFragment2;
import cn.jalritro.fish.common.fragment.LeftControl10Fragment;
import cn.jalritro.fish.common.fragment.LeftControl30Fragment;
import cn.jalritro.fish.common.fragment.LeftControlM3Fragment;
import cn.jalritro.fish.common.fragment.ParamFragment;
import cn.jalritro.fish.common.fragment.PidControlFragment;
import cn.jalritro.fish.common.fragment.RadioBluetoothWifiFragment;
import cn.jalritro.fish.common.fragment.RadioFragment;
import cn.jalritro.fish.common.fragment.RadioWifiFragment;
import cn.jalritro.fish.common.fragment.TcFragment;
import cn.jalritro.fish.common.fragment.TestControlFragment;
import cn.jalritro.fish.common.fragment.TestFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public class AllTool {
    /**
     * Created on the first getIntance call and reused afterwards.
     */
    public static AllTool allTool;
    private AutoTool autoTool;
    private FishTool fishTool;

    public AllTool() {
        autoTool = new AutoTool();
        fishTool = new FishTool();
    }

    public static AllTool getIntance() {
        if(allTool == null) {
            allTool = new AllTool();
        }
        return allTool;
    }

    public enum ConnectType{
        Bluetooth,
        UDP,
        BluetoothUDP,
    }

    public AllTool init(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Preferences are stored as strings and parsed here, so a non-numeric value throws
        // NumberFormatException. Missing keys default to fish 0, type 0 and connection 2.
        int fish = Integer.parseInt(sharedPreferences.getString("pref_boat_fish","0"));
        int boatType = Integer.parseInt(sharedPreferences.getString("pref_boat_type","0"));
        int connectMethod = Integer.parseInt(sharedPreferences.getString("pref_connect_method","2"));
        // 0 maps to Bluetooth, 1 to UDP, and any other value, including the default 2, to
        // BluetoothUDP.
        if(connectMethod == 0){
            fishTool.connectType = ConnectType.Bluetooth;
        }else if(connectMethod == 1){
            fishTool.connectType = ConnectType.UDP;
        }else {
            fishTool.connectType = ConnectType.BluetoothUDP;
        }
        // A later call with fish set to 0 clears an earlier true.
        if(fish == 1){
            fishTool.isFish = true;
        }else {
            fishTool.isFish = false;
        }
        // The flags are cleared first and one is set per call, so calling init again with a
        // different type leaves only the new one true.
        autoTool.isM3Auto = autoTool.is30Auto = autoTool.is10Auto = false;
        // Boat type 3 selects AUTO30, 4 selects AUTOM3 and 5 selects AUTO10; any other type, such
        // as the default 0, leaves all three flags false.
        if(boatType == 3){
            autoTool.is30Auto = true;
        }else if(boatType == 4){
            autoTool.isM3Auto = true;
        }else if(boatType == 5){
            autoTool.is10Auto = true;
        }else {
            autoTool.isM3Auto = false;
            autoTool.is30Auto = false;
            autoTool.is10Auto = false;
        }
        // Returning this lets getIntance().init(context) be chained directly with a query.
        return this;
    }

    public boolean isAuto(){
        return autoTool.isAuto();
    }

    public boolean isFish(){
        return fishTool.isFish;
    }

    public ConnectType getConnectType(){
        return fishTool.connectType;
    }

    public int getAppTitle(){
        return fishTool.getAppTitle();
    }

    public void initAction(Map<Integer, TextView> statusMap) {
        fishTool.initAction(statusMap);
    }

    public void initContentUParam(LinearLayout showU) {
        fishTool.initContentUParam(showU);
    }

    /**
     * Runs two separate fragment transactions, the fish one first. It returns the left control
     * fragment shown for the boat type, or null for a non-auto boat.
     */
    public ShowHideImpl initContentLeftRight(ContentActivity contentActivity, FragmentManager fragmentManager, LeftControl30Fragment leftControl30Fragment, LeftControlM3Fragment leftControlM3Fragment, LeftControl10Fragment leftControl10Fragment, DeeperFishFragment deeperFishFragment, DeeperFishFragment2 deeperFishFragment2) {
        fishTool.initContentRightFish(contentActivity,fragmentManager,deeperFishFragment,deeperFishFragment2);
        return autoTool.initContentLeftControl(fragmentManager,leftControl30Fragment,leftControlM3Fragment,leftControl10Fragment);
    }

    public void initSaveDetail(LinearLayout save_detail_fish) {
        fishTool.initSaveDetail(save_detail_fish);
    }

    public boolean initManage(TextView manage_dropdown) {
        return fishTool.initManage(manage_dropdown);
    }

    /**
     * LinkedHashMap keeps insertion order, which is the order the pages are listed in. Example: an
     * auto boat on UDP in debug mode gives param_name→4, pid_name→8, radio_name→6.
     */
    public Map<Integer, Integer> initParamCal(boolean debugMode) {
        Map<Integer, Integer> map = new LinkedHashMap<>();
        autoTool.initParamCal(map);
        if(debugMode) {
            if(getConnectType() == ConnectType.Bluetooth) {
                map.put(R.string.radio_name,5);
            }else if(getConnectType() == ConnectType.UDP) {
                map.put(R.string.radio_name,6);
            }else {
                map.put(R.string.radio_name,7);
            }
        }
        return map;
    }

    /**
     * The codes match the values placed by initParamCal; an unknown code yields an empty Fragment
     * rather than null.
     */
    public Fragment getParamCalFragment(int type) {
        switch (type) {
            case 2:
                return new TestFragment();
            case 1:
                return new TcFragment();
            case 4:
                return new ParamFragment();
            case 5:
                return new RadioFragment();
            case 6:
                return new RadioWifiFragment();
            case 7:
                return new RadioBluetoothWifiFragment();
            case 3:
                return new TestControlFragment();
            case 8:
                return new PidControlFragment();
        }
        return new Fragment();
    }

    public AutoInfo getAutoInfo() {
        return autoTool.getAutoInfo();
    }

    public AutoTool.AutoType getAutoType() {
        return autoTool.getAutoType();
    }

    /**
     * The tag argument is not used.
     */
    public String initMapPointTitle(Fragment fragment,float to,double depth,String tag){
        return fishTool.initMapPoint(fragment,to,depth);
    }

    public void initParam(View maxiVelocity) {
        autoTool.initParam(maxiVelocity);
    }

    public String[] getParamNames(Fragment fragment) {
        return autoTool.getParamNames(fragment);
    }
}
