/*
 * Hosts a map view and draws a home marker, a boat marker with heading and a track line on it
 * through a MapEntity. onCreate takes the shared database helper, drone, sound pool and
 * preferences from MyApplication and builds the MapRelativeLayout that onCreateView returns.
 * onStart applies the preferences and moves the camera, and onStop saves the camera to the "MAP"
 * preferences. The static CurrentLat, CurrentLng and CurrentLevel are written by onChangeStaue and
 * are shared by every instance, so a new fragment reopens where the last camera change left the
 * map.
 */
package cn.jalritro.fish.common.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.helper.PointerInfoDatabaseHelper;
import cn.jalritro.fish.common.helper.SoundPoolHelper;
import cn.jalritro.fish.common.manager.WpManager;
import cn.jalritro.fish.common.view.MapRelativeLayout;
import cn.jalritro.fish.map.MapEntity;
import cn.jalritro.fish.map.content.MapAplication;
import cn.jalritro.fish.map.content.MapFragment;

import org.britevel.core.drone.Drone;

public class SuperMapFragment extends MapFragment implements MapEntity.onSnapshotCallback, MapEntity.OnChangeStaueListener {
    /**
     * Set to HOME or BOAT just before that marker is created, so it holds the type of whichever
     * marker was created last.
     */
    MapEntity.CustomMarker.PointType pointType = MapEntity.CustomMarker.PointType.NONE;
    /**
     * Stays -1 until onChangeStaue gets a camera; loadCameraPosition uses the static position only
     * once this is above zero.
     */
    public static float CurrentLevel = -1;
    public static double CurrentLat = -1;
    public static double CurrentLng = -1;
    protected MapRelativeLayout view;

    protected PointerInfoDatabaseHelper dbHelper;
    protected MyApplication myApp;
    protected Drone drone;
    protected SharedPreferences prefs;
    protected int numSize = 100;
    protected float warnDistance = 2.5f;
    protected int level = 18;

    protected SoundPoolHelper soundPool;
    protected float mapRotate;
    protected boolean mapTypeV = false;


    @Override
    public void onStart() {
        // If the path size or alert distance preference is not a number, numSize or warnDistance
        // keeps its previous value, which is 100 or 2.5 at first.
        try {
            // Runs after setupMap in onCreate, which assigns prefs.
            numSize = Integer.parseInt(prefs.getString("pref_path_size", "100"));
        } catch (Exception e) {

        }
        try {
            warnDistance = Float.parseFloat(prefs.getString("pref_alart_distance", "2.5"));
        } catch (Exception e) {

        }

        String mapType = prefs.getString("pref_map_type", "0");
        String[] keys = this.getResources().getStringArray(R.array.map_type_value);
        // The map type is chosen by matching the stored value against the map_type_value array;
        // the boolean result is kept in mapTypeV.
        mapTypeV = mapEntity.setMapType(mapType, keys);

        // The camera is moved before super.onStart.
        loadCameraPosition();
        super.onStart();
    }

    @Override
    public void onStop() {
        saveCameraPosition();
        super.onStop();
    }

    /**
     * Does nothing if the map has no camera yet. Latitude and longitude are stored as floats, so
     * only about seven significant digits are kept.
     */
    public void saveCameraPosition() {
        MapEntity.CustomCamera position = mapEntity.getCamera();
        if (position == null) return;
        SharedPreferences settings = getActivity().getSharedPreferences("MAP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("lat", (float) position.latLng.lat);
        editor.putFloat("lng", (float) position.latLng.lng);
        editor.putFloat("zoom", position.level);
        editor.commit();
    }

    /**
     * A camera seen during this process wins over the saved one. On a first launch with nothing
     * saved, the camera goes to the default coordinates at zoom 2.0.
     */
    public void loadCameraPosition() {
        if (CurrentLevel > 0) {
            mapEntity.moveCamera(new MapEntity.CustomLatLng(CurrentLat, CurrentLng), CurrentLevel);
        } else {
            SharedPreferences settings = getActivity().getSharedPreferences("MAP", Context.MODE_PRIVATE);
            MapEntity.CustomLatLng latLng = new MapEntity.CustomLatLng(settings.getFloat("lat", 31.3330f),
                    settings.getFloat("lng", 117.1111f));
            float zoom = settings.getFloat("zoom", 2.0f);
            mapEntity.moveCamera(latLng, zoom);
        }
    }

    static int index_1 = 10;
    static int index_2 = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // myApp is set before super.onCreate because setupMap and the layout below read from it.
        myApp = (MyApplication) getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
        setupMap();
        // mapView and mapEntity are read only after super.onCreate has returned.
        view = new MapRelativeLayout(getActivity(), mapView, mapEntity, myApp);
        isXSCMap();
        // Registers this fragment so that camera changes reach onChangeStaue.
        mapEntity.onChangeStatueListener = this;
        soundPool = myApp.soundPool;
        wpManager = WpManager.getInstance().init(getContext());
    }


    private void setupMap() {
        dbHelper = myApp.dbHelper;
        drone = myApp.drone;
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * The bitmap comes back asynchronously through snapshot, which hands it to the application.
     */
    public void shotMap() {
        mapEntity.snapshot(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return view;

    }



    @Override
    public void snapshot(Bitmap bitmap) {
        myApp.setBitMap(bitmap);
    }

    @Override
    public boolean isGoogleMap() {
        return myApp.mapUser == MapAplication.MapUser.GOOGLEMAP;
    }

    @Override
    public boolean isAMap() {
        return myApp.mapUser == MapAplication.MapUser.AMAP;
    }

    @Override
    public boolean isXSCMap() {
        return myApp.mapUser == MapAplication.MapUser.XSCMAP;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onChangeStaue(float rotation) {
        // The negated rotation is stored before the null checks, so boat headings still follow map
        // rotation when no camera is available.
        this.mapRotate = -rotation;
        if (mapEntity == null) return;
        MapEntity.CustomCamera camera = mapEntity.getCamera();
        if (camera == null) return;
        CurrentLat = camera.latLng.lat;
        CurrentLng = camera.latLng.lng;
        CurrentLevel = camera.level;
    }

    @Override
    public void onReady() {

    }

    MapEntity.CustomMarker homeMarker = null;

    /**
     * The marker is created once, and later calls only move it. If addMarker returns null,
     * homeMarker stays null and the next call tries to create it again.
     */
    public void updateAddHome(MapEntity.CustomLatLng latLng) {
        if (homeMarker == null) {
            MapEntity.CustomMarkerSources cms = new MapEntity.CustomMarkerSources("Home", null, latLng, R.drawable.ic_marker_home);
            pointType = MapEntity.CustomMarker.PointType.HOME;
            homeMarker = mapEntity.addMarker(cms);
            if (homeMarker != null)
                homeMarker.setPointType(pointType);
        } else {
            homeMarker.setPosition(latLng);
        }
    }

    MapEntity.CustomLine polyline = null;

    public void updateLine(MapEntity.CustomLatLng latLng) {
        // A point at exactly 0,0 is treated as having no fix and is skipped.
        if (latLng.lat == 0 && latLng.lng == 0) return;
        // A path size of zero or less turns the track off. The first point creates the line, and
        // later points are appended with numSize * 5 as the second argument, for example 500 with
        // the default size of 100.
        if (this.numSize > 0) {
            if (polyline == null) {
                MapEntity.CustomPolylineSources plSources = new MapEntity.CustomPolylineSources(new MapEntity.CustomLatLng[]{latLng}, -169665, 5);
                polyline = mapEntity.addLine(plSources);
            } else {
                polyline.addPoint(latLng, numSize * 5);
            }
        }
    }


    WpManager wpManager = null;


    MapEntity.CustomMarker boatMarker = null;

    //绘制船只位置和朝向
    public void updateGpsBoatRaw(MapEntity.CustomLatLng latLng, float bearing) {
        if (boatMarker == null) {
            MapEntity.CustomMarkerSources cms = new MapEntity.CustomMarkerSources(
                    this.getResources().getString(R.string.tip_boat),
                    null, latLng, R.drawable.ic_mark_boat);
            pointType = MapEntity.CustomMarker.PointType.BOAT;
            boatMarker = mapEntity.addMarker(cms);
            boatMarker.setPointType(pointType);

            // The camera jumps to level 18 only on the first fix with nonzero coordinates.
            // Otherwise it is zoomed out to 1.
            if (latLng.lat != 0 && latLng.lng != 0)
                mapEntity.moveCamera(latLng, level);
            else
                mapEntity.moveCamera(latLng, 1);
        }
        boatMarker.setPosition(latLng);
        // The heading is made relative to the map. For example, a bearing of 90 on a map rotated
        // by 30 (mapRotate -30) gives a marker rotation of 60.
        boatMarker.setRotation(bearing + mapRotate);
    }

    /**
     * The flag is ignored, and every call returns the same drawable.
     */
    public int getPointerIconId(boolean flag) {
        return R.drawable.ic_mark_pointer_1;
    }

    public interface OnDeleteMarker {
        public void deleteMarker(MapEntity.CustomMarker customMarker);
    }

    public interface OnGotoHere {
        public void gotoHere(MapEntity.CustomLatLng latLng);
    }

}
