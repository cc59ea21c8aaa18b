/*
 * Adapts an AMap MapView to the MapEntity interface, translating between the GPS coordinates
 * callers use and the GCJ coordinates the map uses via LatLngConvertUtil. create must run before
 * any other call, since it obtains the AMap instance, registers this object as the click,
 * long-click, marker and info-window listener, and forwards camera changes. The add methods build
 * AMap option objects from the Sources inputs and return inner wrapper classes that convert
 * coordinates again on every later update. Map events are turned into calls on the inherited
 * listener fields. Lifecycle calls are passed straight to the MapView.
 */
package cn.jalritro.fish.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Gradient;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GaoDeMapEntity extends MapEntity implements
		AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener,
		AMap.OnMapLongClickListener, AMap.OnMapClickListener {

	/**
	 * Supplied by the constructor; it must receive onCreate, onResume, onPause and onDestroy so
	 * the map renders and frees its resources.
	 */
	private MapView mapView;
	/**
	 * Stays null until create runs, so any camera, marker or overlay call made earlier fails.
	 */
	private AMap gaodeMap;
	/**
	 * Links each native Marker made by addMarker to the wrapper returned for it, so onMarkerClick
	 * can hand back that same wrapper; markers added through addMarkerCircle are not recorded
	 * here.
	 */
	private Map<Marker, CustomMarker> map = new HashMap<Marker, CustomMarker>();

	public GaoDeMapEntity(boolean showLetter, Context context,
			MapView gaodemapView) {
		super(showLetter, context);
		this.mapView = gaodemapView;
	}

	@Override
	public void create(Bundle state) {
		// The MapView must get onCreate before getMap is called on it.
		mapView.onCreate(state);

		// 实例化地图
		gaodeMap = mapView.getMap();
		gaodeMap.getUiSettings().setCompassEnabled(true);
		gaodeMap.getUiSettings().setScaleControlsEnabled(true);
		gaodeMap.setOnInfoWindowClickListener(this);
		gaodeMap.setOnMapLongClickListener(this);
		gaodeMap.setOnMarkerClickListener(this);
		gaodeMap.setOnMapClickListener(this);
		gaodeMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChangeFinish(CameraPosition arg0) {
			}

			@Override
			public void onCameraChange(CameraPosition arg0) {
				// Fires on every camera movement, not only when it ends, sending the current
				// bearing so callers can turn a compass or heading display.
				if (GaoDeMapEntity.this.onChangeStatueListener != null)
					onChangeStatueListener.onChangeStaue(arg0.bearing);
			}
		});
	}

	@Override
	public void resume() {
		mapView.onResume();
	}

	@Override
	public void pause() {
		mapView.onPause();
	}

	@Override
	public void destroy() {
		mapView.onDestroy();
	}

	@Override
	public void rotateCamera(CustomLatLng customLatLng, float rotate) {
		// 更新新的方向
		CustomLatLng gcjLatlng = LatLngConvertUtil.gpsToGcj(customLatLng);
		// Keeps the current zoom, sets tilt to 0 and uses rotate as the bearing, animating instead
		// of jumping.
		gaodeMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(new LatLng(
						gcjLatlng.lat, gcjLatlng.lng), gaodeMap
						.getCameraPosition().zoom, 0, rotate)));
	}

	@Override
	public void moveCamera(CustomLatLng customLatLng, float lever) {
		// 移动摄像头到中心点
		CustomLatLng gcjLatlng = LatLngConvertUtil.gpsToGcj(customLatLng);
		// A lever of 0 or less keeps the current zoom; for example, moveCamera(pos, 0) only
		// recentres, while moveCamera(pos, 16) also zooms to 16.
		if (lever > 0) {
			gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					gcjLatlng.lat, gcjLatlng.lng), lever));
		} else {
			gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					gcjLatlng.lat, gcjLatlng.lng), gaodeMap.getCameraPosition().zoom));
		}
	}

	@Override
	public void setMapType(String type, String[] types) {
		// A type that matches neither types[0] nor types[1] leaves the default, so an unknown type
		// gives the normal map; types needs at least two entries.
		int mapType = AMap.MAP_TYPE_NORMAL;
		if (type.equalsIgnoreCase(types[0]))
			mapType = AMap.MAP_TYPE_NORMAL;
		else if (type.equalsIgnoreCase(types[1]))
			mapType = AMap.MAP_TYPE_SATELLITE;
		gaodeMap.setMapType(mapType);
	}

	@Override
	public CustomCamera getCamera() {
		CameraPosition cp = gaodeMap.getCameraPosition();
		CustomCamera camera = new CustomCamera();
		// The map reports its target in GCJ, so it is turned back into GPS before being returned.
		camera.latLng = LatLngConvertUtil.gcjToGps(new CustomLatLng(
				cp.target.latitude, cp.target.longitude));
		camera.level = cp.zoom;
		return camera;
	}

	@Override
	public CustomMarker addMarker(CustomMarkerSources customSource) {
		CustomLatLng gcjLatlng = LatLngConvertUtil
				.gpsToGcj(customSource.latLng);
		LatLng latLng = new LatLng(gcjLatlng.lat, gcjLatlng.lng);
		MarkerOptions markerOptions = new MarkerOptions();
		// A null title or content leaves that field unset, so the info window lacks it.
		if (customSource.title != null)
			markerOptions.title(customSource.title);
		if (customSource.content != null)
			markerOptions.snippet(customSource.content);
		markerOptions.anchor(0.5f, 0.5f).position(latLng);
		// An iconId of 0 or less keeps the default icon; when a bitmap is also given, it is set
		// afterwards and replaces the resource icon.
		if (customSource.iconId > 0)
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(customSource.iconId));
		if (customSource.bitmap != null)
			markerOptions
					.icon(BitmapDescriptorFactory.fromBitmap(customSource.bitmap));
		Marker nowPositionMarker = gaodeMap.addMarker(markerOptions);
		GaodeMarker gaodeMarker = new GaodeMarker(nowPositionMarker);
		// Recorded so that a later click on this marker resolves to the returned wrapper.
		map.put(nowPositionMarker, gaodeMarker);
		return gaodeMarker;
	}

	@Override
	public CustomLine addLine(CustomPolylineSources customSource) {
		float width = customSource.width;
		// A width of 0 becomes 6, while any other value, including a negative one, is kept as it
		// is.
		if (width == 0)
			width = 6;
		PolylineOptions lineOptions = new PolylineOptions().color(
				customSource.color).width(width).zIndex(1f);
		// With null latLngs the polyline starts empty, and points can be added later through
		// GaodeLine.
		if (customSource.latLngs != null) {
			LatLng[] latLngs = new LatLng[customSource.latLngs.length];
			for (int i = 0; i < latLngs.length; i++) {
				CustomLatLng gcjLatlng = LatLngConvertUtil
						.gpsToGcj(customSource.latLngs[i]);
				latLngs[i] = new LatLng(gcjLatlng.lat, gcjLatlng.lng);
			}
			lineOptions.add(latLngs);
		}
		return new GaodeLine(gaodeMap.addPolyline(lineOptions));
	}

	@Override
	public CustomMarkerCircle addMarkerCircle(
			CustomMarkerCircleSources markerCirclesources) {
		CustomMarkerSources markerSources = markerCirclesources.markerSources;
		CustomLatLng gcjLatlng = LatLngConvertUtil.gpsToGcj(markerSources.latLng);
		LatLng latLng = new LatLng(gcjLatlng.lat, gcjLatlng.lng);
		// Unlike addMarker, title, snippet and a resource icon are always set, so iconId must be a
		// valid resource.
		MarkerOptions markerOptions = new MarkerOptions().title(
				markerSources.title).anchor(0.5f, 0.5f).position(latLng)
				.snippet(markerSources.content)
				.icon(BitmapDescriptorFactory
						.fromResource(markerSources.iconId));
		CustomCircleSources circleSources = markerCirclesources.circleSources;
		CircleOptions circleOptions = new CircleOptions();
		// The radius is warnDistance in metres, drawn as a pale yellow fill at alpha 50 with no
		// visible border.
		circleOptions.center(latLng).radius(circleSources.warnDistance)
				.strokeWidth(0f).strokeColor(Color.argb(100, 255, 255, 102))
				.fillColor(Color.argb(50, 255, 255, 102));

		// Nothing reaches the map until bulidMarkerCircle adds the circle and then the marker.
		return new GaodeMarkerCircle(markerOptions, circleOptions)
				.bulidMarkerCircle();
	}

	@Override
	public void onMapLongClick(LatLng latlng) {
		// The point handed on is the map's own GCJ position and is not converted; convertToGps
		// does that conversion.
		if (longClickListener != null)
			longClickListener.longClick(new CustomLatLng(latlng.latitude,
					latlng.longitude));
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		if (myWindowClickListener != null) {
			// The listener gets the position in GPS but a new wrapper, not the one stored in map.
			CustomLatLng gpsLatLng = LatLngConvertUtil
					.gcjToGps(new CustomLatLng(marker.getPosition().latitude,
							marker.getPosition().longitude));
			myWindowClickListener.onMarkerClick(gpsLatLng, marker.getTitle(),
					new GaodeMarker(marker));
		}
	}

	@Override
	public void snapshot(final onSnapshotCallback callback) {
		System.out.println("onSnapshotCallback before");
		// Only the overload that takes a status value forwards the bitmap, and that status is
		// ignored; the single-argument overload does nothing.
		gaodeMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
			@Override
			public void onMapScreenShot(Bitmap bitmap) {
			}

			@Override
			public void onMapScreenShot(Bitmap map, int arg1) {
				callback.snapshot(map);
			}
		});
	}

	@Override
	public void correctCamera() {
		/*
		 * 修正高德地图视角
		 */
		gaodeMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(gaodeMap
						.getCameraPosition().target, gaodeMap
						.getCameraPosition().zoom, 0, 0)));
	}

	@Override
	public CustomLatLng convertToGps(CustomLatLng customLatLng) {
		return LatLngConvertUtil.gcjToGps(customLatLng);
	}

	// ---------------------CustomMarker-------------------------//

	public class GaodeMarker implements CustomMarker {
		public Marker marker = null;

		public GaodeMarker(Marker marker) {
			this.marker = marker;
		}

		@Override
		public boolean equalMarker(CustomMarker customMarker) {
			// Any non-null argument is cast to GaodeMarker, so passing another CustomMarker kind
			// throws ClassCastException.
			if (customMarker == null)
				return false;
			if (marker.equals(((GaodeMarker) customMarker).marker))
				return true;
			return false;
		}

		@Override
		public void setPosition(CustomLatLng customLatLng) {
			CustomLatLng gcjLatlng = LatLngConvertUtil.gpsToGcj(customLatLng);
			marker.setPosition(new LatLng(gcjLatlng.lat, gcjLatlng.lng));
		}

		@Override
		public void setRotation(float arg0) {
			// The angle is negated before it is passed to the marker.
			marker.setRotateAngle(-arg0);
		}

		@Override
		public void setIcon(int iconId) {
			marker.setIcon(BitmapDescriptorFactory.fromResource(iconId));
		}

		@Override
		public void remove() {
			// After destroy, this wrapper's marker must not be used again.
			marker.remove();
			marker.destroy();
		}

		@Override
		public CustomLatLng getPosition() {
			LatLng latlng = marker.getPosition();
			// This returns the marker's raw map coordinates without gcjToGps, unlike getPosition on
			// the marker circle, so the result is in GCJ rather than GPS.
			return new CustomLatLng(latlng.latitude, latlng.longitude);
		}

		@Override
		public void setIcon(Bitmap customicon) {
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(customicon));
		}

		@Override
		public void setVisible(boolean arg0) {
			marker.setVisible(arg0);
		}
	}

	/**
	 * Pairs a warning circle with a marker at the same centre; marker and circle stay null until
	 * bulidMarkerCircle is called.
	 */
	public class GaodeMarkerCircle implements CustomMarkerCircle {
		int markerID;
		private MarkerOptions markerOptions;
		private CircleOptions circleOptions;
		private Circle circle;
		public Marker marker;

		public GaodeMarkerCircle(MarkerOptions markerOptions,
				CircleOptions circleOptions) {
			this.markerOptions = markerOptions;
			this.circleOptions = circleOptions;
			this.markerID = markerID;
		}

		@Override
		public CustomMarker getCustomMarker() {
			// Each call returns a new wrapper over the same native marker, so equalMarker, not ==,
			// tells them apart.
			return new GaodeMarker(marker);
		}

		public GaodeMarkerCircle bulidMarkerCircle() {
			circle = gaodeMap.addCircle(circleOptions);
			marker = gaodeMap.addMarker(markerOptions);
			return this;
		}

		@Override
		public void remove() {
			// Requires bulidMarkerCircle to have run, or circle and marker are null.
			circle.remove();
			marker.remove();
		}

		@Override
		public void showWindowInfo() {
			LatLng latLng = marker.getPosition();
			// The marker position is GCJ, and moveCamera expects GPS and converts it again, so it
			// is first changed back to GPS to avoid shifting it twice.
			moveCamera(LatLngConvertUtil.gcjToGps(new CustomLatLng(latLng.latitude, latLng.longitude)),
							gaodeMap.getCameraPosition().zoom);
			marker.showInfoWindow();
		}

		@Override
		public void setContent(String content) {
			marker.setSnippet(content);
		}

		@Override
		public CustomLatLng getPosition() {
			LatLng latLng = marker.getPosition();
			return LatLngConvertUtil.gcjToGps(new CustomLatLng(latLng.latitude, latLng.longitude));
		}

		@Override
		public void setTitle(String title) {
			marker.setTitle(title);
		}

		@Override
		public String getContent() {
			return marker.getSnippet();
		}

		@Override
		public String getTitle() {
			return marker.getTitle();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (onMarkerClickListener != null)
			onMarkerClickListener.clickMarker(map.get(marker));
		// Returning false leaves AMap's default click handling, such as showing the info window,
		// in place; markers not found in map reach the listener as null.
		return false;
	}

	// ---------------------CustomLine-------------------------//

	public class GaodeLine implements CustomLine {
		Polyline polyline;

		public GaodeLine(Polyline polyline) {
			this.polyline = polyline;
		}

		@Override
		public void remove() {
			polyline.remove();
		}

		@Override
		public void addPoint(CustomLatLng point, int maxPoints) {
			CustomLatLng gcjLatlng = LatLngConvertUtil.gpsToGcj(point);
			// Trims from the front so the line keeps the newest points; with maxPoints 3 and 3
			// stored points, the oldest is dropped and the new one added, leaving 3, while a
			// maxPoints of 0 never trims.
			List<LatLng> latlngs = polyline.getPoints();
			if (latlngs.size() >= maxPoints && maxPoints != 0)
				latlngs.remove(0);
			latlngs.add(new LatLng(gcjLatlng.lat, gcjLatlng.lng));
			// The edited list is written back through setPoints so the drawn line updates.
			polyline.setPoints(latlngs);
		}

		@Override
		public void setPoints(List<CustomLatLng> latlngs) {
			List<LatLng> points = new ArrayList<LatLng>();
			for (CustomLatLng latlng : latlngs) {
				CustomLatLng gcjLatlng = LatLngConvertUtil.gpsToGcj(latlng);
				points.add(new LatLng(gcjLatlng.lat, gcjLatlng.lng));
			}
			polyline.setPoints(points);
		}
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);

	}

	@Override
	public void onMapClick(LatLng latlng) {
		if (mapClickListener != null)
			mapClickListener.mapClick(new CustomLatLng(latlng.latitude,
					latlng.longitude));

	}

	@Override
	public CustomLatLng latLngFromPoint(int x, int y) {
		// Turns screen pixels into a map position and returns it as GCJ without converting to GPS.
		LatLng latLng = gaodeMap.getProjection().fromScreenLocation(
				new Point(x, y));
		return new CustomLatLng(latLng.latitude, latLng.longitude);
	}

	// ---------------------热力图-------------------------//

	@Override
	public CustomTileOverlay addTileOverlay(List<CustomLatLng> customLatLngs,
			int[] colors) {

		// Every point is converted to GCJ before being used as heatmap data.
		List<LatLng> latlngs = new ArrayList<LatLng>();
		for (CustomLatLng customLatLng : customLatLngs) {
			CustomLatLng gcjLatlng = LatLngConvertUtil.gpsToGcj(customLatLng);
			latlngs.add(new LatLng(gcjLatlng.lat, gcjLatlng.lng));
		}
		// 设置渐变颜色范围
		int[] colorsb = new int[] {
				Color.argb(0, colors[0], colors[1], colors[2]),
				Color.rgb(colors[0], colors[1], colors[2]) };
		// 设置渐变颜色起始值
		Gradient gradient = new Gradient(
				colorsb, ALT_HEATMAP_GRADIENT_START_POINTS);
		HeatmapTileProvider hProvider = new HeatmapTileProvider.Builder().data(latlngs)
				.gradient(gradient).build();
		TileOverlay tileOverlay = gaodeMap.addTileOverlay(new TileOverlayOptions().tileProvider(hProvider));
		return new GaodeTileOverlay(tileOverlay);

	}

	/**
	 * Wraps the heatmap overlay so callers can only remove it.
	 */
	public class GaodeTileOverlay implements CustomTileOverlay{
		TileOverlay overlay = null;
		
		public GaodeTileOverlay(TileOverlay overlay){
			this.overlay = overlay;
		}
		@Override
		public void remove() {
			overlay.remove();
			
		}
	}
}
