/*
 * Hosts the app's MapFragment in a Robolectric activity with native graphics, centres the camera
 * on a fixed place at zoom 10 and checks the map against a Web Mercator projection computed here.
 * worldSize, mercator and screen turn coordinates into view pixels for that camera; a marker must
 * appear in the snapshot at its projected pixel, and a long press at a projected pixel must come
 * back as the same coordinates within one pixel.
 */
package cn.jalritro.fish.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.jalritro.fish.map.content.MapFragment;

/** The map as the app's MapFragment builds it: markers drawn where asked, long presses turned into coordinates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleMapEntityTest {
    private static final double LAT = 30, LNG = 120;
    private static final int ZOOM = 10;

    /**
     * Returns the inherited mapView as the fragment's view and answers the map-kind queries as
     * Google only.
     */
    public static class HostedMap extends MapFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return mapView;
        }

        public void onReady() {
        }

        public boolean isAMap() {
            return false;
        }

        public boolean isGoogleMap() {
            return true;
        }

        public boolean isXSCMap() {
            return false;
        }
    }

    private MapEntity map;
    private View view;

    @Before
    public void showMap() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HostedMap fragment = new HostedMap();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs the tasks posted while the fragment was being created before mapEntity and mapView
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        map = fragment.mapEntity;
        view = fragment.mapView;
        map.moveCamera(new MapEntity.CustomLatLng(LAT, LNG), ZOOM);
    }

    /**
     * Width of the whole world in pixels at the test zoom: 256 times the density times 2^10, so
     * 262144 at density 1.
     */
    private double worldSize() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, ZOOM);
    }

    /** Where a point shows: Web Mercator, north up, the camera's target in the view's centre. */
    private Point screen(double lat, double lng) {
        double[] p = mercator(lat, lng), c = mercator(LAT, LNG);
        return new Point((int) Math.round(view.getWidth() / 2.0 + p[0] - c[0]),
                (int) Math.round(view.getHeight() / 2.0 + p[1] - c[1]));
    }

    private double[] mercator(double lat, double lng) {
        double s = Math.sin(Math.toRadians(lat));
        // x is the longitude's share of 360 degrees; y is 0.5 at the equator and falls towards the
        // north. So at latitude 0 and longitude 120, the result is (0.833, 0.5) times the world
        // size.
        return new double[]{(lng + 180) / 360 * worldSize(), (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize()};
    }

    @Test
    public void markerIsDrawnAtItsPlace() {
        Bitmap icon = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        map.addMarker(new MapEntity.CustomMarkerSources(new MapEntity.CustomLatLng(30.05, 120.08), icon, "boat"));
        final Bitmap[] shot = new Bitmap[1];
        // The callback writes into an array because a lambda cannot assign a local; shot[0] is
        // read right after, so the callback has to have run by then.
        map.snapshot(bitmap -> shot[0] = bitmap);

        Point p = screen(30.05, 120.08);
        assertEquals(Color.RED, shot[0].getPixel(p.x, p.y));
        // Red must not reach 8 pixels right or below, which keeps the check from passing on a red
        // area wider than the 6-pixel icon.
        assertNotEquals(Color.RED, shot[0].getPixel(p.x + 8, p.y));
        assertNotEquals(Color.RED, shot[0].getPixel(p.x, p.y + 8));
    }

    @Test
    public void longPressGivesThePressedPlace() {
        final MapEntity.CustomLatLng[] pressed = new MapEntity.CustomLatLng[1];
        map.longClickListener = latLng -> pressed[0] = latLng;
        Point p = screen(29.97, 120.05);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // Advances the looper past the long-press timeout, with 200 ms to spare, so the press
        // registers before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));

        // Degrees of longitude per pixel, about 0.00137 at density 1, used as the tolerance for
        // both coordinates.
        double pixel = 360 / worldSize();
        assertEquals(29.97, pressed[0].lat, pixel);
        assertEquals(120.05, pressed[0].lng, pixel);
    }
}
