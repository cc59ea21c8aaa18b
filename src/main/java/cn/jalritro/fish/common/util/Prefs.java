package cn.jalritro.fish.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, as handed to the drone model (Drone's fourth argument).
 */
public class Prefs {
    public final SharedPreferences prefs;

    public Prefs(Context context) {
        // The default shared preferences, the same store for every instance.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
