/*
 * Checks that the M3 boat's left panel follows the line state implied by the servo outputs, and
 * that the user's choice of closing the line holds when the next report repeats the earlier
 * output. Parameters for channel 9 are fed through the drone's parameter handler before the panel
 * opens. The outputs are then pushed through setOut on the test thread, as the app's MAVLink
 * handler would deliver them.
 */
package cn.jalritro.fish.common.fragment;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import com.MAVLink.Messages.ardupilotmega.msg_param_value;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.Host;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.activity.ContentActivity;
import cn.jalritro.fish.tool.AllTool;

/**
 * The M3 boat's left panel against the boat's parameters and servo outputs (RC_OUT), delivered on
 * the main thread as the app's MAVLink handler delivers them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class LeftControlM3FragmentTest {
    private final MyApplication app = (MyApplication) Host.app();

    /**
     * Builds one parameter message and passes it to the drone's parameter handler, as if the boat
     * had sent it.
     */
    private void param(String name, float value) {
        msg_param_value m = new msg_param_value();
        m.param_id = name;
        m.param_value = value;
        m.param_type = 9;
        app.drone.parameters.processMessage(m);
    }

    @Test
    public void closingTheLineHoldsAgainstTheOutputReportedBeforeIt() {
        Host.grantAndLocate();
        // The boat, connection and fish settings are stored before AllTool and the guide
        // initialise, so both start with them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_boat_fish", "0")
                .putString("pref_boat_type", "4").putString("pref_connect_method", "0").commit();
        AllTool.getIntance().init(app);
        app.initGuide();
        ContentActivity main = Host.launch(ContentActivity.class);
        param("RC9_MIN", 1100);
        param("RC9_MAX", 1900);
        // Channel 9 is set with range 1100 to 1900 and its reverse flag on.
        param("RC9_REV", 1);
        main.findViewById(R.id.left_image_button_m3).performClick();
        RadioGroup line = main.findViewById(R.id.line_radiogroup);
        int[] leftLine = {1100, 1500, 1500, 1500, 1100, 1100, 1100, 1100};
        // With this output the panel must show the left line as selected.
        app.drone.RC.setOut(leftLine);
        assertEquals(R.id.left_line_radio, line.getCheckedRadioButtonId());

        // The user picks close after that output was reported.
        main.findViewById(R.id.line_close_radio).performClick();
        // A fresh copy with the same values is reported next; the choice of close must survive it.
        app.drone.RC.setOut(leftLine.clone());
        assertEquals(R.id.line_close_radio, line.getCheckedRadioButtonId());
    }
}
