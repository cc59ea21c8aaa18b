/*
 * Unlike the SDK's GoogleMap, which throws when it is used off the main thread, nothing here
 * checks the thread: the copy-on-write lists and volatile fields let markers, lines, circles and
 * the camera change from any thread, while postInvalidate asks the view to redraw.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Google Maps SDK's GoogleMap (see MapView): keeps the camera, the markers, lines
 * and circles, draws them on MapView's plain background and turns taps, long presses and drags on
 * the view into the listeners' calls.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** True when the listener has handled the click; else the camera centres on the marker and its info window shows. */
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    // Lists that may change on another thread while the view draws them.
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Circle> circles = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private volatile int mapType = MAP_TYPE_NORMAL;
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, view);
        polylines.add(polyline);
        view.postInvalidate();
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles, view);
        circles.add(circle);
        view.postInvalidate();
        return circle;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.applyTo(camera));
    }

    /** The plain map does not animate: the camera goes straight to its new place. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        view.postInvalidate();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Hands the callback a bitmap of the view as it draws now. */
    public void snapshot(SnapshotReadyCallback callback) {
        // The callback runs at once on the calling thread, before snapshot returns, whereas the
        // SDK delivers the snapshot later, asynchronously.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    void setCamera(CameraPosition position) {
        // Zoom is clamped to the fixed range 2 to 21 whatever the place or map type, whereas the
        // SDK's zoom limits vary with them.
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)),
                position.tilt, position.bearing);
        view.postInvalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** The normal map on a light ground, the hybrid one on a dark ground; circles, lines, then markers. */
    void draw(Canvas canvas) {
        // Every type but NORMAL gets the dark ground, MAP_TYPE_NONE included, while the SDK draws
        // no base map at all for MAP_TYPE_NONE.
        boolean normal = mapType == MAP_TYPE_NORMAL;
        canvas.drawColor(normal ? Color.rgb(232, 228, 216) : Color.rgb(46, 64, 52));
        Projection projection = getProjection();
        for (Circle circle : circles) {
            circle.draw(canvas, projection, paint);
        }
        for (Polyline polyline : polylines) {
            polyline.draw(canvas, projection, paint);
        }
        for (Marker marker : markers) {
            marker.draw(canvas, projection, paint, normal ? Color.BLACK : Color.WHITE);
        }
    }

    void tap(float x, float y) {
        Marker[] all = markers.toArray(new Marker[0]);
        for (Marker marker : all) {
            if (marker.infoWindowHits(x, y)) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
                return;
            }
        }
        Projection projection = getProjection();
        // the topmost, last drawn, marker first
        for (int i = all.length - 1; i >= 0; i--) {
            Marker marker = all[i];
            if (marker.hits(projection, x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    hideInfoWindows(all);
                    setCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing));
                    marker.showInfoWindow();
                }
                return;
            }
        }
        hideInfoWindows(all);
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    private void hideInfoWindows(Marker[] all) {
        for (Marker marker : all) {
            marker.hideInfoWindow();
        }
    }

    void longPress(float x, float y) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreen(x, y));
        }
    }

    /** Drags the map: the camera moves the opposite way by (dx, dy) screen pixels. */
    void scrollBy(float dx, float dy) {
        LatLng target = getProjection().fromScreen(view.getWidth() / 2.0 + dx, view.getHeight() / 2.0 + dy);
        setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }

    void zoomBy(float scaleFactor) {
        if (uiSettings.zoomGesturesEnabled) {
            setCamera(new CameraPosition(camera.target, camera.zoom + (float) (Math.log(scaleFactor) / Math.log(2)),
                    camera.tilt, camera.bearing));
        }
    }
}
