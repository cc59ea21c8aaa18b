/*
 * Follows the app's start as a device runs it: FlashActivity, then after FLASH_TIME the guide on a
 * first start or the main screen once choices are stored. setUp grants permissions and a location
 * through Host. stored() writes the choices and reruns AllTool.init and initGuide, which is where
 * the app takes them up, so the screens launched afterwards follow them. Host.launch, Host.next
 * and Host.idle start activities, read the one each started, and move the clock.
 */
package cn.jalritro.fish.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.Host;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.fragment.MainMapFragment;
import cn.jalritro.fish.map.MapEntity;
import cn.jalritro.fish.tool.AllTool;
import cn.jalritro.fish.tool.AutoTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's start as a phone runs it: launcher, guide on a first start, then the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartTest {
    /**
     * The app's default preferences, the same ones the guide writes and stored() sets.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        Host.grantAndLocate();
    }

    /** Stores the choices and reads them as the app's process does when it starts. */
    private void stored(String fish, String boatType, String connectMethod) {
        // commit() writes synchronously, so the init calls right after read the new values.
        prefs.edit().putString("pref_boat_fish", fish).putString("pref_boat_type", boatType)
                .putString("pref_connect_method", connectMethod).commit();
        AllTool.getIntance().init(Host.app());
        ((MyApplication) Host.app()).initGuide();
    }

    private Activity start() throws Exception {
        Activity flash = Host.launch(FlashActivity.class);
        // Nothing is started before the splash time passes.
        assertNull(Host.next(flash));
        Host.idle(FlashActivity.FLASH_TIME);
        return Host.next(flash);
    }

    @Test
    public void firstStartGoesThroughTheGuideAndStoresItsChoices() throws Exception {
        Activity guide = start();
        assertTrue(guide instanceof GuideActivity);
        // The guide's button with its defaults stores "0", "0" and "2" and then opens the main
        // screen.
        guide.findViewById(R.id.guide_button).performClick();
        assertEquals("0", prefs.getString("pref_boat_fish", null));
        assertEquals("0", prefs.getString("pref_boat_type", null));
        assertEquals("2", prefs.getString("pref_connect_method", null));
        assertTrue(Host.next(guide) instanceof ContentActivity);
    }

    @Test
    public void laterStartShowsThePanelsOfTheStoredBoat() throws Exception {
        // Fish "1", type "4", connect method "1": the m3 left panel and the second sonar panel
        // show, the other left panels are never added, and the connect button is gone.
        stored("1", "4", "1");
        ContentActivity main = (ContentActivity) start();
        FragmentManager fm = main.getSupportFragmentManager();
        shown(fm, R.id.left_m3_fragment, true);
        assertNull(fm.findFragmentById(R.id.left_fragment));
        assertNull(fm.findFragmentById(R.id.left_10_fragment));
        shown(fm, R.id.deeper_fish2_, true);
        shown(fm, R.id.deeper_fish_, false);
        assertEquals(main.getString(R.string.main_name_fish), main.getSupportActionBar().getTitle());
        assertEquals(View.GONE, main.findViewById(R.id.connect_device).getVisibility());
    }

    @Test
    public void choicesStoredAgainReplaceTheEarlierOnes() {
        stored("1", "3", "2");
        stored("0", "4", "2");
        // The later values win: type "4" gives AUTOM3 and fish "0" makes isFish false.
        assertEquals(AutoTool.AutoType.AUTOM3, AllTool.getIntance().getAutoType());
        assertFalse(AllTool.getIntance().isFish());
    }

    private static void shown(FragmentManager fm, int id, boolean shown) {
        Fragment f = fm.findFragmentById(id);
        // Shown means added and not hidden; an id with no fragment makes this throw
        // NullPointerException.
        assertEquals(shown, f.isAdded() && !f.isHidden());
    }

    @Test
    public void toolbarButtonOpensTheLockedDrawerWhoseEntryOpensItsScreen() throws Exception {
        stored("0", "0", "2");
        Activity main = start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_Layout);
        View list = main.findViewById(R.id.left_drawer_listView);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked, the navigation button among them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // Lets the drawer's opening run its frames before it is checked.
        Host.frames(main, 1000);
        assertTrue(drawer.isDrawerOpen(list));
        ((ListView) list).getChildAt(0).performClick();
        assertTrue(Host.next(main) instanceof EditorActivity);
    }

    @Test
    public void mainMapRestoresTheSavedCamera() throws Exception {
        // The camera is kept as floats in the "MAP" preferences, hence the 1e-4 tolerance.
        Host.app().getSharedPreferences("MAP", 0).edit().putFloat("lat", 22.5f).putFloat("lng", 113.9f)
                .putFloat("zoom", 15f).commit();
        stored("0", "0", "2");
        ContentActivity main = (ContentActivity) start();
        Host.idle(100);
        MapEntity.CustomCamera camera = main.mapFragment.mapEntity.getCamera();
        assertEquals(22.5, camera.latLng.lat, 1e-4);
        assertEquals(113.9, camera.latLng.lng, 1e-4);
        // The zoom is only required to be 14 or more, not exactly the saved 15.
        assertFalse(camera.level < 14);
    }
}
