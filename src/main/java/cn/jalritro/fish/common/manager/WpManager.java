/*
 * Holds the ordered waypoint list as a singleton. BoatAutoManager reads the list directly, and it
 * is saved to waypoint.csv as rows of latitude, longitude and distance. Each waypoint's distance
 * is the distance to the next one, and the last waypoint holds 0; adding and removing keep that
 * rule. The list is drawn on a MapEntity as numbered markers joined by a line, and survey preview
 * points are drawn separately in listMarkers and line. init must run before reading, writing or
 * drawing, because it sets the context and the file path.
 */
package cn.jalritro.fish.common.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.entity.WaypointInfo;
import cn.jalritro.fish.common.util.DistanceUtil;
import cn.jalritro.fish.common.util.MarkerWithTextUtil;
import cn.jalritro.fish.map.MapEntity;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.britevel.core.helpers.coordinates.Coord2D;

public class WpManager {

    private Context context;
    private static String NAME = "waypoint.csv";
    static WpManager wpManager = null;
    /**
     * Overwritten with POINT for each marker drawn.
     */
    MapEntity.CustomMarker.PointType pointType = MapEntity.CustomMarker.PointType.NONE;
    WpUpdateImpl wpUpdateImpl = null;
    private String url = null;

    /**
     * Package-private so that BoatAutoManager can index it directly.
     */
    List<WaypointInfo> waypointInfos = new ArrayList<>();
    //地图上的Marker
    List<MapEntity.CustomMarker> wpMarkers = new ArrayList<>();
    //绘制航线
    MapEntity.CustomLine wpLine = null;

    public static WpManager getInstance() {
        if (wpManager == null) {
            wpManager = new WpManager();
        }

        return wpManager;
    }

    public WpManager init(Context context)
    {
        this.context = context;
        url =context.getExternalFilesDir(null).toString() + "/" + NAME;
        return this;
    }

    public void readWaypoint() {
        CsvReader csvReader=null;
        // The list is cleared first, so a row that fails to parse stops reading and keeps only the
        // rows before it.
        waypointInfos.clear();
        try
        {
            csvReader = new CsvReader(new FileReader(url));
            while(csvReader.readRecord())
            {
                WaypointInfo item = new WaypointInfo();
                item.lat =Double.parseDouble(csvReader.get(0));
                item.lng =Double.parseDouble(csvReader.get(1));
                item.distance =Double.parseDouble(csvReader.get(2));
                waypointInfos.add(item);
            }

            csvReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(csvReader!=null)
                csvReader.close();
        }
    }

    /**
     * Replaces the file with one three-field record per waypoint, in list order.
     */
    public void writeWaypoint() {
        CsvWriter writer = null;
        try {
            File file = new File(url);
            if(file.exists())
            {
                file.delete();
            }

            writer = new CsvWriter(new FileWriter(url, false), ',');
            for (WaypointInfo info : waypointInfos) {
                writer.write(String.valueOf(info.lat));
                writer.write(String.valueOf(info.lng));
                writer.write(String.valueOf(info.distance));
                writer.endRecord();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }   finally {
            if(writer!=null)
            {
                writer.close();
            }
        }
    }

    public int getWaypointNum()
    {
        return this.waypointInfos.size();
    }

    /**
     * Each waypoint holds the distance to the next one, so the sum is the length of the whole
     * route.
     */
    public double getTotleDistance(){
        double distance = 0;
        for (WaypointInfo info: waypointInfos) {
            distance += info.distance;
        }
        return distance;
    }

    /**
     * Removes every drawn marker and the line, then redraws from waypointInfos, so wpMarkers
     * matches waypointInfos by index only when addMarker returns a marker for each point.
     */
    public void updateWaypointToMap(MapEntity map) {
        for (MapEntity.CustomMarker marker : wpMarkers) {
            if(marker != null){
                marker.remove();
            }
        }
        wpMarkers.clear();
        if (wpLine != null) {
            wpLine.remove();
            wpLine = null;
        }

        //重新绘制航点
        Bitmap marker_icon = null;
        for (int i = 0; i < waypointInfos.size(); i++) {
            WaypointInfo l = waypointInfos.get(i);
            // Labels are one-based: the first waypoint shows "1".
            marker_icon = MarkerWithTextUtil.getMarkerWithTextAndDetail(R.drawable.ic_wp_map, Integer.toString(i + 1), null,context);
            MapEntity.CustomMarker markerFly = map.addMarker(new MapEntity.CustomMarkerSources(new MapEntity.CustomLatLng(l.lat, l.lng),
                    marker_icon,
                    context.getString(R.string.tip_next_distance) + String.format("%.1f", l.distance) +"m"));
            if(markerFly != null){
                pointType = MapEntity.CustomMarker.PointType.POINT;
                wpMarkers.add(markerFly);
                markerFly.setPointType(pointType);
            }

            //绘制路线
            if(wpLine == null) {
                // The first point creates the line and later points are added to it, so the route
                // follows list order.
                wpLine = map.addLine(new MapEntity.CustomPolylineSources(
                        new MapEntity.CustomLatLng[]{new MapEntity.CustomLatLng(l.lat, l.lng)},
                        0xff00ff00, 5));
            }
            else {
                wpLine.addPoint(new MapEntity.CustomLatLng(l.lat, l.lng), 0);
            }
        }

        // Lets a listener refresh after each redraw.
        if(wpUpdateImpl != null) {
            wpUpdateImpl.update();
        }
    }

    /**
     * A new point gets distance 0, and the previous last point gets its distance to the new one:
     * adding B after A sets A.distance to |AB|.
     */
    public void addWaypoint(MapEntity.CustomLatLng position) {
        WaypointInfo item = new WaypointInfo();
        item.lat = position.lat;
        item.lng = position.lng;
        item.distance = 0.0;
        if (waypointInfos.size() > 0) {
            WaypointInfo last = waypointInfos.get(waypointInfos.size() - 1);
            last.distance = DistanceUtil.getDistance(item.lat, item.lng, last.lat, last.lng);
        }

        waypointInfos.add(item);
    }

    /**
     * An index outside the list throws. Removing B from A, B, C gives A.distance = |AC|. Removing
     * C gives B.distance = 0, and removing index 0 changes no distance.
     */
    public void removeWaypoint(int index) {
        if (waypointInfos.size() > 0) {
            waypointInfos.remove(index);
            if (index > 0) {
                WaypointInfo last = waypointInfos.get(index - 1);
                if (index < waypointInfos.size()) {
                    WaypointInfo next = waypointInfos.get(index);
                    last.distance = DistanceUtil.getDistance(last.lat, last.lng, next.lat, next.lng);
                } else if(index == waypointInfos.size()) {
                    last.distance = 0;
                }
            }
        }
    }

    public void removeAllWaypoints(MapEntity map){
        waypointInfos.clear();
        updateWaypointToMap(map);
    }

    /**
     * Removes the waypoint at the same index as the matching marker, then redraws, even when
     * nothing matched.
     */
    public void removeMarker(MapEntity.CustomMarker marker, MapEntity map) {
        Log.i("wpmarkers1", String.valueOf(wpMarkers.size()));
        Log.i("wp1", String.valueOf(waypointInfos.size()));

        for (int i = 0; i < wpMarkers.size(); i++) {
            if(wpMarkers.get(i).equalMarker(marker)) {
                removeWaypoint(i);
                Log.i("wpmarkers2", String.valueOf(wpMarkers.size()));
                Log.i("wp2", String.valueOf(waypointInfos.size()));
                break;
            }
        }
        updateWaypointToMap(map);
        Log.i("wpmarkers3", String.valueOf(wpMarkers.size()));
        Log.i("wp3", String.valueOf(waypointInfos.size()));
    }

    /**
     * Appends the coordinates after any existing waypoints and links them through addWaypoint.
     */
    public void updateWaypoints(MapEntity map, List<Coord2D> coords){
        for (int i = 0; i < coords.size(); i++) {
            addWaypoint(new MapEntity.CustomLatLng(coords.get(i).getLat(), coords.get(i).getLng()));
        }
        updateWaypointToMap(map);
    }

    //地图上的Marker
    List<MapEntity.CustomMarker> listMarkers = new ArrayList<>();
    //绘制航线
    MapEntity.CustomLine line = null;

    public void clearSurveypoints(){

        for (MapEntity.CustomMarker marker : listMarkers) {
            marker.remove();
        }
        listMarkers.clear();

        if (line != null) {
            line.remove();
            line = null;
        }
    }

    /**
     * Replaces any previous preview with numbered markers and a line through the points in list
     * order.
     */
    public void updateSurveypoints(MapEntity map, List<Coord2D> list) {
        clearSurveypoints();

        Bitmap planePhoto = null;
        for (int i = 0; i < list.size(); i++) {
            Coord2D m = list.get(i);
            planePhoto = MarkerWithTextUtil.getMarkerWithTextAndDetail(R.drawable.ic_wp_map_selected, Integer.toString(i + 1), null,context);

            //绘制点
            MapEntity.CustomLatLng cusLatLng = new MapEntity.CustomLatLng(m.getLat(), m.getLng());
            MapEntity.CustomMarkerSources marker = new MapEntity.CustomMarkerSources(cusLatLng, planePhoto, "point");
            pointType = MapEntity.CustomMarker.PointType.POINT;
            MapEntity.CustomMarker markerFly = map.addMarker(marker);
            markerFly.setPointType(pointType);
            listMarkers.add(markerFly);

            //绘制路线
            if(line == null) {
                line = map.addLine(new MapEntity.CustomPolylineSources(
                        new MapEntity.CustomLatLng[]{new MapEntity.CustomLatLng(cusLatLng.lat, cusLatLng.lng)},
                        0xff00ff00, 5));
            }
            else {
                line.addPoint(new MapEntity.CustomLatLng(cusLatLng.lat, cusLatLng.lng), 0);
            }
        }
    }

    public void setWpUpdateImpl(WpUpdateImpl wpUpdateImpl) {
        this.wpUpdateImpl = wpUpdateImpl;
    }

    /**
     * Callback fired at the end of updateWaypointToMap.
     */
    public interface WpUpdateImpl{
        public void  update();
    }
}
