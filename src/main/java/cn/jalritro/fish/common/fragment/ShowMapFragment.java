/*
 * Shows one stored point on the map set up by SuperMapFragment, drawn as a marker with a circle of
 * radius warnDistance, and follows GPS fixes. The point has to be given through setPointerInfo
 * before it can be drawn. onCreate registers this fragment as mapEntity.mapReady. onStart and
 * onReady each replace any earlier marker and centre the camera on the point at the inherited
 * level. updateGps passes each fix to updateGpsBoatRaw and moves the camera there.
 */
package cn.jalritro.fish.common.fragment;

import android.os.Bundle;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.entity.PointerInfo;
import cn.jalritro.fish.map.MapEntity;

/**
 * 用于显示地图的Fragment。
 */
public class ShowMapFragment extends SuperMapFragment {
    /**
     * Point to display; while it is null, onStart and onReady draw nothing.
     */
    private PointerInfo pointerInfo = null;
    /**
     * The point's marker and circle on the map, removed before they are drawn again.
     */
    private MapEntity.CustomMarkerCircle pointerMarker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapEntity.mapReady = this;
    }

    /**
     * Draws the marker and warning circle when the map becomes ready; onStart does the same, each
     * in place of the one drawn before.
     */
    @Override
    public void onReady() {
        if (pointerInfo != null) {
            MapEntity.CustomLatLng customLatLng = new MapEntity.CustomLatLng(pointerInfo.getLatitude(), pointerInfo.getLongitude());
            MapEntity.CustomMarkerSources sources = new MapEntity.CustomMarkerSources(pointerInfo.getPointerName(), null, customLatLng, R.drawable.ic_mark_pointer_1);
            MapEntity.CustomCircleSources circleSources = new MapEntity.CustomCircleSources(customLatLng, warnDistance);
            MapEntity.CustomMarkerCircleSources markerCircleSources = new MapEntity.CustomMarkerCircleSources(circleSources, sources);
            // The old pair is removed first, so the point keeps a single marker and circle.
            if (pointerMarker != null) {
                pointerMarker.remove();
            }
            pointerMarker = mapEntity.addMarkerCircle(markerCircleSources);
            // Centres the camera on the point at the inherited zoom level.
            mapEntity.moveCamera(customLatLng, level);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (pointerInfo != null) {

            MapEntity.CustomLatLng customLatLng = new MapEntity.CustomLatLng(pointerInfo.getLatitude(), pointerInfo.getLongitude());
            MapEntity.CustomMarkerSources sources = new MapEntity.CustomMarkerSources(pointerInfo.getPointerName(), null, customLatLng, R.drawable.ic_mark_pointer_1);
            MapEntity.CustomCircleSources circleSources = new MapEntity.CustomCircleSources(customLatLng, warnDistance);
            MapEntity.CustomMarkerCircleSources markerCircleSources = new MapEntity.CustomMarkerCircleSources(circleSources, sources);
            // Same replacement as in onReady, so whichever of the two runs last leaves one marker.
            if (pointerMarker != null) {
                pointerMarker.remove();
            }
            pointerMarker = mapEntity.addMarkerCircle(markerCircleSources);
            mapEntity.moveCamera(customLatLng, level);
        }
    }

    public void updateGps(double latitude, double longitude) {
        MapEntity.CustomLatLng latLng = new MapEntity.CustomLatLng(latitude, longitude);
        updateGpsBoatRaw(latLng, 0);
        // Passes -1 where the point drawing passes level; moveCamera decides what that value does.
        mapEntity.moveCamera(latLng, -1);
    }

    /**
     * Takes effect only when onStart or onReady runs afterwards, since those are the only places
     * that draw the point.
     */
    public void setPointerInfo(PointerInfo pointerInfo) {
        this.pointerInfo = pointerInfo;
    }

}
