/*
 * Layers a transparent touch overlay over a map view and shows a popup at the finger on a long
 * press. The popup shows the point's distance from home and offers actions for it. The overlay
 * registers as the MapEntity long-click listener, records raw touch coordinates for placing the
 * popup and leaves touches unconsumed so the map still gets them. A popup button closes the popup
 * and starts MyThread, which sends home commands off the UI thread and posts toasts and go-to
 * dialogs back through handler. The chosen point lives in realLatLng, written by longClick and
 * read by the thread.
 */
package cn.jalritro.fish.common.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.fragment.SuperMapFragment;
import cn.jalritro.fish.map.MapEntity;
import cn.jalritro.fish.tool.AllTool;
import cn.jalritro.fish.tool.AutoTool;

import org.britevel.core.drone.Drone;
import org.britevel.core.helpers.coordinates.Coord2D;

public class MapRelativeLayout extends FrameLayout implements View.OnClickListener {
	AllTool allTool = AllTool.getIntance();
	PopupWindow popupWindow = null;
	MapEntity mapEntity = null;
	Drone drone = null;
	/**
	 * Bound to the looper of the thread that creates this layout; MyThread posts all UI work
	 * through it.
	 */
	Handler handler = new Handler();
	TextView textView = null;
	/**
	 * Callback handed to each go-to dialog; null until setOnGotoHere is called.
	 */
	SuperMapFragment.OnGotoHere gotoHere; 
	DialogBulider dialogBulider = null;
	public MyApplication myApp = null;

	public MapRelativeLayout(Context context, View map, MapEntity mapEntity,
			MyApplication myApp) {
		super(context, null);

		// myApp must already hold its drone, since longClick and MyThread use drone directly.
		drone = myApp.drone;
		this.myApp = myApp;
		this.mapEntity = mapEntity;
		// mapEntity has to be set before the overlay is built, because the overlay's constructor
		// registers itself on mapEntity.
		popupWindow = bulidPopup();
		MyRelativeLayout myRelativeLayout = new MyRelativeLayout(getContext(),
				null);
		// The map is added first so the overlay, added second, sits on top and sees touches first.
		addView(map);
		myRelativeLayout.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(myRelativeLayout);
		dialogBulider = new DialogBulider(context);
	}

	private PopupWindow bulidPopup() {

		View popupWindowView = LayoutInflater.from(getContext()).inflate(
				R.layout.popup_map_window, null);
		popupWindowView.findViewById(R.id.set_home_this).setOnClickListener(
				this);
		popupWindowView.findViewById(R.id.set_home_boat).setOnClickListener(
				this);
		textView = popupWindowView.findViewById(R.id.set_goto_here);
		popupWindowView.findViewById(R.id.layout_goto_here).setOnClickListener(
				this);
		PopupWindow tempPopupWindow = new PopupWindow(popupWindowView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Not focusable, so the window behind keeps focus; with outside touches enabled, taps
		// elsewhere reach the interceptor as ACTION_OUTSIDE.
		tempPopupWindow.setFocusable(false);
		tempPopupWindow.setOutsideTouchable(true);
		tempPopupWindow.update();
		// Measured with no limits so openPopup can use the height before the popup has ever been
		// shown.
		popupWindowView.measure(MeasureSpec.UNSPECIFIED,
				MeasureSpec.UNSPECIFIED);
		popupWidth = popupWindowView.getMeasuredWidth();
		popupHeight = popupWindowView.getMeasuredHeight();
		tempPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false keeps the popup's own handling of every event, including clicks
				// on its buttons.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					closePopup();
				}
				return false;
			}
		});
		return tempPopupWindow;
	}

	private void openPopup() {

		if (popupWindow != null && !popupWindow.isShowing()) {
			// x and y are the last raw touch position seen by the overlay, which for a long press
			// is where the finger rests; subtracting half the height centres the popup vertically
			// on it.
			popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, x, y
					- popupHeight / 2);
		}
	}

	MapEntity.CustomLatLng realLatLng;

	/**
	 * Raw screen coordinates of the most recent touch on the overlay.
	 */
	int x, y;
	int popupHeight, popupWidth;

	private void closePopup() {
		if (popupWindow == null || popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public class MyRelativeLayout extends View implements View.OnTouchListener,
			MapEntity.OnLongMapClickListener {

		public MyRelativeLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			// Replaces any long-click listener already set on mapEntity.
			mapEntity.longClickListener = this;
			setOnTouchListener(this);
		}

		@Override
		public void longClick(MapEntity.CustomLatLng point) {
			// While the link is down nothing happens, and realLatLng keeps the previous point.
			if (drone.MavClient.isConnected()) {
				double distanceToHome = 0;
				MapRelativeLayout.this.realLatLng = point;
				Coord2D reSetCoord2D = new Coord2D(realLatLng.lat, realLatLng.lng);
				distanceToHome = drone.home.getDroneDistanceToHome(reSetCoord2D)
						.valueInMeters();
				// Colour bands: under 300 m green, 300 to 400 yellow, above 400 and under 500
				// orange, 500 or more red; 350.7 m shows yellow as "(350m)". A distance of 0 or
				// less leaves the last text and colour unchanged.
				if (distanceToHome > 0) {
					if (distanceToHome < 300) {
						textView.setTextColor(Color.GREEN);
					} else if (distanceToHome >= 300 && distanceToHome <= 400) {
						textView.setTextColor(Color.YELLOW);
					} else if (distanceToHome > 400 && distanceToHome < 500) {
						textView.setTextColor(Color.argb(255, 255, 90, 0));
					} else {
						textView.setTextColor(Color.RED);
					}
					textView.setText("(" + (int)distanceToHome + "m)");
				}
				openPopup();
			}

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A new touch closes any open popup; returning false leaves the event unconsumed so
			// the map beneath receives it.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				closePopup();
			}
			x = (int) event.getRawX();
			y = (int) event.getRawY();
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		closePopup();
		// The command runs on a new thread so sending to the drone does not block the UI thread.
		new MyThread(v.getId()).start();

	}

	public class MyThread extends Thread {
		int id;
		private int i;

		public MyThread(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			// realLatLng is set here, because the popup only opens from longClick.
			if (id == R.id.set_home_this) {
				drone.home.sendHome(realLatLng.lat, realLatLng.lng);
			} else if (id == R.id.set_home_boat) {
				// The boat-position option shows the home_error toast when the fix type reads
				// "NoFix"; any other value calls sendHome() without coordinates.
				if ("NoFix".equals(drone.GPS.getFixType())) {
					// The posted Thread objects serve only as Runnables: their run() executes on
					// the handler's thread and they are never started.
					handler.post(new Thread() {
						@Override
						public void run() {
							Toast.makeText(getContext(), R.string.home_error,
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					drone.home.sendHome();
				}
			} else if (id == R.id.layout_goto_here) {
				handler.post(new Thread() {
					@Override
					public void run() {
						// The dialog variant follows the current AllTool auto type, any other type
						// shows no dialog, and stopAuto runs afterwards in every case.
						if (allTool.getAutoType() == AutoTool.AutoType.AUTONONE) {
							dialogBulider.bulidGoto(drone,
									realLatLng,gotoHere);
							myApp.MAVFishClient.service.stopAuto();
						} else if (allTool.getAutoType() == AutoTool.AutoType.AUTO30) {
							dialogBulider.bulidGotoAuto30(drone,
									realLatLng,gotoHere);
						} else if(allTool.getAutoType() == AutoTool.AutoType.AUTOM3){
							dialogBulider.bulidGotoAutoM3(drone,
									realLatLng,gotoHere);
						}else if (allTool.getAutoType() == AutoTool.AutoType.AUTO10) {
							dialogBulider.bulidGotoAuto10(drone, realLatLng,gotoHere);
						}
						myApp.MAVFishClient.service.stopAuto();
					}
				});
			}
		}
	}
	
	/**
	 * Must be called before a go-to dialog is built for the callback to reach it.
	 */
	public void setOnGotoHere(SuperMapFragment.OnGotoHere onGotoHere){
		this.gotoHere = onGotoHere;
		
	}
}
