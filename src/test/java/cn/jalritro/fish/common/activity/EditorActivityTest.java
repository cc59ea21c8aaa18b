/*
 * Drives the waypoint editor through its real window under Robolectric: each test picks a tool by
 * clicking its button, sends touch events at map coordinates, and reads the waypoint total from
 * the on-screen counter. start() builds the activity, drains the main looper and centres the map
 * at LAT, LNG and zoom 17, so pixel offsets stand for known ground distances. Tests that recreate
 * or restart the activity must take the new instance from the controller or call start() again.
 * Dialogs are fetched as ShadowDialog's latest dialog after idling, so each lookup has to follow
 * the action that opened the dialog.
 */
package cn.jalritro.fish.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.fragment.EditorMapFragment;
import cn.jalritro.fish.common.fragment.dialog.EditorSurveyFragment;
import cn.jalritro.fish.common.manager.WpManager;
import cn.jalritro.fish.map.MapEntity;

/** The waypoint editor's jobs, driven by taps and strokes on its map. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * The camera centre every test starts from; the saved-file check and the stroke-length formula
     * both compare against these values.
     */
    private static final double LAT = 30, LNG = 120;
    private ActivityController<EditorActivity> controller;
    private EditorActivity activity;
    private View map;

    @Before
    public void start() {
        // setup() runs create, start and resume and makes the window visible, so map.getWidth()
        // and getHeight() are real sizes when taps are placed.
        controller = Robolectric.buildActivity(EditorActivity.class).setup();
        activity = controller.get();
        // Runs the posted work, such as fragment transactions, before the map fragment is looked
        // up.
        idle();
        EditorMapFragment fragment = (EditorMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.editor_map);
        // Zoom 17 is the level the stroke test's metres-per-pixel formula assumes; changing one
        // needs the other.
        fragment.mapEntity.moveCamera(new MapEntity.CustomLatLng(LAT, LNG), 17);
        map = fragment.mapView;
    }

    private static void idle() {
        // Robolectric's paused main looper only queues posted runnables; this runs every one that
        // is due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the window at the map's point (x, y), as a finger would: through the drawing layer and the tools. */
    private void touch(int action, float x, float y) {
        // Events go to the decor view rather than to the map, so any layer above the map receives
        // them first, as with a finger; x and y are offsets from the map's window position, so (0,
        // 0) is the map's top-left corner.
        int[] at = new int[2];
        map.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * xy holds x,y pairs: the first is the DOWN, each later pair a MOVE, and the UP repeats the
     * last pair; an odd length makes the loop read past the end.
     */
    private void stroke(float... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        // Idles so work posted when the stroke ends, such as opening the survey dialog, is done
        // before the caller checks.
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int count() {
        // Parses the total shown in wp_total_num; an empty or non-numeric counter throws
        // NumberFormatException.
        return Integer.parseInt(text(activity.getWindow().getDecorView(), R.id.wp_total_num));
    }

    private static AlertDialog alert() {
        // Idles first so a dialog posted by the preceding click exists; if none was shown the
        // result is null, and a non-AlertDialog makes the cast fail.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void tappedWaypointIsSavedOnLeavingReadBackAndRemovedWithTrash() throws Exception {
        click(R.id.editor_tools_marker);
        tap(map.getWidth() / 2f, map.getHeight() / 2f);
        assertEquals(1, count());

        // Tearing the activity down writes waypoint.csv in the external files directory; each line
        // is expected to begin with latitude then longitude.
        controller.pause().stop().destroy();
        List<String> csv = Files.readAllLines(new File(activity.getExternalFilesDir(null), "waypoint.csv").toPath());
        assertEquals(1, csv.size());
        String[] row = csv.get(0).split(",");
        // 1e-5 degrees is about a metre of latitude, so the centre tap must land practically on
        // the camera target.
        assertEquals(LAT, Double.parseDouble(row[0]), 1e-5);
        assertEquals(LNG, Double.parseDouble(row[1]), 1e-5);

        // A fresh activity reads the file back, which is why the counter shows 1 again.
        start();
        assertEquals(1, count());
        // its marker is drawn once the map is ready, where a tap with the trash tool finds it
        click(R.id.editor_tools_trash);
        tap(map.getWidth() / 2f, map.getHeight() / 2f);
        assertEquals(0, count());
    }

    @Test
    public void drawnStrokeBecomesWaypointsAlongIt() {
        click(R.id.editor_tools_draw);
        // 21 points 10 px apart on y = 150, from x = 100 to x = 300: a straight 200-pixel stroke.
        float[] xy = new float[2 * 21];
        for (int i = 0; i < 21; i++) {
            xy[2 * i] = 100 + 10 * i;
            xy[2 * i + 1] = 150;
        }
        stroke(xy);
        int n = count();
        assertTrue(n > 2);
        // Web Mercator ground size of one pixel at zoom 17: at LAT 30, cos = 0.866, so with
        // density 1 this is 0.866 × 40075016 / (256 × 131072) ≈ 1.03 m, and the stroke is about
        // 207 m.
        double metersPerPixel = Math.cos(Math.toRadians(LAT)) * 40075016
                / (256 * activity.getResources().getDisplayMetrics().density * Math.pow(2, 17));
        // The tolerance is n metres, one per waypoint, so a stroke cut into more points may drift
        // further from the straight length.
        assertEquals(200 * metersPerPixel, WpManager.getInstance().getTotleDistance(), n);

        tap(150, 100); // the tool is back to none: a tap adds nothing
        assertEquals(n, count());
    }

    @Test
    public void drawnPolygonOpensTheSurveyWhoseGridBecomesTheWaypoints() {
        // The polygon stroke traces a 100-pixel square and ends 5 px short of its first corner.
        click(R.id.editor_tools_poly);
        stroke(100, 50, 200, 50, 200, 150, 100, 150, 100, 55);
        Dialog survey = ShadowDialog.getLatestDialog();
        // Ids are looked up from the root view, so controls outside the branch holding R.id.area
        // are reached too.
        View panel = survey.findViewById(R.id.area).getRootView();
        String length = text(panel, R.id.waypointLength);

        // The angle bar is taken as the second child of angleView; reordering that group breaks
        // this lookup.
        SeekBar angle = (SeekBar) ((ViewGroup) panel.findViewById(R.id.angleView)).getChildAt(1);
        // A DPAD_RIGHT key press moves the bar as a user would, so its change listener runs; the
        // route length shown must change with the angle.
        angle.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertNotEquals(length, text(panel, R.id.waypointLength));

        // Confirming the panel turns the grid into waypoints, so the editor's total must equal the
        // panel's waypoint count.
        panel.findViewById(R.id.dialog_sure).performClick();
        idle();
        assertEquals(Integer.parseInt(text(panel, R.id.waypointNum)), count());
        assertTrue(count() >= 2);
    }

    /** The system recreates the editor while the survey panel shows; the panel, whose survey is not kept, closes. */
    @Test
    public void surveyPanelClosesWhenTheEditorIsRecreated() {
        click(R.id.editor_tools_poly);
        stroke(100, 50, 200, 50, 200, 150, 100, 150, 100, 55);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // recreate() destroys the activity and builds a new one from its saved state; the
        // controller then holds the new instance.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof EditorSurveyFragment));
    }

    @Test
    public void longClickOnTrashClearsAllOnYes() {
        click(R.id.editor_tools_marker);
        // Two taps 100 px apart make two separate waypoints.
        tap(120, 100);
        tap(220, 100);
        assertEquals(2, count());
        // The long click asks first; only the positive button clears every waypoint.
        activity.findViewById(R.id.editor_tools_trash).performLongClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count());
    }

    @Test
    public void addButtonTakesLatitudeAndLongitudeButNotAnEmptyField() {
        // The second pair leaves longitude empty, so the count must stay 1 after it; each round
        // reopens the dialog with the writer button.
        String[][] inputs = {{"30.5", "120.25"}, {"31", ""}};
        for (String[] input : inputs) {
            click(R.id.editor_tools_writer);
            AlertDialog dialog = alert();
            ((EditText) dialog.findViewById(R.id.waypoint_latitude)).setText(input[0]);
            ((EditText) dialog.findViewById(R.id.waypoint_longitude)).setText(input[1]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(1, count());
        }
    }

    @Test
    public void addDialogAnswersAfterTheScreenTurns() {
        // The dialog is opened, the activity recreated, and the dialog found afterwards is
        // cancelled; the second round checks that OK on a dialog opened before a recreation still
        // adds to the new activity.
        click(R.id.editor_tools_writer);
        controller.recreate();
        activity = controller.get();
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        click(R.id.editor_tools_writer);
        controller.recreate();
        activity = controller.get();
        AlertDialog dialog = alert();
        ((EditText) dialog.findViewById(R.id.waypoint_latitude)).setText("30.5");
        ((EditText) dialog.findViewById(R.id.waypoint_longitude)).setText("120.25");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, count());
    }
}
