/*
 * Converts points between the library's Coord2D and the map's CustomLatLng, one at a time or as a
 * list, and projects a path of map pixel positions into geographic coordinates through a map
 * entity.
 */
package cn.jalritro.fish.common.util;

import cn.jalritro.fish.map.MapEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.britevel.core.helpers.coordinates.Coord2D;

public class MapPointConvertUtil {
    public MapPointConvertUtil() {
    }

    public static MapEntity.CustomLatLng CoordToLatLang(Coord2D coord) {
        return new MapEntity.CustomLatLng(coord.getLat(), coord.getLng());
    }

    public static Coord2D LatLngToCoord(MapEntity.CustomLatLng latLng) {
        return new Coord2D(latLng.lat, latLng.lng);
    }

    public static List<MapEntity.CustomLatLng> CoordToLatLang(List<Coord2D> coords) {
        // A new list is built in input order, so an empty input gives an empty list.
        List<MapEntity.CustomLatLng> latLngs = new ArrayList<>();
        Iterator<Coord2D> iterator = coords.iterator();

        while (iterator.hasNext()) {
            Coord2D coord = iterator.next();
            latLngs.add(CoordToLatLang(coord));
        }

        return latLngs;
    }

    public static List<Coord2D> projectPathIntoMap(List<Coord2D> path, MapEntity map) {
        List<Coord2D> projectedPath = new ArrayList<>();
        Iterator<Coord2D> iterator = path.iterator();

        while (iterator.hasNext()) {
            Coord2D coord = iterator.next();
            // Here each Coord2D holds x/y map positions, which are truncated to int before the map
            // converts them, so 10.9 and 10.2 land on the same pixel; the result reuses Coord2D to
            // carry lat/lng.
            MapEntity.CustomLatLng latLng = map.latLngFromPoint((int) coord.getX(), (int) coord.getY());
            projectedPath.add(new Coord2D(latLng.lat, latLng.lng));
        }

        return projectedPath;
    }
}
