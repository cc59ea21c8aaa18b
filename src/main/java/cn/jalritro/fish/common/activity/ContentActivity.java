/*
 * This activity is the main screen. It ties together a side menu drawer, the map, two sonar views
 * and the connection fragments, and it works with the drone and fishDrone links. onCreate builds
 * the drawer menu and finds the fragments declared in the layout. It then lets AllTool choose the
 * left control panel, and when one is chosen it starts AutoCheckService; it also registers itself
 * as the application's check interface. Link events reach onDroneEvent, which drives the ground
 * heartbeat, the options menu, a blinking low-battery image and a ParamInitUtil thread whose
 * results return through the main-looper handler. While the screen is paused, the static
 * isChecking flag makes checkPermission and checkWifiName return false, and setHalfLayout splits
 * or restores the sonar and connection views.
 */
package cn.jalritro.fish.common.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.CheckInterface;
import cn.jalritro.fish.common.action.StatueActionProvider;
import cn.jalritro.fish.common.adapter.MenuAdapter;
import cn.jalritro.fish.common.adapter.MenuAdapter.MenuTextPicture;
import cn.jalritro.fish.common.communication.WifiUtils;
import cn.jalritro.fish.common.communication.service.AutoCheckService;
import cn.jalritro.fish.common.entity.PointerInfo;
import cn.jalritro.fish.common.entity.ShowHideImpl;
import cn.jalritro.fish.common.fragment.ConnectDeviceFragment;
import cn.jalritro.fish.common.fragment.ContentParamFragment;
import cn.jalritro.fish.common.fragment.DeeperFishFragment;
import cn.jalritro.fish.common.fragment.DeeperFishFragment2;
import cn.jalritro.fish.common.fragment.LeftControl10Fragment;
import cn.jalritro.fish.common.fragment.LeftControl30Fragment;
import cn.jalritro.fish.common.fragment.LeftControlM3Fragment;
import cn.jalritro.fish.common.fragment.MainMapFragment;
import cn.jalritro.fish.common.fragment.RadioWifiFragment;
import cn.jalritro.fish.common.fragment.SettingFragment;
import cn.jalritro.fish.common.util.ConvertUtil;
import cn.jalritro.fish.common.util.ParamInitUtil;
import cn.jalritro.fish.tool.AllTool;

import java.util.ArrayList;
import java.util.List;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.gcs.GCSHeartbeat;

public class ContentActivity extends SuperActivity implements
		DroneInterfaces.OnDroneListener, ConnectDeviceFragment.OperateMap,ContentParamFragment.OnUpdateFishImage,CheckInterface{
	
	/**
	 * Shared helper that decides, in onCreate, which left control panel this screen uses.
	 */
	AllTool allTool = AllTool.getIntance();

	private FragmentManager fm;

	/**
	 * Panel chosen by AllTool, or null when there is none. A null panel means AutoCheckService is
	 * not started and ParamInitUtil gets false as its fourth argument. Opening the drawer hides
	 * the panel and closing it shows the panel again.
	 */
	ShowHideImpl leftFragment = null;

	private Handler timerHandler = new Handler();
	private Runnable timerRunnable;
	private long startTime = 0;
	private boolean isTimerRunning = false;

	List<MenuTextPicture> lists = null;

	/**
	 * Status provider taken from the options menu item. It is replaced each time the menu is
	 * rebuilt, and each instance is attached to or detached from both links.
	 */
	StatueActionProvider sap = null;
	private GCSHeartbeat gcsHeartbeat = null;
	public MainMapFragment mapFragment = null;
	ConnectDeviceFragment connectDeviceFragment = null;
	ContentParamFragment contentParamFragment = null;
	LeftControl30Fragment left30Fragment = null;
	LeftControlM3Fragment leftM3Fragment = null;
	LeftControl10Fragment left10Fragment = null;
	public DeeperFishFragment deeperFishFragment = null;
	public DeeperFishFragment2 deeperFishFragment2 = null;
	ViewGroup mapFragmentView = null;
	ViewGroup deeperFragmentView = null;
	ViewGroup deeperFragmentView2 = null;
	ViewGroup connectFragmentView = null;
	
	DrawerLayout drawerLayout = null;
	ListView listDrawerView = null;
	ActionBarDrawerToggle drawerToggle = null;
    MenuAdapter adapter = null;
	SharedPreferences prefs = null;
	/**
	 * Bound to the main looper, so results that ParamInitUtil sends from its own thread, and the
	 * toasts posted from onDroneEvent, run on the UI thread. Only InitParam messages are handled.
	 * Their payload's text is parsed as the speed, so a non-numeric payload throws
	 * NumberFormatException.
	 */
	Handler handler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == ParamInitUtil.InitParam){
				if(contentParamFragment != null){
					contentParamFragment.setSpeed(Float.parseFloat(msg.obj.toString()));
				}
			}
		}
		
	};
	ImageView lowBattImage = null;
	AnimationDrawable lowAnimation = null;
	float alertV;
	/**
	 * Most recent parameter-loading thread. A new one replaces it on each first heartbeat.
	 */
	ParamInitUtil initUtil = null;
	WifiUtils wifiUtils = null;
	private static final int PERMISSION_REQUEST_CODE = 100; // 权限请求码
	public static boolean isChecking = false;//为true时暂停检查：onPause时置为true，onResume时置为false
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		fm = getSupportFragmentManager();

		listDrawerView = (ListView) findViewById(R.id.left_drawer_listView);
		lists = new ArrayList<MenuTextPicture>();

		// The drawer shows these five entries in the order they are added here.
		lists.add(new MenuTextPicture(R.drawable.ic_main_edit,
				getString(R.string.main_wp_edit)));
		
		lists.add(new MenuTextPicture(R.drawable.ic_main_pointer,
				getString(R.string.main_pointer)));

		lists.add(new MenuTextPicture(R.drawable.ic_main_config,
				getString(R.string.title_activity_calib_and_config)));

		lists.add(new MenuTextPicture(R.drawable.ic_main_history,
				getString(R.string.menu_history)));

		lists.add(new MenuTextPicture(R.drawable.ic_main_setting,
				getString(R.string.main_setting)));
		adapter = new MenuAdapter(lists, this);
		listDrawerView.setAdapter(adapter);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_Layout);
		// The two zero arguments stand in place of string resources for the open and close
		// descriptions. The close callback brings back the panel that handleNavigationDrawerToggle
		// hid when the drawer opened.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				0, 0) {
			/** Called when drawer is closed */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				if (leftFragment != null) {
					leftFragment.showThis();
				}
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);
		// The toggle's own click leaves a drawer locked closed shut, so the button opens it here.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNavigationDrawerToggle();
			}
		});
		// If the link is already up, the heartbeat starts at once. Otherwise it waits for the
		// CONNECTED or HEARTBEAT_FIRST event.
		gcsHeartbeat = GCSHeartbeat.getInstance(drone, 1);
		if (drone.MavClient.isConnected()) {
			gcsHeartbeat.setActive(true);
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		lowBattImage = (ImageView) findViewById(R.id.low_batt_image);
		// The image's drawable must be an animation list, or this cast throws ClassCastException.
		lowAnimation = (AnimationDrawable) lowBattImage.getDrawable();

		// A drawer locked closed cannot be opened by an edge swipe. openDrawer called from code
		// still opens it.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// The fields are still null during onCreate, so each lookup runs here. onStart repeats the
		// lookups for four of them.
		if (mapFragment == null) {
			mapFragment = (MainMapFragment) fm
					.findFragmentById(R.id.map_);
		}

		if (connectDeviceFragment == null) {
			connectDeviceFragment = (ConnectDeviceFragment) fm
					.findFragmentById(R.id.connect_device_);
		}

		if (left30Fragment == null) {
			left30Fragment = (LeftControl30Fragment) fm
					.findFragmentById(R.id.left_fragment);
		}

		if (leftM3Fragment == null) {
			leftM3Fragment = (LeftControlM3Fragment) fm
					.findFragmentById(R.id.left_m3_fragment);
		}

		if (left10Fragment == null) {
			left10Fragment = (LeftControl10Fragment) fm
					.findFragmentById(R.id.left_10_fragment);
		}

		if (deeperFishFragment == null) {
			deeperFishFragment = (DeeperFishFragment) fm
					.findFragmentById(R.id.deeper_fish_);
		}
		
		if (deeperFishFragment2 == null) {
			deeperFishFragment2 = (DeeperFishFragment2) fm
					.findFragmentById(R.id.deeper_fish2_);
		}
		
		// Looked up without a null check, because the handler needs it to apply the speed value.
		contentParamFragment = (ContentParamFragment) fm
				.findFragmentById(R.id.content_param_fragment);

		// These are the fragment containers. setHalfLayout casts their layout params to
		// FrameLayout.LayoutParams, so their parent must be a FrameLayout.
		mapFragmentView = (ViewGroup) findViewById(R.id.map_);
		deeperFragmentView = (ViewGroup) findViewById(R.id.deeper_fish_);
		deeperFragmentView2 = (ViewGroup) findViewById(R.id.deeper_fish2_);
		connectFragmentView = (ViewGroup) findViewById(R.id.connect_device_);
		leftFragment = allTool.initContentLeftRight(this, fm, left30Fragment,
				leftM3Fragment, left10Fragment, deeperFishFragment,deeperFishFragment2);
		if(leftFragment != null){
			// 启动定时服务
			Intent serviceIntent = new Intent(this, AutoCheckService.class);
			// From Android 8 the service is started as a foreground service, and it must then call
			// startForeground promptly.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
			} else {
                startService(serviceIntent);
			}
		}
		checkAndRequestPermissions();
		wifiUtils = WifiUtils.getInstance();
		// Lets the application reach checkPermission and checkWifiName through this activity.
		myApplication.setCheckInterface(this);
		isLocal = false;
	}
	/**
	 * Collects only the permissions not yet granted and asks for all of them in one request with
	 * code 100. The Bluetooth scan and connect permissions exist only from Android 12, so they are
	 * checked only there.
	 */
	private void checkAndRequestPermissions() {
		List<String> permissionsToRequest = new ArrayList<>();
		// 检查定位权限
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		// 检查存储权限
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		// 检查外部读取权限
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		// 检查蓝牙权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12+
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionsToRequest.add(Manifest.permission.BLUETOOTH_SCAN);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionsToRequest.add(Manifest.permission.BLUETOOTH_CONNECT);
			}
		}
		// 请求缺失的权限
		if (!permissionsToRequest.isEmpty()) {
			ActivityCompat.requestPermissions(this,
					permissionsToRequest.toArray(new String[0]),
					PERMISSION_REQUEST_CODE);
		}
	}
	/**
	 * Returns true only when the screen is not paused, the GPS provider is on and fine location is
	 * granted. Every other path returns false after a prompt, so callers must call it again later.
	 */
	@Override
	public boolean checkPermission(){
		final int locationPermReq = 11;
		if(isChecking){
			return false;
		}
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		  //判断GPS是否开启，没开启就跳转到位置设置页面
		  if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){//判断GPS是否开启，true是开启
			  // FLAG_ACTIVITY_NEW_TASK opens the system location settings screen in its own task.
			  Intent intent = new Intent();
			  Toast.makeText(this, R.string.open_loc, Toast.LENGTH_LONG).show();
			  intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  startActivity(intent);
			  return false;
		}else{
			// 判断是否有位置权限
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				// Asks for fine location with request code 11, which is separate from the code 100
				// used in onCreate.
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
								locationPermReq);
				Toast.makeText(this, R.string.local_tip, Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		}
	}
	@Override
	public boolean checkWifiName(){
		if(isChecking){
			return false;
		}
		if(!wifiUtils.isWifiEnable()){
			Toast.makeText(this, R.string.connect_jalritro_wifi, Toast.LENGTH_SHORT).show();
			return false;
		}
		WifiInfo wifiInfo = wifiUtils.getConnectionInfo();
		// Only an SSID containing "JALRITRO" counts as the device network. When the radio-matched
		// flag is clear both links are opened; when set both are closed, and the result is still
		// true.
		if (wifiInfo != null && wifiInfo.getSSID().contains("JALRITRO")){
			// toggleConnectionState flips a link's state, so each link is checked first. This way
			// each call only moves a link to the wanted state and never flips it back.
			if(!RadioWifiFragment.isMatchWIFIRadio){
				if(!drone.MavClient.isConnected())
					drone.MavClient.toggleConnectionState();
				if(!fishDrone.MavClient.isConnected())
					fishDrone.MavClient.toggleConnectionState();
			}else{
				if(drone.MavClient.isConnected())
					drone.MavClient.toggleConnectionState();
				if(fishDrone.MavClient.isConnected())
					fishDrone.MavClient.toggleConnectionState();
			}
			return true;
		}else{
			Toast.makeText(this, R.string.connect_jalritro_wifi, Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (drawerToggle != null)
			drawerToggle.syncState();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// Any failure, such as no extras, a wrong type or a null map fragment, is swallowed
			// and leaves the current pointer unchanged.
			PointerInfo info = (PointerInfo) intent.getExtras().getSerializable("pointerInfo");
			mapFragment.currentShowPointer = info;
		} catch (Exception e) {

		}
	}

	@Override
	public void onStart() {
		// 加载仪相应设置
		try {
			// The preference is stored as text, and its default is 6.8. If parsing fails, alertV
			// keeps its previous value. Before any successful read that value is 0, which keeps
			// the warning hidden for any positive voltage.
			alertV = Float.parseFloat(prefs.getString(
					"pref_alert_v", "6.8"));
		} catch (Exception e) {
		}
		// sap stays null until onCreateOptionsMenu has run. After that, this call re-attaches the
		// two links that onStop detached.
		if (sap != null) {
			sap.addDrone(drone, fishDrone);
			sap.setAlartV(alertV);
		}

		if (mapFragment == null) {
			mapFragment = (MainMapFragment) fm
					.findFragmentById(R.id.map_);
		}

		if (connectDeviceFragment == null) {
			connectDeviceFragment = (ConnectDeviceFragment) fm
					.findFragmentById(R.id.connect_device_);
		}
		if (left30Fragment == null) {
			left30Fragment = (LeftControl30Fragment) fm
					.findFragmentById(R.id.left_fragment);
		}
		
		if (deeperFishFragment == null) {
			deeperFishFragment = (DeeperFishFragment) fm
					.findFragmentById(R.id.deeper_fish_);
		}
		

		// Registered here and removed in onStop, so link events reach this activity only while it
		// is started.
		drone.events.addDroneListener(this);

		// Both states are queried after the listener is added, so any event these queries produce
		// reaches this activity.
		drone.MavClient.queryConnectionState();
		fishDrone.MavClient.queryConnectionState();
		super.onStart();

	}

	@Override
	public void onStop() {
		drone.events.removeDroneListener(this);
		if (sap != null) {
			sap.removeDrone(drone, fishDrone);
		}
		super.onStop();
	}

	/**
	 * Handle drone events.
	 */
	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
		// Rebuilding the menu shows and enables the connected-only group.
		case CONNECTED:
			myApplication.notifyFish();
			gcsHeartbeat.setActive(true);
			this.invalidateOptionsMenu();
			break;

		case DISCONNECTED:
			stopTimer();
			gcsHeartbeat.setActive(false);
			this.invalidateOptionsMenu();
			lowBattImage.setVisibility(View.GONE);
			if (lowAnimation.isRunning()) {
				lowAnimation.stop();
			}
			// Waits in 10 ms steps, interrupting the thread on each pass, until the
			// parameter-loading thread has ended. Meanwhile the calling thread is blocked.
			if (initUtil != null) {
				while (initUtil.isAlive()) {
					try {
						Thread.sleep(10);
					} catch (Exception ex) {

					}
					initUtil.interrupt();
				}
			}
			break;

		case HEARTBEAT_TIMEOUT:
			// The timeout stops the heartbeat and shows a toast only while the link still reports
			// connected and SettingFragment is not running.
			if (drone.MavClient.isConnected() && SettingFragment.isRun == false) {
				gcsHeartbeat.setActive(false);
				Toast.makeText(this, R.string.tip_open_ship, Toast.LENGTH_LONG)
						.show();
			}
			break;
			
		case HEARTBEAT_RESTORED:
			gcsHeartbeat.setActive(true);
			break;
		case HEARTBEAT_FIRST:
			gcsHeartbeat.setActive(true);
			// 加载默认值
			if (leftFragment != null) {
				// The boat type is stored as text with a default of "0", and a non-numeric value
				// throws NumberFormatException here. The fourth argument tells whether a control
				// panel exists.
				initUtil = new ParamInitUtil(drone, handler, this,
						true, Integer.parseInt(prefs.getString(
								"pref_boat_type", "0")));
			} else {
				initUtil = new ParamInitUtil(drone, handler, this,
						false, Integer.parseInt(prefs.getString(
								"pref_boat_type", "0")));
			}
			// setDaemon must be called before start, otherwise it throws
			// IllegalThreadStateException. As a daemon the thread does not keep the process alive.
			initUtil.setDaemon(true);
			initUtil.start();
			break;
		case SET_SUCCESS:
			// Posted to the main-looper handler so that the toast runs on the UI thread. For
			// example, with pointNum 3 the message reads goto_tip1 + "3" + goto_tip2. With
			// pointNum 0 the plain success text is shown.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (drone.home.pointNum >= 1) {
						Toast.makeText(ContentActivity.this,
								getString(R.string.goto_tip1)
										+ drone.home.pointNum
										+ getString(R.string.goto_tip2), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(ContentActivity.this,
								R.string.set_home_success, Toast.LENGTH_SHORT).show();
					}
				}
			});

			break;

		case SET_FAIL:
			handler.post(new Runnable() {
				@Override
				public void run() {
						Toast.makeText(ContentActivity.this,
								R.string.set_home_fail, Toast.LENGTH_SHORT)
								.show();
				}
			});
			break;
		
		case BATTERY:
			// Above the alert voltage the warning is always hidden; at or below it, the blinking
			// image is shown only while the link is connected.
			if (drone.battery.getBattVolt() > alertV) {
				lowBattImage.setVisibility(View.GONE);
				if (lowAnimation.isRunning()) {
					lowAnimation.stop();
				}
			} else {
				if (!drone.MavClient.isConnected()) {
					return;
				}
				lowBattImage.setVisibility(View.VISIBLE);
				if (!lowAnimation.isRunning()) {
					lowAnimation.start();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void cameraToBoat() {
		// Does nothing while the link is down, and switchModel below behaves the same way. mapShot
		// runs whether or not the link is up.
		if (drone.MavClient.isConnected()) {
			mapFragment.cameraBoat();
		}
	}

	@Override
	public void switchModel(int id) {
		if (drone.MavClient.isConnected()) {
			mapFragment.switchModel(id);
		}
	}

	@Override
	public void mapShot() {
		mapFragment.shotMap();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.getMenuInflater().inflate(R.menu.content_main, menu);
		MenuItem item = menu.findItem(R.id.menu_info_bar);

		// The old provider is detached before the new one is taken from the menu item, so the
		// replaced instance stops tracking both links.
		if (sap != null) {
			sap.removeDrone(drone, fishDrone);
			sap = null;
			System.gc();
		}
		sap = (StatueActionProvider) MenuItemCompat.getActionProvider(item);
		// The connected-only group is enabled and visible only while the link is up, and the new
		// provider is attached or detached to match. invalidateOptionsMenu in onDroneEvent
		// rebuilds the menu through this method.
		if (drone.MavClient.isConnected()) {
			menu.setGroupEnabled(R.id.menu_group_connected, true);
			menu.setGroupVisible(R.id.menu_group_connected, true);
			sap.addDrone(drone, fishDrone);
		} else {
			menu.setGroupEnabled(R.id.menu_group_connected, false);
			menu.setGroupVisible(R.id.menu_group_connected, false);
			sap.removeDrone(drone, fishDrone);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home item opens or closes the drawer. Every item is reported as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			handleNavigationDrawerToggle();
			break;
		}
		return true;
	}

	/**
	 * 切换侧边栏，打开侧边栏时隐藏浮动框
	 */
	private void handleNavigationDrawerToggle() {
		// Opening the drawer hides the control panel. Closing it leaves the panel to
		// onDrawerClosed, which shows it again.
		if (drawerLayout.isDrawerOpen(listDrawerView)) {
			drawerLayout.closeDrawer(listDrawerView);
		} else {
			drawerLayout.openDrawer(listDrawerView);
			if (leftFragment != null) {
				leftFragment.hideThis();
			}
		}
	}

	/**
	 * Stops the timer first, so only one callback is pending, then records the new start time and
	 * posts the callback at once.
	 */
	private void resetTimer() {
		stopTimer();
		startTime = System.currentTimeMillis();
		isTimerRunning = true;
		timerHandler.postDelayed(timerRunnable, 0);
	}

	private void stopTimer() {
		isTimerRunning = false;
		timerHandler.removeCallbacks(timerRunnable);
	}

	@Override
	public void onDestroy() {
		// Stops the heartbeat and closes the application's open file. After the base teardown,
		// System.exit ends the whole process.
		gcsHeartbeat.setActive(false);
		sap = null;
		myApplication.fileManger.closeFile();
		super.onDestroy();
		stopTimer();
		System.exit(0);
	}

	/**
	 * Time of the last back press that showed the exit toast. It is 0 until the first press.
	 */
	long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Exiting takes two back presses within 2000 ms. A press at t shows the toast and
			// stores t. A second press at t+1500 gives a gap of 1500, which is not above 2000, so
			// both links are closed, the run mode is cleared, the network is unbound and the
			// activity finishes. Any later second press only shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, R.string.toast_back, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				if (drone.MavClient.isConnected())
					drone.MavClient.toggleConnectionState();
				if (fishDrone.MavClient.isConnected())
					fishDrone.MavClient.toggleConnectionState();
				drone.MavClient.setModeRun(false);
				wifiUtils.unBingNetWork();
				finish();
			}
		}
		// Returns false for every key, so no key is reported as consumed.
		return false;
	}

	/**
	 * Stays false from onCreate until a location fix arrives while the map fragment exists.
	 */
	public boolean isLocal = false;
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			if (mapFragment != null) {
				isLocal = true;
				mapFragment.updateLocation(lat, lng);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onResume() {
		// Cleared before the base call, so the checks can run again as soon as the screen is in
		// front. onPause sets it before its own base call.
		isChecking = false;
		super.onResume();
		// Since Android 9 a stopped activity gets its new intent after onStart, where the map
		// looks for the point to show, so the point is shown here.
		if (mapFragment.currentShowPointer != null) {
			mapFragment.updateCameraToPointer();
		}
	}

	@Override
	public void onPause() {
		isChecking = true;
		super.onPause();
	}

	@Override
	public void OnUpdateFishImage() {
		// Runs when the parameter fragment asks for new sonar colors. Only the second sonar view
		// is refreshed.
		if (deeperFishFragment2 != null) {
			deeperFishFragment2.updateColor();
		}
	}
	
	/**
	 * Screen width taken from the second sonar fragment on the first call and cached after that. A
	 * value of -1 means it has not been read yet.
	 */
	int realWidth = -1;
	
	@Override
	public void setSoundEnable(boolean enable){
		
	}
	
	@Override
	public void setHalfLayout(boolean setHalf){
		if(realWidth < 0){
			realWidth = deeperFishFragment2.getRealWidth();
		}
		int screen = realWidth;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) deeperFragmentView.getLayoutParams();
		FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) deeperFragmentView2.getLayoutParams();
		FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) connectFragmentView.getLayoutParams();
		
		// Half mode gives the sonar views the right part of the width and shifts the connection
		// view left. For example, with a width of 2400 and 300 dp equal to 900 px, 900 < 1200, so
		// each sonar view is 1200 wide at margin 1200 and the connection view is shifted by -600.
		// With a width of 1600, 900 ≥ 800, so the views are 700 wide at margin 900 and the shift
		// is -350.
		if (setHalf) {
			int width = ConvertUtil.dip2px(this, 300);
			if (width < screen / 2) {
				layoutParams.width = screen / 2;
				layoutParams.leftMargin = screen / 2;
				layoutParams2.width = screen / 2;
				layoutParams2.leftMargin = screen / 2;
				layoutParams3.leftMargin = -screen/4;
				
			} else {
				int left = layoutParams.width = screen - width;
				layoutParams.leftMargin = width;
				layoutParams2.width = screen - width;
				layoutParams2.leftMargin = width;
				layoutParams3.leftMargin = -left/2;
				
			}
		} else {
			// Full mode gives both sonar views the whole width with no offset and puts the
			// connection view back at margin 0.
			layoutParams.width = screen;
			layoutParams.leftMargin = 0;
			layoutParams2.width = screen;
			layoutParams2.leftMargin = 0;
			layoutParams3.leftMargin = 0;
		}
		
		// The changed params take effect only once they are set again on each view. Both sonar
		// fragments are then told the new mode.
		deeperFragmentView.setLayoutParams(layoutParams);
		deeperFragmentView2.setLayoutParams(layoutParams2);
		connectFragmentView.setLayoutParams(layoutParams3);
		deeperFishFragment.setHalf(setHalf);
		deeperFishFragment2.setHalf(setHalf);
	}
}
