/*
 * Defines the provider-neutral map contract the rest of the app codes against. A subclass wraps a
 * concrete map view and turns these abstract calls into that provider's markers, lines, tile
 * overlays and camera moves. Plain source classes such as CustomMarkerSources carry data in, and
 * the returned handle interfaces let callers update or remove what they added. The hosting
 * fragment drives the lifecycle methods create, resume, pause, saveInstanceState and destroy from
 * its own Android callbacks. The public listener fields are left for the caller to assign and stay
 * null until then.
 */
package cn.jalritro.fish.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.util.List;

public abstract class MapEntity {

    public Context context;

    /**
     * Each gradient runs from a fully transparent colour to the same colour made opaque. Pair it
     * with ALT_HEATMAP_GRADIENT_START_POINTS, whose entries match the colours by index: 0 for the
     * transparent colour, 0.5 for the opaque one.
     */
    protected static final int[] ALT_HEATMAP_GRADIENT_RED = {Color.argb(0,255, 0, 0), Color.rgb(255, 0, 0)};
    protected static final int[] ALT_HEATMAP_GRADIENT_BLUE = {Color.argb(0,0,0, 255),Color.rgb(0,0, 255)};
    protected static final int[] ALT_HEATMAP_GRADIENT_GREEN = {Color.argb(0,0, 255, 0), Color.rgb( 0,255, 0)};
    public static final float[] ALT_HEATMAP_GRADIENT_START_POINTS = {0f,0.5f};

    /**
     * Only the context is stored; the canlocation flag is accepted but not kept by this base
     * class.
     */
    public MapEntity(boolean canlocation, Context context) {
        this.context = context;
    }

    public interface onSnapshotCallback{
        public void snapshot(Bitmap bitmap);
    }

    /**
     * The result arrives through the callback rather than a return value, so the bitmap may be
     * delivered after this call returns.
     */
    public abstract void snapshot(onSnapshotCallback callback);

    public abstract void create(Bundle savedInstanceState);

    public abstract void resume();

    public abstract void saveInstanceState(Bundle outState);

    public abstract void pause();

    public abstract void destroy();

    public abstract CustomLatLng latLngFromPoint(int x,int y);

    /**
     * The colour array travels alongside the points, and the returned handle's remove() is the way
     * to take the overlay off again.
     */
    public abstract CustomTileOverlay addTileOverlay(List<CustomLatLng> list, int[] list_color);

    public enum DiagramColor{
        RED,
        GREEN,
        BLUE
    }

    public interface CustomTileOverlay{
        public void remove();
    }

    public abstract void moveCamera(CustomLatLng target,float zoom);

    public static class CustomCamera{
        public CustomLatLng latLng;
        public float level;
    }

    public abstract CustomCamera getCamera();

    public interface CustomMarker{
        public void setPosition(MapEntity.CustomLatLng customLatLng);
        public CustomLatLng getPosition();
        public void setRotation(float orientation);
        public void setIcon(int icon);
        public void setIcon(Bitmap bitmap);
        public void remove();
        public enum PointType{
            NONE,
            GOTO,
            HOME,
            BOAT,
            POINT,
            FISH,
            PERSON
        }
        public void setPointType(PointType pointType);
        public PointType getPointType();
        public boolean equalMarker(CustomMarker customMarker);
        public void setVisible(boolean bl);
    }

    public interface CustomLine{

        public void addPoint(CustomLatLng customLatLng,int maxSize);
        public void setPoints(List<CustomLatLng> points);
        public void remove();
        void removeData();
    }

    public interface CustomMarkerCircle{
        public void setContent(String content);
        public String getContent();
        public void setTitle(String title);
        public String getTitle();
        public void setPointType(CustomMarker.PointType type);
        public MapEntity.CustomLatLng getPosition();
        public MapEntity.CustomMarker getCustomMarker();
        public void remove();
        public CustomMarker.PointType getPointType();
        public void showWindowInfo();
    }

    /**
     * Plain mutable holder with public fields; nothing here checks that lat and lng lie within
     * valid coordinate ranges.
     */
    public static class CustomLatLng{
        public double lat;
        public double lng;

        public CustomLatLng(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static class CustomMarkerSources{
        public int iconId;
        public String title;
        public String content;
        public Bitmap bitmap;
        public MapEntity.CustomLatLng latLng;

        public CustomMarkerSources(String title, String content, CustomLatLng latLng, int iconId) {
            this.title = title;
            this.content = content;
            this.latLng = latLng;
            this.iconId = iconId;
        }

        /**
         * This form sets iconId to -1 instead of a resource id and leaves content null, so the
         * bitmap is the only icon data it carries.
         */
        public CustomMarkerSources(CustomLatLng latLng, Bitmap bitmap,String title) {
            this.iconId = -1;
            this.latLng = latLng;
            this.bitmap = bitmap;
            this.title = title;
        }
    }

    public static class CustomPolylineSources{
        public MapEntity.CustomLatLng[] latLngs;
        public int color;
        public float width;

        public CustomPolylineSources(CustomLatLng[] latLngs, int color, float width) {
            this.latLngs = latLngs;
            this.color = color;
            this.width = width;
        }

        /**
         * Leaves latLngs null, unlike the other constructor, so code reading these sources must
         * allow for a missing point array.
         */
        public CustomPolylineSources(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    public static class CustomCircleSources{
        public MapEntity.CustomLatLng latLng;
        public float warnDistance;

        public CustomCircleSources(CustomLatLng latLng,float warnDistance) {
            this.latLng = latLng;
            this.warnDistance = warnDistance;
        }
    }

    /**
     * Bundles the circle part and the marker part that addMarkerCircle takes together in one
     * argument.
     */
    public static class CustomMarkerCircleSources{
        public CustomCircleSources circleSources;
        public CustomMarkerSources markerSources;

        public CustomMarkerCircleSources(CustomCircleSources circleSources, CustomMarkerSources markerSources) {
            this.circleSources = circleSources;
            this.markerSources = markerSources;
        }
    }

    public abstract CustomLine addLine(MapEntity.CustomPolylineSources customPolylineSources);
    public abstract CustomMarker addMarker(MapEntity.CustomMarkerSources customMarkerSources);
    public abstract CustomMarkerCircle addMarkerCircle(MapEntity.CustomMarkerCircleSources customMarkerCircleSources);

    public interface onMapReady{
        public void onReady();
    }

    public interface OnWindowClickListener{
        public void onMarkerClick(MapEntity.CustomLatLng latLng, String title, CustomMarker marker);
    }

    /**
     * These listener fields are public and start null; callers assign the ones they need before
     * the matching events are expected.
     */
    public OnWindowClickListener myWindowClickListener;
    public OnCustomMarkerClickListener onMarkerClickListener;
    public OnCustomMapClickListener mapClickListener;
    public OnLongMapClickListener longClickListener;
    public OnChangeStaueListener onChangeStatueListener;
    public onMapReady mapReady;
    public CustomMarker phoneMarker;

    public interface OnChangeStaueListener{
        public void onChangeStaue(float bearing);
    }

    public interface OnLongMapClickListener{
        public void longClick(MapEntity.CustomLatLng latLng);
    }

    public interface OnCustomMapClickListener{
        public void mapClick(MapEntity.CustomLatLng latLng);
    }

    public interface OnCustomMarkerClickListener{
        public boolean clickMarker(CustomMarker marker);
    }

    public abstract boolean setMapType(String mapType,String[] types);

    public abstract void rotateCamera(MapEntity.CustomLatLng tag, float angle);

    public abstract void correctCamera();
}
