/*
 * Builds the settings screen from a preferences XML. Each list preference shows, as its summary,
 * the label that its stored index string selects, and a SharedPreferences listener keeps those
 * summaries current while the fragment is started. Changing boat fish, boat type, connection
 * method or map user shows a toast and then restarts the app after one second. An entry added in
 * code, fishingRun, toggles the static isRun flag and the drone's run mode, then closes the
 * activity. A radio-debug entry is shown only once pref_debug is non-zero, which a run of quick
 * taps on the version entry sets.
 */
package cn.jalritro.fish.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.activity.FlashActivity;

import org.britevel.core.drone.Drone;

public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Label arrays indexed by the stored string values of their preferences; each summary shows
     * the entry at that index.
     */
    String[] mapTypeNames = null;
    String[] radioShowHides = null;
    String[] boatFishs = null;
    String[] boatTypes = null;
    String[] boatModels = null;
    String[] boatScatters = null;
    String[] connectMethods = null;
    /**
     * Index into mapUser parsed from pref_map_user, with 1 as the default.
     */
    int user;
    String[] mapUser = null;
    int mySwitch = -1;
    SharedPreferences prefs =  null;
    Drone drone;
    /**
     * Tap count and time of the last tap on the version entry, used to detect a run of quick taps.
     */
    int debugNum = 0;
    long debugTime;
    Context context = null;
    /**
     * Static, so the run state and the fishingRun title carry over to new instances of this
     * fragment in the same process; it is flipped in onPreferenceClick.
     */
    public static boolean isRun = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        MyApplication app = ((MyApplication) getActivity().getApplicationContext());
        // Drone taken from the application object, used to switch the run mode.
        drone = app.drone;
        addPreferencesFromResource(R.xml.preferences);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final PreferenceCategory paramParams =
                (PreferenceCategory)findPreference("key_param_param");
        // Created in code so that its title can follow isRun when the screen is built; its clicks
        // go to this fragment's onPreferenceClick.
        Preference preferenceR = new Preference(getActivity());
        preferenceR.setKey("fishingRun");
        preferenceR.setOnPreferenceClickListener(this);
        if(!isRun){
            preferenceR.setTitle(R.string.begion_run);
        }else {
            preferenceR.setTitle(R.string.end_run);
        }
        paramParams.addPreference(preferenceR);
        mapTypeNames = getActivity().getResources().getStringArray(R.array.map_type_name);
        mapUser  =  getActivity().getResources().getStringArray(R.array.map_user);
        radioShowHides = getActivity().getResources().getStringArray(R.array.radio_show_hide);
        final Preference preRadioDebug = findPreference("pref_radio_debug");
        // The summary is set before the possible removal below, so the entry is already filled in
        // if the version taps add it back later.
        preRadioDebug.setSummary(radioShowHides[Integer.parseInt(prefs.getString("pref_radio_debug", "0"))]);
        // Outside debug mode the radio-debug entry is taken out of the category; the version
        // listener later re-adds this same object.
        if (Integer.parseInt(prefs.getString("pref_debug", "0")) == 0) {
            paramParams.removePreference(preRadioDebug);
        }

        boatFishs = getActivity().getResources().getStringArray(R.array.boat_yes_no);
        // Stored values are index strings: a pref_boat_fish value of "1" shows boatFishs[1].
        findPreference("pref_boat_fish").setSummary(boatFishs[Integer.parseInt(prefs.getString("pref_boat_fish", "0"))]);
        boatTypes = getActivity().getResources().getStringArray(R.array.boat_type);
        findPreference("pref_boat_type").setSummary(boatTypes[Integer.parseInt(prefs.getString("pref_boat_type", "0"))]);
        boatScatters = getActivity().getResources().getStringArray(R.array.boat_scatter);
        findPreference("pref_boat_scatter").setSummary(boatScatters[Integer.parseInt(prefs.getString("pref_boat_scatter", "0"))]);
        connectMethods= getActivity().getResources().getStringArray(R.array.connect_method);
        // Connection method defaults to index 2, while the other lists here default to 0.
        findPreference("pref_connect_method").setSummary(connectMethods[Integer.parseInt(prefs.getString("pref_connect_method", "2"))]);

        // Tapping the version entry five times in quick succession enables debug mode
        findPreference("pref_version").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Once debug mode is on, further taps do nothing.
                if (Integer.parseInt(prefs.getString("pref_debug", "0")) != 0) {
                    return false;
                }

                // The first tap, or any tap more than 2000 ms after the previous one, restarts the
                // count at 0. Each tap within 2000 ms adds one, so the sixth tap of an unbroken
                // run reaches 5 and turns debug mode on.
                if (System.currentTimeMillis() - debugTime > 2000) {
                    debugTime = System.currentTimeMillis();
                    debugNum = 0;
                } else {
                    debugTime = System.currentTimeMillis();
                    debugNum = debugNum + 1;
                    if (debugNum >= 5) {
                        // Re-adds the entry removed in onCreate; commit writes synchronously, so
                        // pref_debug is stored as 1 before the next tap reads it.
                        paramParams.addPreference(preRadioDebug);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("pref_debug", "1");
                        editor.commit();
                    }
                }
                // Returning false leaves the click unconsumed for the version entry.
                return false;
            }
        });
        // Free-text values are shown as stored, with 100 and 6.8 as the defaults when unset.
        findPreference("pref_path_size").setSummary(prefs.getString("pref_path_size", "100"));
        findPreference("pref_map_type").setSummary(mapTypeNames[Integer.parseInt(prefs.getString("pref_map_type", "0"))]);
        user = Integer.parseInt(prefs.getString("pref_map_user", "1"));
        findPreference("pref_alert_v").setSummary(prefs.getString("pref_alert_v", "6.8"));
        // The map-user choice is kept only when app.isChina is set; otherwise that entry is
        // removed from the map group.
        if(app.isChina){
            findPreference("pref_map_user").setSummary(mapUser[user]);
        }else{
            PreferenceGroup mapParams =
                    (PreferenceGroup)findPreference("key_map_param");
            mapParams.removePreference(findPreference("pref_map_user"));
        }
    }
    /**
     * Does nothing if the fragment is detached. Otherwise, after 1000 ms on the main looper, it
     * starts FlashActivity with NEW_TASK and CLEAR_TOP, finishes the current activity and kills
     * this process, so the app comes back up in a fresh process.
     */
    private void restartApp() {
        if (getActivity() == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> {
                    Intent intent = new Intent(getActivity(),FlashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }, 1000
        );
    }
    @Override
    public void onStart() {
        // The listener is registered only between onStart and onStop, so summaries track changes
        // only while the fragment is started.
        prefs.registerOnSharedPreferenceChangeListener(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each branch refreshes one summary from the new index. The boat fish, boat type,
        // connection method and map user branches also show a toast and call restartApp.
        if ("pref_boat_fish".equals(key)) {
            findPreference("pref_boat_fish").setSummary(boatFishs[Integer.parseInt(sharedPreferences.getString(
                    "pref_boat_fish", "0"))]);
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.toast_tip_back, Toast.LENGTH_SHORT).show();
            }
            restartApp();
        } else if ("pref_boat_type".equals(key)) {
            findPreference("pref_boat_type").setSummary(boatTypes[Integer.parseInt(sharedPreferences.getString(
                    "pref_boat_type", "0"))]);
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.toast_tip_back, Toast.LENGTH_SHORT).show();
            }
            restartApp();
        } else if ("pref_boat_scatter".equals(key)) {
            // Scatter, radio debug, map type, path size and alert value only update their
            // summaries, with no restart.
            findPreference("pref_boat_scatter").setSummary(boatScatters[Integer.parseInt(sharedPreferences.getString(
                    "pref_boat_scatter", "0"))]);
        } else if ("pref_connect_method".equals(key)) {
            findPreference("pref_connect_method").setSummary(connectMethods[Integer.parseInt(sharedPreferences.getString(
                    "pref_connect_method", "2"))]);
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.toast_tip_back, Toast.LENGTH_SHORT).show();
            }
            restartApp();
        } else if ("pref_radio_debug".equals(key)) {
            findPreference("pref_radio_debug").setSummary(radioShowHides[Integer.parseInt(sharedPreferences.getString("pref_radio_debug", "0"))]);

        } else if ("pref_map_type".equals(key)) {
            int type = Integer.parseInt(sharedPreferences.getString("pref_map_type", "0"));
            if (mapTypeNames != null) {
                findPreference("pref_map_type").setSummary(mapTypeNames[type]);
            }
        } else if ("pref_map_user".equals(key)) {
            if (mapUser != null) {
                int type = Integer.parseInt(sharedPreferences.getString("pref_map_user", "1"));
                findPreference("pref_map_user").setSummary(mapUser[type]);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.toast_tip_back, Toast.LENGTH_SHORT).show();
                }
                restartApp();
            }
        } else if ("pref_path_size".equals(key)) {
            findPreference("pref_path_size").setSummary(sharedPreferences.getString("pref_path_size", "100"));

        } else if ("pref_alert_v".equals(key)) {
            findPreference("pref_alert_v").setSummary(sharedPreferences.getString("pref_alert_v", "6.8"));

        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Toggles isRun and passes the new state to the drone's run mode, then finishes the
        // activity; the next time this fragment is created, its title reflects the new state.
        if(preference.getKey().equals("fishingRun")){
            if(isRun){
                isRun = false;
                drone.MavClient.setModeRun(false);
            }else{
                isRun = true;
                drone.MavClient.setModeRun(true);
            }
            getActivity().finish();
        }
        // Returns true, marking the click as handled for any entry that uses this listener.
        return true;
    }
}
