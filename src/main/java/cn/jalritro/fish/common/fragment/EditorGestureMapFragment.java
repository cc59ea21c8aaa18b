package cn.jalritro.fish.common.fragment;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;

import java.util.ArrayList;
import java.util.List;

import org.britevel.core.helpers.coordinates.Coord2D;

/**
 * A drawing layer over the editor's map, of the map's size. While enabled it takes the touches
 * and hands each finished stroke to the host as screen points (x, y); disabled, touches pass to
 * the map.
 */
public class EditorGestureMapFragment extends Fragment implements GestureOverlayView.OnGestureListener {

	/** Stroke points closer than this to the last one kept are dropped, so a stroke gives no crowd of waypoints. */
	private static final float MIN_STEP_DP = 24;

	/**
	 * Gets each finished stroke once, as overlay pixel points in order; the list is empty when the
	 * overlay gave no points.
	 */
	public interface OnEditorGesturePathListener {
		void onPathFinished(List<Coord2D> path);
	}

	OnEditorGesturePathListener listener = null;
	GestureOverlayView overlay = null;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host activity must implement OnEditorGesturePathListener; any other host fails here
		// with a ClassCastException.
		listener = (OnEditorGesturePathListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_editor_gesture_map, container, false);
		overlay = (GestureOverlayView) view.findViewById(R.id.overlay1);
		overlay.addOnGestureListener(this);
		return view;
	}

	/**
	 * Needs onCreateView to have run, as overlay is set there.
	 */
	public void enableGestureDetection() {
		overlay.setEnabled(true);
	}

	public void disableGestureDetection() {
		overlay.setEnabled(false);
	}

	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		// The minimum step in pixels: with density 2, 24 dp is 48 px.
		float step = MIN_STEP_DP * getResources().getDisplayMetrics().density;
		List<Coord2D> path = new ArrayList<Coord2D>();
		GesturePoint last = null;
		ArrayList<GesturePoint> stroke = overlay.getCurrentStroke();
		for (int i = 0; i < stroke.size(); i++) {
			GesturePoint p = stroke.get(i);
			// The first and last points are always kept, so a stroke keeps its ends even when the
			// last is closer than step to the one before; a one-point stroke gives one point.
			if (last == null || i == stroke.size() - 1 || Math.hypot(p.x - last.x, p.y - last.y) >= step) {
				path.add(new Coord2D(p.x, p.y));
				last = p;
			}
		}
		listener.onPathFinished(path);
	}

	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
	}

	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {
	}

	@Override
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
	}
}
