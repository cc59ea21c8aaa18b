/*
 * Each test starts from two points, alpha at 30.1 and beta at 30.2 (both at longitude 120), saved
 * by filling and confirming the save screen, then opens the manager and reads its list adapter.
 * Because saving happens in separate activities, the list shows what was stored rather than what
 * one screen holds. Helpers type query fields and click query, and confirm() presses OK on the
 * latest dialog, then runs the posted work.
 */
package cn.jalritro.fish.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.entity.PointerInfo;
import cn.jalritro.fish.common.fragment.ShowPointerFragment;
import cn.jalritro.fish.map.MapEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Points saved through the save screen, then listed, queried, exported and imported, deleted, and shown on the main map. */
@RunWith(RobolectricTestRunner.class)
public class ManagerActivityTest {
    private ManagerActivity manager;
    private ListView list;

    /**
     * The save screen gets only coordinates through the "pointerInfo" extra; the name is typed
     * into the form fragment and the sure button stores the point.
     */
    private static void save(String name, double lat) {
        PointerInfo info = new PointerInfo();
        info.setLatitude(lat);
        info.setLongitude(120);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PointerSaveActivity.class).putExtra("pointerInfo", info);
        PointerSaveActivity activity = Robolectric.buildActivity(PointerSaveActivity.class, intent).setup().get();
        ShowPointerFragment form = (ShowPointerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_show_pointer);
        ((EditText) form.getView().findViewById(R.id.pointer_name_text)).setText(name);
        activity.findViewById(R.id.button_pointer_sure).performClick();
    }

    @Before
    public void saveTwo() {
        save("alpha", 30.1);
        save("beta", 30.2);
        // The manager is built after both saves, so its list starts with them.
        manager = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        list = manager.findViewById(R.id.list_view_pointer);
    }

    private String names() {
        // Joins names in adapter order with spaces; an empty list gives "".
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((PointerInfo) list.getAdapter().getItem(i)).getPointerName()).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * An empty field places no limit on that field.
     */
    private void query(String name, String begin, String end) {
        ((EditText) manager.findViewById(R.id.query_by_name)).setText(name);
        ((EditText) manager.findViewById(R.id.begion_time)).setText(begin);
        ((EditText) manager.findViewById(R.id.end_time)).setText(end);
        manager.findViewById(R.id.button_query).performClick();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedPointsAreListed() {
        assertEquals("alpha beta", names());
        // The second entry carries beta's latitude unchanged.
        assertEquals(30.2, ((PointerInfo) list.getAdapter().getItem(1)).getLatitude(), 0);
    }

    @Test
    public void listShowsTheLatitudeInDegreesMinutesAndSeconds() {
        // 0.35° is exactly 21′, so 30.35 shows as 30°21′0.0″; querying its name makes it row 0.
        save("gamma", 30.35);
        query("gamma", "", "");
        TextView latitude = list.getAdapter().getView(0, null, list).findViewById(R.id.pointer_latitude);
        assertEquals("30°21′0.0″", latitude.getText().toString());
    }

    @Test
    public void queryByNameOrTime() {
        // A partial name matches: "alp" finds only alpha.
        query("alp", "", "");
        assertEquals("alpha", names());
        // No point is dated within 2000, so the list is empty.
        query("", "2000-01-01", "2000-12-31");
        assertEquals("", names());
        // With no times and no name the helper lists everything.
        query("", "", "");
        assertEquals("alpha beta", names());
    }

    @Test
    public void exportDeleteAllImport() {
        // Export comes first so import can bring back the deleted points; delete needs the
        // confirmation before the list empties.
        shadowOf(manager).clickMenuItem(R.id.export_pointers);
        shadowOf(manager).clickMenuItem(R.id.select_all);
        shadowOf(manager).clickMenuItem(R.id.delete_pointers);
        confirm();
        assertEquals("", names());
        shadowOf(manager).clickMenuItem(R.id.import_pointers);
        assertEquals("alpha beta", names());
    }

    @Test
    public void deleteOneAfterConfirm() {
        // The long click opens a popup; its delete item only asks, so the list stays whole until
        // confirm().
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete));
        assertEquals("alpha beta", names());
        confirm();
        assertEquals("beta", names());
    }

    @Test
    public void detailGoesToThePointOnTheMainMap() {
        // The main screen is set up with location granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ContentActivity> main = Robolectric.buildActivity(ContentActivity.class).setup();
        // Clicking beta's row starts the detail screen; Robolectric only records that intent, so
        // it is built from getNextStartedActivity().
        list.performItemClick(null, 1, 1);
        PointerDetailActivity detail = Robolectric.buildActivity(PointerDetailActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.goto_map).performClick();
        // As Android 9 and later deliver it to the stopped single-task activity: after onStart.
        main.pause().stop().restart().start().newIntent(shadowOf(detail).getNextStartedActivity()).resume();
        // The camera sits on beta's latitude.
        MapEntity.CustomLatLng camera = main.get().mapFragment.mapEntity.getCamera().latLng;
        assertEquals(30.2, camera.lat, 1e-9);
    }
}
