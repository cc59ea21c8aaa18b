/*
 * Runs a waypoint editor screen made of three layout fragments: a map, a gesture layer over it and
 * a tool bar, with the activity passing events between them. The selected tool decides what each
 * event does. DRAW and POLY turn gesture capture on, MARKER makes map clicks add waypoints, and
 * TRASH makes marker clicks remove them. A finished gesture path is converted by the map fragment
 * and then either replaces the waypoint list or starts a SurveyManager shown in a survey dialog.
 * The WpManager instance calls update() to refresh the waypoint count and total distance, from the
 * time onCreate registers this activity until onDestroy unregisters it.
 */
package cn.jalritro.fish.common.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.fragment.EditorGestureMapFragment;
import cn.jalritro.fish.common.fragment.EditorMapFragment;
import cn.jalritro.fish.common.fragment.EditorToolsFragment;
import cn.jalritro.fish.common.fragment.dialog.EditorSurveyFragment;
import cn.jalritro.fish.common.manager.SurveyManager;
import cn.jalritro.fish.common.manager.WpManager;
import cn.jalritro.fish.common.view.DialogAddWaypoint;
import cn.jalritro.fish.common.view.DialogYesNo;
import cn.jalritro.fish.map.MapEntity;

import java.util.List;

import org.britevel.core.helpers.coordinates.Coord2D;

public class EditorActivity extends SuperActivity implements
        EditorGestureMapFragment.OnEditorGesturePathListener,
        EditorMapFragment.OnEditorMapListener,
        EditorToolsFragment.OnEditorToolSelected,
        EditorSurveyFragment.OnEditorSurveyListener,
        WpManager.WpUpdateImpl,
        DialogAddWaypoint.AddWaypointDialogListener
{

    FragmentManager fragmentManager = null;
    EditorMapFragment eMapFragment = null;
    EditorGestureMapFragment eGestureFragment = null;
    EditorToolsFragment eToolsFragment = null;
    /**
     * Replaced by a new SurveyManager each time a POLY gesture finishes; only the most recent one
     * is kept.
     */
    SurveyManager surveyManager = null;
    /**
     * update() reads the waypoint count and total distance from this instance.
     */
    WpManager wpManager = WpManager.getInstance();
    TextView wpNumText, wpDistanceM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        fragmentManager = getSupportFragmentManager();

        // The fragments come from the inflated layout, and the callbacks below use them without
        // null checks, so they must be looked up after setContentView.
        eMapFragment = (EditorMapFragment) fragmentManager.findFragmentById(R.id.editor_map);
        eGestureFragment = (EditorGestureMapFragment) fragmentManager.findFragmentById(R.id.editor_gesture);
        eToolsFragment = (EditorToolsFragment) fragmentManager.findFragmentById(R.id.editor_tools);
        wpNumText = (TextView) findViewById(R.id.wp_total_num);
        wpDistanceM = (TextView) findViewById(R.id.wp_total_distance);
        // This activity is the listener for the shared WpManager instance until onDestroy, so
        // update() refreshes these two text views.
        wpManager.setWpUpdateImpl(this);
        setTitle(R.string.main_wp_edit);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener before the activity is torn down means later WpManager updates no
        // longer reach this activity's text views.
        wpManager.setWpUpdateImpl(null);
        super.onDestroy();
    }

    @Override
    public void onPathFinished(List<Coord2D> path) {
        // The raw gesture path goes through the map fragment's convertPath first, and both tool
        // branches use the converted list.
        List<Coord2D> points = eMapFragment.convertPath(path);

        EditorToolsFragment.EditorTools tool = eToolsFragment.getTool();
        // DRAW replaces all waypoints with the drawn points, then resets the tool to NONE, so each
        // path is used only once.
        if (tool == EditorToolsFragment.EditorTools.DRAW) {
            eMapFragment.updateWaypoints(points);
            eToolsFragment.setTool(EditorToolsFragment.EditorTools.NONE);
        } else if (tool == EditorToolsFragment.EditorTools.POLY) {
            // draw polygon
            try {
            	surveyManager  = new SurveyManager(points , drone.home.getCoord(), this);
            	EditorSurveyFragment esf = new EditorSurveyFragment(surveyManager);
                esf.show(fragmentManager, "");
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.waypoint_error_1), Toast.LENGTH_SHORT).show();
            }
            eToolsFragment.setTool(EditorToolsFragment.EditorTools.NONE);
        }

    }

    // Map callbacks
    //==============================================================================================
    @Override
    public void onClickMarker(MapEntity.CustomMarker marker) {
        // Marker clicks only act while TRASH is selected; every other tool ignores them.
        if (eToolsFragment.getTool() == EditorToolsFragment.EditorTools.TRASH) {
            eMapFragment.removeWaypoint(marker);
        }
    }

    @Override
    public void onClickMap(MapEntity.CustomLatLng latLng) {
        // Map clicks only add a waypoint while MARKER is selected.
        if (eToolsFragment.getTool() == EditorToolsFragment.EditorTools.MARKER) {
            eMapFragment.addWaypoint(latLng);
        }
    }

    // Toolbar callbacks
    //==============================================================================================
    @Override
    public void editorToolChanged(EditorToolsFragment.EditorTools tools) {
        // Only DRAW and POLY consume freehand paths through onPathFinished, so they are the only
        // tools that turn gesture detection on; NONE, MARKER and TRASH turn it off.
        switch (tools){
            case NONE:
                eGestureFragment.disableGestureDetection();
                break;
            case MARKER:
                eGestureFragment.disableGestureDetection();
                break;
            case DRAW:
                eGestureFragment.enableGestureDetection();
                break;
            case POLY:
                eGestureFragment.enableGestureDetection();
                break;
            case TRASH:
                eGestureFragment.disableGestureDetection();
                break;
        }
    }

    @Override
    public void editorToolLongClicked(EditorToolsFragment.EditorTools tools) {

        // Only a long press on TRASH does anything. It asks for confirmation, and "yes" clears
        // every waypoint through the map fragment while "no" does nothing.
        switch (tools) {
            case TRASH:
                DialogYesNo dialog = DialogYesNo.newInstance(
                        getString(R.string.dialog_wpdel_title),
                        getString(R.string.dialog_wpdel_context),
                        new DialogYesNo.Listener() {
                            @Override
                            public void onYes() {
                                eMapFragment.removeAllWaypoint();
                            }
                            @Override
                            public void onNo() {
                            }
                        }
                );
                dialog.show(fragmentManager, "");
                break;
            default: break;
        }
    }

    @Override
    public void addWaypoint() {
        // Opens a dialog with this activity as its listener; the coordinates it returns arrive in
        // onYes below.
        DialogAddWaypoint dialog = DialogAddWaypoint.newInstance(
                getString(R.string.dialog_wpadd_title),
                R.layout.dialog_add_waypoint,
                this
        );
        dialog.show(fragmentManager, "");
    }

    @Override
    public void onYes(double lat, double lng) {
        // Dialog coordinates go through the same map fragment call as a MARKER-tool map click.
        eMapFragment.addWaypoint(new MapEntity.CustomLatLng(lat, lng));
    }

    @Override
    public void onNo() {
    }

    // Waypoint editor callbacks
    //==============================================================================================
    @Override
    public void updateSurveypoints(List<Coord2D> points) {
        // Survey and waypoint callbacks pass their point lists straight to the map fragment, which
        // does the drawing.
        eMapFragment.updateSurveypoints(points);
    }

    @Override
    public void updateWaypoints(List<Coord2D> points) {
        eMapFragment.updateWaypoints(points);
    }

    @Override
    public void clearSurveypoints() {
        eMapFragment.clearSurveypoints();
    }

	@Override
	public void update() {
		// The distance shows one decimal place and an "(m)" suffix, e.g. 123.456 becomes
		// "123.5(m)". String.format uses the default locale, so the decimal separator can be a
		// comma.
		wpNumText.setText(String.valueOf(wpManager.getWaypointNum()));
		wpDistanceM.setText(String.format("%.1f(m)",wpManager.getTotleDistance()));
	}

}
