/*
 * Turns the boat-type flags set by AllTool.init into UI choices: which left control fragment to
 * show, which parameter pages and control names to offer, and whether the maximum-velocity view is
 * hidden. getAutoType and getParamNames check 30, then M3, then 10, and stop at the first true
 * flag. initContentLeftControl tests all three flags independently instead.
 */
package cn.jalritro.fish.tool;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.entity.AutoInfo;
import cn.jalritro.fish.common.entity.ShowHideImpl;
import cn.jalritro.fish.common.fragment.LeftControl10Fragment;
import cn.jalritro.fish.common.fragment.LeftControl30Fragment;
import cn.jalritro.fish.common.fragment.LeftControlM3Fragment;

import java.util.Map;

/**
 * Holds the boat-type flags. Callers should treat them as exclusive; AllTool.init sets at most
 * one.
 */
public class AutoTool {
    public enum AutoType{
        AUTONONE,
        AUTO30,
        AUTOM3,
        AUTO10,
    }

    public boolean is30Auto;
    public boolean isM3Auto;
    public boolean is10Auto;
    public AutoInfo autoInfo;

    public AutoTool() {
        is30Auto = false;
        isM3Auto = false;
        is10Auto = false;
        // autoInfo is taken from AutoInfo.getIntance() at construction and is returned as is by
        // getAutoInfo.
        autoInfo = AutoInfo.getIntance();
    }

    public AutoType getAutoType(){
        if(is30Auto){
            return AutoType.AUTO30;
        }else if(isM3Auto){
            return AutoType.AUTOM3;
        }else if(is10Auto){
            return AutoType.AUTO10;
        }else {
            return AutoType.AUTONONE;
        }
    }

    /**
     * Each fragment is shown if its flag is set; otherwise it is hidden and removed, all within
     * one transaction. hideImpl ends as the last shown fragment, or stays null if no flag is set.
     * Example: with only is10Auto set, the 30 and M3 fragments are removed, and the 10 fragment is
     * shown and returned.
     */
    public ShowHideImpl initContentLeftControl(FragmentManager fragmentManager, LeftControl30Fragment leftControl30Fragment, LeftControlM3Fragment leftControlM3Fragment, LeftControl10Fragment leftControl10Fragment) {
        ShowHideImpl hideImpl = null;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(is30Auto) {
            fragmentTransaction.show(leftControl30Fragment);
            hideImpl = leftControl30Fragment;
        }else {
            fragmentTransaction.hide(leftControl30Fragment);
            fragmentTransaction.remove(leftControl30Fragment);
        }
        if(isM3Auto) {
            fragmentTransaction.show(leftControlM3Fragment);
            hideImpl = leftControlM3Fragment;
        }else {
            fragmentTransaction.hide(leftControlM3Fragment);
            fragmentTransaction.remove(leftControlM3Fragment);
        }
        if(is10Auto) {
            fragmentTransaction.show(leftControl10Fragment);
            hideImpl = leftControl10Fragment;
        }else {
            fragmentTransaction.hide(leftControl10Fragment);
            fragmentTransaction.remove(leftControl10Fragment);
        }
        // commit schedules the transaction, so the fragment changes apply asynchronously, after
        // this method has already returned hideImpl.
        fragmentTransaction.commit();
        return hideImpl;
    }

    /**
     * Auto boats get the param page (code 4) and other boats get the tc page (code 1). The pid
     * page (code 8) is added in both cases, after that first entry.
     */
    public void initParamCal(Map<Integer,Integer> map) {
        if(isAuto()) {
            map.put(R.string.param_name,4);
        }else {
            map.put(R.string.tc_name,1);
        }
        map.put(R.string.pid_name,8);
    }

    /**
     * Returns four names for the 30 type, five for M3 and three for 10. A non-auto boat gets null,
     * so callers must check for it.
     */
    public String[] getParamNames(Fragment fragment) {
        if(is30Auto) {
            return new String[]{
                    fragment.getString(R.string.control_light),
                    fragment.getString(R.string.control_left),
                    fragment.getString(R.string.control_right),
                    fragment.getString(R.string.control_line_back)
            };
        }else if(isM3Auto) {
            return new String[]{
                    fragment.getString(R.string.control_light),
                    fragment.getString(R.string.control_left),
                    fragment.getString(R.string.control_right),
                    fragment.getString(R.string.control_line_back),
                    fragment.getString(R.string.control_left_right)
            };
        }else if(is10Auto) {
            return new String[]{
                    fragment.getString(R.string.control_light),
                    fragment.getString(R.string.control_back),
                    fragment.getString(R.string.control_left_right_hoper)
            };
        }
        return null;
    }

    public void initParam(View maxiVelocity) {
        // Only the 30 type hides the view; for the other types its visibility is left as it was.
        if(is30Auto) {
            maxiVelocity.setVisibility(View.GONE);
        }
    }

    public AutoInfo getAutoInfo() {
        return autoInfo;
    }

    public boolean isAuto() {
        return is30Auto || isM3Auto || is10Auto;
    }
}
