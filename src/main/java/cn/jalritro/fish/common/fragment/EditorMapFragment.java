/*
 * Map fragment for editing a waypoint route. On creation it registers as the map's ready, click
 * and marker listener and reads saved waypoints. Between onStart and onStop it listens to the
 * drone to draw the boat position, heading and home. Map and marker taps go to the host activity
 * through OnEditorMapListener. The host edits waypoints through the public methods, which delegate
 * to wpManager. onStop writes the waypoints and saves the camera so the next onStart restores
 * them.
 */
package cn.jalritro.fish.common.fragment;

import android.content.Context;
import android.os.Bundle;

import cn.jalritro.fish.common.util.MapPointConvertUtil;
import cn.jalritro.fish.map.MapEntity;

import java.util.List;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.variables.Home;
import org.britevel.core.helpers.coordinates.Coord2D;

public class EditorMapFragment extends SuperMapFragment implements DroneInterfaces.OnDroneListener,
		MapEntity.OnCustomMarkerClickListener, MapEntity.OnCustomMapClickListener {

	OnEditorMapListener listener = null;

	/***********************************************************************************
	 * Overrode methods
	 ***********************************************************************************/

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host activity must implement OnEditorMapListener, or this cast throws
		// ClassCastException during attach.
		listener = (OnEditorMapListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapEntity.mapReady = this;
		mapEntity.mapClickListener = this;
		mapEntity.onMarkerClickListener = this;
		wpManager.readWaypoint();
	}

	@Override
	public void onReady() {
		super.onReady();
		// The map was not ready when onStart moved the camera.
		loadCameraPosition();
		wpManager.updateWaypointToMap(mapEntity);
		updateHome(drone);
	}

	@Override
	public void onStart() {
		loadCameraPosition();
		wpManager.updateWaypointToMap(mapEntity);
		// On a Google map the home marker is left to onReady, which repeats this step.
		if (!isGoogleMap()) {
			updateHome(drone);
		}
		drone.events.addDroneListener(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		drone.events.removeDroneListener(this);
		wpManager.writeWaypoint();
		saveCameraPosition();
		super.onStop();
	}

	/***********************************************************************************
	 * Drone Interfaces
	 ***********************************************************************************/

	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
		case GPS:
			// The latest fix is converted to the map's own lat/lng type and drawn as the boat,
			// using the drone yaw as heading, then passed to updateLine.
			Coord2D lastGpsPosition = drone.GPS.getPosition();
			MapEntity.CustomLatLng lastGPS = new MapEntity.CustomLatLng(lastGpsPosition.getLat(), lastGpsPosition.getLng());
			updateGpsBoatRaw(lastGPS, (float) (drone.orientation.getYaw()));
			updateLine(lastGPS);
			break;
		case HOME:
			updateHome(drone);
			break;
		default:
			break;
		}
	}

	private void updateHome(Drone drone) {
		Home home = drone.home;
		// Invalid home positions are skipped, so no home marker appears until the drone reports a
		// valid one.
		if (home.isValid()) {
			Coord2D homeLatLng = home.getCoord();
			updateAddHome(new MapEntity.CustomLatLng(homeLatLng.getLat(), homeLatLng.getLng()));
		}
	}

	/***********************************************************************************
	 * Map Listener
	 ***********************************************************************************/

	@Override
	public boolean clickMarker(MapEntity.CustomMarker marker) {
		listener.onClickMarker(marker);
		// Returning true marks the marker click as handled.
		return true;
	}

	@Override
	public void mapClick(MapEntity.CustomLatLng cll) {
		listener.onClickMap(cll);
	}

	/***********************************************************************************
	 * Public method for activity
	 ***********************************************************************************/

	public void updateWaypoints(List<Coord2D> coords) {
		wpManager.updateWaypoints(mapEntity, coords);
	}

	public void updateSurveypoints(List<Coord2D> coords) {
		wpManager.updateSurveypoints(mapEntity, coords);
	}

	public void clearSurveypoints() {
		wpManager.clearSurveypoints();
	}

	public void addWaypoint(MapEntity.CustomLatLng cLL) {
		wpManager.addWaypoint(cLL);
		// Redraws the waypoints after adding one; the removal methods are instead given mapEntity
		// to redraw themselves.
		wpManager.updateWaypointToMap(mapEntity);
	}

	public void removeWaypoint(MapEntity.CustomMarker marker) {
		wpManager.removeMarker(marker, mapEntity);
	}

	public void removeAllWaypoint() {
		wpManager.removeAllWaypoints(mapEntity);
	}

	public List<Coord2D> convertPath(List<Coord2D> path) {
		return MapPointConvertUtil.projectPathIntoMap(path, mapEntity);
	}

	/**
	 * Callback the host activity implements to receive map and marker taps.
	 */
	public interface OnEditorMapListener {
		void onClickMap(MapEntity.CustomLatLng cll);

		void onClickMarker(MapEntity.CustomMarker marker);
	}
}
