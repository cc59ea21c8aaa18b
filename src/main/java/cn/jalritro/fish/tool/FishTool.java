/*
 * Applies the fish-finder flag and the connection type, both set by AllTool.init, to the UI.
 * Together they decide which status icons appear, which views are visible, which sonar fragment is
 * shown, the app title, and the text of a map point label. Each method reads only these two
 * fields, so calls made before init use the constructor defaults of not-fish and Bluetooth.
 */
package cn.jalritro.fish.tool;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.activity.ContentActivity;
import cn.jalritro.fish.common.fragment.DeeperFishFragment;
import cn.jalritro.fish.common.fragment.DeeperFishFragment2;

import java.util.Map;

public class FishTool {
    public boolean isFish;
    public AllTool.ConnectType connectType;

    public FishTool() {
        isFish = false;
        connectType = AllTool.ConnectType.Bluetooth;
    }

    /**
     * Clears the map and refills it with drawable ids as keys and null values; attaching the
     * TextViews is left to the caller. Fish boats get eight entries, adding depth and temperature
     * to the six shared ones. Iteration order depends on the Map type the caller passes in.
     */
    public void initAction(Map<Integer, TextView> statusMap) {
        statusMap.clear();
        if (isFish) {
            statusMap.put(R.drawable.ic_show_sign, null);
            statusMap.put(R.drawable.ic_show_battery, null);
            statusMap.put(R.drawable.ic_show_depth, null);
            statusMap.put(R.drawable.ic_show_distance, null);
            statusMap.put(R.drawable.ic_show_tem, null);
            statusMap.put(R.drawable.ic_show_num, null);
            statusMap.put(R.drawable.ic_show_speed, null);
            statusMap.put(R.drawable.ic_show_sail, null);
        } else {
            statusMap.put(R.drawable.ic_show_sign, null);
            statusMap.put(R.drawable.ic_show_battery, null);
            statusMap.put(R.drawable.ic_show_distance, null);
            statusMap.put(R.drawable.ic_show_num, null);
            statusMap.put(R.drawable.ic_show_speed, null);
            statusMap.put(R.drawable.ic_show_sail, null);
        }
    }

    /**
     * The view is visible only for a fish boat on UDP or BluetoothUDP; on Bluetooth, and on
     * non-fish boats, it is hidden.
     */
    public void initContentUParam(LinearLayout showU) {
        if (isFish) {
            if (connectType == AllTool.ConnectType.Bluetooth) {
                showU.setVisibility(View.GONE);
            } else {
                showU.setVisibility(View.VISIBLE);
            }
        } else {
            showU.setVisibility(View.GONE);
        }
    }

    /**
     * On Bluetooth, the first fragment is shown and initialised. On UDP or BluetoothUDP, the
     * second fragment is shown, initialised, and has its colours updated. The other fragment is
     * hidden, and for a non-fish boat both are hidden.
     */
    public void initContentRightFish(ContentActivity contentActivity, FragmentManager fragmentManager, DeeperFishFragment deeperFishFragment, DeeperFishFragment2 deeperFishFragment2) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (isFish) {
            if (connectType == AllTool.ConnectType.Bluetooth) {
                fragmentTransaction.show(deeperFishFragment);
                fragmentTransaction.hide(deeperFishFragment2);
                deeperFishFragment.init();
            } else {
                fragmentTransaction.show(deeperFishFragment2);
                fragmentTransaction.hide(deeperFishFragment);
                deeperFishFragment2.init();
                deeperFishFragment2.updateColor();
            }
        } else {
            fragmentTransaction.hide(deeperFishFragment);
            fragmentTransaction.hide(deeperFishFragment2);
        }
        // The title changes at once, while the fragment changes wait for the committed transaction
        // to run. This line throws NullPointerException if the activity has no support action bar.
        contentActivity.getSupportActionBar().setTitle(getAppTitle());
        fragmentTransaction.commit();
    }

    /**
     * Example: a fish boat with to 12.5 and depth 3.0 gives the home label, " 12.5m", a newline,
     * then the depth label and " 3.0m". A non-fish boat with to of 0 or less gets null.
     */
    public String initMapPoint(Fragment fragment,float to,double depth){
        if(isFish) {
            if(to > 0) {
                return fragment.getString(R.string.param_home) + " " + to + "m\n" + fragment.getString(R.string.pointer_depth) + " " + depth + "m";
            }else {
                return fragment.getString(R.string.pointer_depth) + " " + depth + "m";
            }
        }else {
            if(to > 0) {
                return fragment.getString(R.string.param_home) + " " + to + "m";
            }else {
                return null;
            }
        }
    }

    public void initSaveDetail(LinearLayout save_detail_fish) {
        if (isFish) {
            save_detail_fish.setVisibility(View.VISIBLE);
        } else {
            save_detail_fish.setVisibility(View.GONE);
        }
    }

    /**
     * The returned flag tells the caller whether the dropdown was made visible.
     */
    public boolean initManage(TextView manage_dropdown) {
        if (isFish) {
            manage_dropdown.setVisibility(View.VISIBLE);
        } else {
            manage_dropdown.setVisibility(View.GONE);
        }
        return isFish;
    }

    /**
     * initContentRightFish uses this resource id for the action bar title.
     */
    public int getAppTitle(){
        if(isFish) {
            return R.string.main_name_fish;
        }else {
            return R.string.main_name_auto;
        }
    }
}
