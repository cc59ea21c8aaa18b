/*
 * Adapts a Google Maps MapView to the MapEntity abstraction, so callers work with CustomLatLng,
 * CustomMarker, CustomLine and similar wrappers instead of Google model types. create() must run
 * first: it forwards the host's state to the MapView and requests the map asynchronously, and
 * onMapReady later stores the GoogleMap, configures UI settings and wires click and camera
 * listeners to the listener fields inherited from MapEntity. Until that callback arrives, most
 * builder and camera methods return null or do nothing. The marker map is shared between
 * addMarker, GoogleMarker.remove and the marker-click listener so that a clicked Google Marker can
 * be turned back into its wrapper.
 */
package cn.jalritro.fish.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMapEntity extends MapEntity implements GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener, OnMapReadyCallback {
    /**
     * Supplied by the host; lifecycle calls below forward to it, so the host must call them from
     * its own matching lifecycle callbacks.
     */
    private MapView mapView;
    /**
     * Null until onMapReady; the null checks elsewhere depend on this.
     */
    private GoogleMap googleMap;
    /**
     * Only markers created by addMarker are registered here, so the marker-click listener passes
     * null for markers from addMarkerCircle or anything else not put in this map.
     */
    private Map<Marker, MapEntity.CustomMarker> map = new HashMap<>();

    /**
     * Thin wrapper over one Google Marker; several wrappers may exist for the same Marker, since
     * click callbacks and getCustomMarker build new ones.
     */
    private class GoogleMarker implements CustomMarker {
        public Marker marker;

        public GoogleMarker(Marker marker) {
            super();
            this.marker = marker;
        }

        @Override
        public boolean equalMarker(CustomMarker customMarker) {
            if (customMarker == null)
                return false;
            if (marker.equals(((GoogleMarker) customMarker).marker))
                return true;
            return false;
        }

        @Override
        public void setPosition(CustomLatLng latLng) {
            marker.setPosition(new LatLng(latLng.lat, latLng.lng));
        }

        @Override
        public void setRotation(float angle) {
            marker.setRotation(angle);
        }

        @Override
        public void setIcon(int resId) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(resId));
        }

        @Override
        public void remove() {
            map.remove(marker);
            marker.remove();
        }

        @Override
        public CustomLatLng getPosition() {
            LatLng latLng = marker.getPosition();
            return new CustomLatLng(latLng.latitude, latLng.longitude);
        }

        @Override
        public void setIcon(Bitmap bitmap) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }

        @Override
        public void setVisible(boolean visible) {
            marker.setVisible(visible);
        }

        @Override
        public void setPointType(PointType type) {
            marker.setTag(type);
        }

        @Override
        public PointType getPointType() {
            if (marker.getTag() instanceof PointType) {
                return (PointType) marker.getTag();
            } else {
                return PointType.NONE;
            }
        }
    }

    public GoogleMapEntity(boolean offLine, Context context, MapView mapView) {
        super(offLine, context);
        this.mapView = mapView;
    }

    /**
     * Must be called before anything else; getMapAsync eventually calls onMapReady on this object.
     */
    public void create(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    public void resume() {
        mapView.onResume();
    }

    public void pause() {
        mapView.onPause();
    }

    public void destroy() {
        mapView.onDestroy();
    }

    /**
     * Animates to the given target with the requested bearing, keeping the current zoom and
     * forcing tilt to 0.
     */
    public void rotateCamera(CustomLatLng position, float bearing) {
        if (googleMap == null) {
            return;
        }
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(position.lat, position.lng), googleMap.getCameraPosition().zoom, 0, bearing)));
    }

    /**
     * A level of 0 or below keeps the current zoom; for example moveCamera(p, 0) only recentres,
     * while moveCamera(p, 15) also zooms to 15. The move is immediate, not animated.
     */
    public void moveCamera(CustomLatLng customLatLng, float level) {
        if (googleMap == null) {
            return;
        }
        if (level > 0) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(customLatLng.lat, customLatLng.lng), level));
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(customLatLng.lat, customLatLng.lng), googleMap.getCameraPosition().zoom));
        }
    }

    @Override
    public boolean setMapType(String type, String[] types) {
        if (googleMap == null) {
            return true;
        }
        int mapType;
        if (type.equalsIgnoreCase(types[0])) {
            mapType = GoogleMap.MAP_TYPE_NORMAL;
        } else if (type.equalsIgnoreCase(types[1])) {
            mapType = GoogleMap.MAP_TYPE_HYBRID;
        } else {
            mapType = GoogleMap.MAP_TYPE_NORMAL;
        }
        googleMap.setMapType(mapType);
        return true;
    }

    @Override
    public CustomCamera getCamera() {
        if (googleMap == null) {
            return null;
        }
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        CustomCamera camera = new CustomCamera();
        camera.latLng = new CustomLatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
        camera.level = cameraPosition.zoom;
        return camera;
    }

    @Override
    public CustomMarker addMarker(CustomMarkerSources source) {
        if (googleMap == null) {
            return null;
        }
        CustomLatLng customLatlng = source.latLng;
        LatLng latLng = new LatLng(customLatlng.lat, customLatlng.lng);
        MarkerOptions markerOptions = new MarkerOptions();
        if (source.title != null) {
            markerOptions.title(source.title);
        }
        if (source.content != null) {
            markerOptions.snippet(source.content);
        }
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(latLng);
        if (source.iconId > 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(source.iconId));
        }
        if (source.bitmap != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(source.bitmap));
        }
        Marker marker = googleMap.addMarker(markerOptions);
        GoogleMarker customMarker = new GoogleMarker(marker);
        map.put(marker, customMarker);
        return customMarker;
    }

    @Override
    public CustomTileOverlay addTileOverlay(List<CustomLatLng> list, int[] values) {
        return null;
    }

    public class GoogleTileOverlay implements CustomTileOverlay {
        TileOverlay tileOverlay;

        public GoogleTileOverlay(TileOverlay overlay) {
            super();
            tileOverlay = overlay;
        }

        @Override
        public void remove() {
            tileOverlay.remove();
        }
    }

    @Override
    public CustomLine addLine(CustomPolylineSources sources) {
        if (googleMap == null) {
            return null;
        }
        float width = sources.width == 0 ? 6 : sources.width;
        PolylineOptions polylineOptions = new PolylineOptions().color(sources.color).width(width).zIndex(1);
        if (sources.latLngs != null) {
            LatLng[] latLngs = new LatLng[sources.latLngs.length];
            for (int i = 0; i < latLngs.length; i++) {
                CustomLatLng latLng = sources.latLngs[i];
                latLngs[i] = new LatLng(latLng.lat, latLng.lng);
            }
            polylineOptions.add(latLngs);
        }
        return new GoogleLine(googleMap.addPolyline(polylineOptions));
    }

    public class GoogleLine implements CustomLine {
        Polyline polyline;

        public GoogleLine(Polyline polyline) {
            super();
            this.polyline = polyline;
        }

        @Override
        public void addPoint(CustomLatLng latLng, int maxSize) {
            List<LatLng> list = polyline.getPoints();
            if (list.size() >= maxSize && maxSize != 0) {
                list.remove(0);
            }
            list.add(new LatLng(latLng.lat, latLng.lng));
            polyline.setPoints(list);
        }

        @Override
        public void removeData() {
        }

        @Override
        public void remove() {
            polyline.remove();
        }

        @Override
        public void setPoints(List<CustomLatLng> list) {
            List<LatLng> points = new ArrayList<>();
            for (CustomLatLng customLatlng : list) {
                points.add(new LatLng(customLatlng.lat, customLatlng.lng));
            }
            polyline.setPoints(points);
        }
    }



    @Override
    public MapEntity.CustomMarkerCircle addMarkerCircle(MapEntity.CustomMarkerCircleSources source) {
        if (googleMap == null) {
            return null;
        }
        MapEntity.CustomMarkerSources msource = source.markerSources;
        MapEntity.CustomLatLng customLatlng = msource.latLng;
        LatLng latLng = new LatLng(customLatlng.lat, customLatlng.lng);
        MarkerOptions markerOptions = new MarkerOptions()
                .title(msource.title)
                .snippet(msource.content)
                .anchor(0.5f, 0.5f)
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(msource.iconId));

        MapEntity.CustomCircleSources circleSources = source.circleSources;
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng).radius(circleSources.warnDistance).strokeWidth(0f)
                .strokeColor(Color.argb(100, 255, 255, 102))
                .fillColor(Color.argb(50, 255, 255, 102));
        return new GoogleMarkerCircle(markerOptions, circleOptions).bulidMarkerCircle();
    }

    public class GoogleMarkerCircle implements MapEntity.CustomMarkerCircle {

        private CircleOptions circleOptions;

        private MarkerOptions markerOptions;

        private Circle circle;

        public Marker marker;

        public GoogleMarkerCircle(MarkerOptions markerOptions, CircleOptions circleOptions) {
            this.markerOptions = markerOptions;
            this.circleOptions = circleOptions;
        }

        /**
         * Adds the circle before the marker; relies on the caller having checked that googleMap is
         * ready.
         */
        public GoogleMarkerCircle bulidMarkerCircle() {
            this.circle = GoogleMapEntity.this.googleMap.addCircle(circleOptions);
            this.marker = GoogleMapEntity.this.googleMap.addMarker(markerOptions);
            return this;
        }

        @Override
        public void remove() {
            // Removes both map objects; the wrapper cannot be reused afterwards.
            circle.remove();
            marker.remove();
        }

        @Override
        public CustomMarker getCustomMarker() {
            return new GoogleMarker(marker);
        }

        @Override
        public void showWindowInfo() {
            LatLng latLng = marker.getPosition();
            GoogleMapEntity.this.moveCamera(new MapEntity.CustomLatLng(latLng.latitude,
                    latLng.longitude), googleMap.getCameraPosition().zoom);
            marker.showInfoWindow();
        }

        @Override
        public String getContent() {
            return marker.getSnippet();
        }

        @Override
        public String getTitle() {
            return marker.getTitle();
        }

        @Override
        public void setPointType(MapEntity.CustomMarker.PointType type) {
            marker.setTag(type);
        }

        @Override
        public MapEntity.CustomMarker.PointType getPointType() {
            if (marker.getTag() instanceof MapEntity.CustomMarker.PointType) {
                return (MapEntity.CustomMarker.PointType) marker.getTag();
            } else {
                return MapEntity.CustomMarker.PointType.NONE;
            }
        }

        @Override
        public void setContent(String content) {
            this.marker.setSnippet(content);
        }

        @Override
        public void setTitle(String title) {
            this.marker.setTitle(title);
        }

        @Override
        public MapEntity.CustomLatLng getPosition() {
            LatLng latLng = marker.getPosition();
            return new MapEntity.CustomLatLng(latLng.latitude, latLng.longitude);
        }
    }




    @Override
    public void onInfoWindowClick(Marker marker) {
        if (myWindowClickListener != null) {
            CustomLatLng latLng = new CustomLatLng(marker.getPosition().latitude, marker.getPosition().longitude);
            myWindowClickListener.onMarkerClick(latLng, marker.getTitle(), new GoogleMarker(marker));
        }
    }



    @Override
    public void onMapLongClick(LatLng latLng) {
        if (longClickListener != null) {
            longClickListener.longClick(new CustomLatLng(latLng.latitude, latLng.longitude));
        }
    }

    @Override
    public void snapshot(final onSnapshotCallback callback) {
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                callback.snapshot(bitmap);
            }
        });
    }

    @Override
    public void correctCamera() {
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(googleMap.getCameraPosition().target, googleMap.getCameraPosition().zoom, 0, 0)));
    }


    @Override
    public void saveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        if (mapReady != null) {
            mapReady.onReady();
        }
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnMapLongClickListener(this);
        googleMap.setOnMapClickListener(this);

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.clickMarker(GoogleMapEntity.this.map.get(marker));
                }
                // Returning false lets the map keep its default marker-click behaviour, such as
                // showing the info window.
                return false;
            }
        });

        // Any exception while attaching the camera listener is swallowed, so map setup still
        // completes without bearing updates.
        try {
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if (onChangeStatueListener != null) {
                        onChangeStatueListener.onChangeStaue(cameraPosition.bearing);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.mapClick(new CustomLatLng(latLng.latitude, latLng.longitude));
        }
    }


    @Override
    public CustomLatLng latLngFromPoint(int x, int y) {
        LatLng latLng = googleMap.getProjection().fromScreenLocation(new Point(x, y));
        return new CustomLatLng(latLng.latitude, latLng.longitude);
    }

    /**
     * Coordinates used with this map are returned unchanged.
     */
    public CustomLatLng convertToGps(CustomLatLng latLng) {
        return latLng;
    }

}
