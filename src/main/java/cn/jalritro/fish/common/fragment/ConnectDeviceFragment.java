/*
 * A fragment holding the map screen's control buttons for a boat reached over MAVLink: connect or
 * disconnect, save the current point, centre the camera on the boat, toggle return/manual, and
 * open the auto-route dialog. After inflating its view it takes the shared Drone and FishDrone
 * from the application object. It listens to both in onStart and stops listening in onStop. GPS
 * and depth/temperature events keep one PointerInfo up to date for the save button, and mode and
 * connection events change button icons. Map actions go to the host activity through OperateMap,
 * which onAttach requires.
 */
package cn.jalritro.fish.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.activity.PointerSaveActivity;
import cn.jalritro.fish.common.entity.PointerInfo;
import cn.jalritro.fish.common.manager.BoatAutoManager;
import cn.jalritro.fish.common.view.DialogBulider;
import cn.jalritro.fish.tool.AllTool;

import com.MAVLink.Messages.ApmModes;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.variables.GPS;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.drone.FishDroneInterfaces;

public class ConnectDeviceFragment extends Fragment implements DroneInterfaces.OnDroneListener, android.view.View.OnClickListener ,FishDroneInterfaces.FishOnDroneListener{
	AllTool allTool = AllTool.getIntance();
	Drone drone = null;

	/**
	 * One instance is reused: each GPS or fish-data event overwrites its fields, so saving sends
	 * whatever values arrived last.
	 */
	private PointerInfo pointerInfo = new PointerInfo();

	
	ImageButton connectButton, saveButton, goBackButton, switchButton,autoButton;
	ImageButton backBoatButton;
	LinearLayout connectedLayout ;
	int switchNum = 0;//0：白天 1：夜间
	
	boolean soundEnable = true;
	MyApplication myApp = null;
	//摄像头操作
	OperateMap operateMap = null;
	//飞鱼
	public FishDrone fishDrone = null;
	/**
	 * Set when the user toggles off a live connection; the next CONNECT_ERROR clears it instead of
	 * opening the Bluetooth device picker.
	 */
	public boolean isHand = false;
	@Override
	public void onAttach(Context context) {  
		super.onAttach(context);  
		 try {  
			 // The host activity must implement OperateMap or attaching fails, so the map actions
			 // below can rely on operateMap being set.
			 operateMap = (OperateMap) context;
	        } catch (ClassCastException e) {  
	            throw new ClassCastException(context.toString()  
	                    + " must implement OnHeadlineSelectedListener");  
	        } 
	}  

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_connect_device, null);
		connectButton = (ImageButton) v.findViewById(R.id.connect_device);
		connectButton.setOnClickListener(this);
		connectedLayout = (LinearLayout) v.findViewById(R.id.connected_layout);
		saveButton = (ImageButton) v.findViewById(R.id.connected_save);
		saveButton.setOnClickListener(this);
		backBoatButton = (ImageButton) v.findViewById(R.id.connected_back_boat);
		backBoatButton.setOnClickListener(this);
		goBackButton = (ImageButton) v.findViewById(R.id.connected_go_back);
		goBackButton.setOnClickListener(this);
		autoButton = (ImageButton) v.findViewById(R.id.connected_auto);
		autoButton.setOnClickListener(this);
		// afterView fills drone and fishDrone, which onStart dereferences, so it must run before
		// the fragment starts.
		afterView();
		return v;
	}
	
	public void afterView(){
		myApp = ((MyApplication) getActivity().getApplicationContext());
		drone = myApp.drone;
		fishDrone = myApp.fishDrone;
		// UDP connections have no manual connect, so the button is hidden.
		if(allTool.getConnectType() == AllTool.ConnectType.UDP){
			connectButton.setVisibility(View.GONE);
		}
		// If the link is already up, this shows the connected look without waiting for a CONNECTED
		// event.
		if(drone.MavClient.isConnected()){
			connectButton.setImageResource(R.drawable.ic_button_connect);
			connectedLayout.setVisibility(View.VISIBLE);
		}
	}

	public void connectDevice(View v) {
		// Clears the static run flag shared with SettingFragment and tells the client to leave
		// that mode before the connection is toggled.
		if(SettingFragment.isRun){
			SettingFragment.isRun = false;
			drone.MavClient.setModeRun(false);
		}
		// When disconnected, the state is queried and then toggled to open; when connected, the
		// toggle closes it and isHand is set first.
		if(!drone.MavClient.isConnected()){
			drone.MavClient.queryConnectionState();
			drone.MavClient.toggleConnectionState();
		}else {
			isHand = true;
			drone.MavClient.toggleConnectionState();
		}
	}
	//保存
		public void onClickSave(View v){
			// The host's map shot runs before PointerSaveActivity starts; the point travels as a
			// Serializable under the key "pointerInfo".
			operateMap.mapShot();
			Intent it = new Intent(getActivity(), PointerSaveActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("pointerInfo", pointerInfo);
			it.putExtras(b);
			startActivity(it);
		}
		//回船
		public void onClickBackBoat(View v){
			operateMap.cameraToBoat();
		}
	
	//昼夜切换
	public void onSwitch(View v){
		if(switchNum == 0){
			switchNum = 1;
			((ImageButton) v).setImageResource(R.drawable.ic_button_switch_2);
		}else {
			switchNum = 0;
			((ImageButton) v).setImageResource(R.drawable.ic_button_switch_1);
		}
		operateMap.switchModel(switchNum);
	}
	//返回
	public void goBack(View v){
		// Modes are compared by name: manual switches to RTL, and any other mode, including AUTO
		// and HOLD, switches to manual.
		if(drone.state.getMode().getName().equals(ApmModes.ROVER_MANUAL.getName())){
			drone.state.changeFlightMode(ApmModes.ROVER_RTL);
		}else {
			drone.state.changeFlightMode(ApmModes.ROVER_MANUAL);	
		}
	}


	@Override
	public void onDroneEvent(FishDroneInterfaces.FishDroneEventsType event, FishDrone drone) {
		// Only FISHDATA from the WiFi sensor is used here.
		switch (event) { 
		case FISHDATA:
			updatewififish(drone);
			break;
		default:
			break;
	}
	}
	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
			case TEM_DEPTH:
			updatebluetoothfish(drone);
			break;
			case GPS:
				updatePointerInfo(drone);
				break;
			case CONNECTED:
				connectButton.setImageResource(R.drawable.ic_button_connect);
				connectedLayout.setVisibility(View.VISIBLE);
				break;
			case MODE:
				// In AUTO the auto icon shows as selected only while the service holds a
				// boatAutoManager. In HOLD the boat is forced to manual unless
				// BoatAutoManager.isAuto is set, and the go-back icon is left unchanged.
				if(drone.state.getMode().getName().equals(ApmModes.ROVER_RTL.getName())){
					goBackButton.setImageResource(R.drawable.ic_button_back_home);
					autoButton.setImageResource(R.drawable.ic_button_auto_more);
				}else if(drone.state.getMode().getName().equals(ApmModes.ROVER_AUTO.getName())){
					goBackButton.setImageResource(R.drawable.ic_button_auto);
					if(myApp.MAVFishClient.service.boatAutoManager != null){
						autoButton.setImageResource(R.drawable.ic_button_auto_more_selected);
					}else {
						autoButton.setImageResource(R.drawable.ic_button_auto_more);
					}
				}else if(drone.state.getMode().getName().equals(ApmModes.ROVER_HOLD.getName())){
					if(BoatAutoManager.isAuto){
					}else {
						drone.state.changeFlightMode(ApmModes.ROVER_MANUAL);
					}
					autoButton.setImageResource(R.drawable.ic_button_auto_more);
				}else if(drone.state.getMode().getName().equals(ApmModes.ROVER_MANUAL.getName())){
					goBackButton.setImageResource(R.drawable.ic_button_handle);
					autoButton.setImageResource(R.drawable.ic_button_auto_more);
				}else {
					Log.i("mylog", "出现错误");
				}
				break;
			case DISCONNECTED:
				connectButton.setImageResource(R.drawable.ic_button_disconnect);
				connectedLayout.setVisibility(View.GONE);
				break;
			case CONNECT_ERROR:
				// An error after a manual disconnect, or on UDP, shows nothing; otherwise the
				// Bluetooth device list opens, and any exception from showing it is swallowed.
				if(isHand || allTool.getConnectType() == AllTool.ConnectType.UDP){
					isHand = false;
				}else {
					try {
						new BTDeviceListFragment().show(getChildFragmentManager(), "Device selection dialog");
					} catch (Exception e) {
					}
				}

				break;
			default:
				break;
		}
	}

	public void updatePointerInfo(Drone drone) {
        GPS droneGps = drone.GPS;
        try {
			// Exceptions are swallowed, so a missing fix keeps the previous coordinates.
			pointerInfo.setLatitude(droneGps.getPosition().getLat());
			pointerInfo.setLongitude(droneGps.getPosition().getLng());
		} catch (Exception e) {
		}
    }
	public void updatebluetoothfish(Drone fish){
		try {
			pointerInfo.setTem(fish.fishData.temp);
			// Depth is rounded to one decimal: 3.46 becomes 34.6, rounds to 35, is cast to float
			// and divided by 10, giving 3.5.
			pointerInfo.setDepth((float)Math.round(fish.fishData.deep*10)/10);
		} catch (Exception e) {
		}
	}
	/**
	 * Same rounding as the Bluetooth source, but it reads the WiFi fields temVal and deepVal.
	 */
	public void updatewififish(FishDrone fish){
		try {
			pointerInfo.setTem(fish.fishData.temVal);
			pointerInfo.setDepth((float)Math.round(fish.fishData.deepVal*10)/10);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onStart() {
		drone.events.addDroneListener(this);
		fishDrone.events.addDroneListener(this);
		// Firing MODE right after registering makes the icons match the current mode at once; a
		// boat in HOLD without isAuto is switched to manual here.
		drone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.MODE);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		// With the listeners removed, events arriving while the fragment is stopped no longer
		// touch its views.
		drone.events.removeDroneListener(this);
		fishDrone.events.removeDroneListener(this);
		super.onStop();
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Map work supplied by the host: a screenshot, moving the camera to the boat, a day/night
	 * model chosen by 0 or 1, and a sound switch.
	 */
	public interface OperateMap {
		void mapShot();
		void cameraToBoat();
		void switchModel(int num);
		void setSoundEnable(boolean flag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connect_device:
			connectDevice(v);
			break;
		case R.id.connected_save:
			onClickSave(v);
			break;
		case R.id.connected_back_boat:
			onClickBackBoat(v);
			break;
		case R.id.connected_go_back:
			// Any running auto task in the service is stopped before the mode toggles.
			myApp.MAVFishClient.service.stopAuto();
			goBack(v);
			break;
		case R.id.connected_auto:
			myApp.MAVFishClient.service.stopAuto();
			// The boat is forced to manual before the auto dialog opens, so a new route starts
			// from a known mode.
			drone.state.changeFlightMode(ApmModes.ROVER_MANUAL);
			new DialogBulider(getContext()).bulidAuto(myApp);
			break;
		default:
			break;
		}
	}
}
