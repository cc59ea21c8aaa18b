/*
 * Keeps a map of saved fishing points, the drone's live position, its home point and a goal chosen
 * by the user, and turns taps on markers into goto or delete dialogs. onAttach checks the phone's
 * location providers, onCreateView builds the two GPS handlers and the dialog builder, and onStart
 * registers for drone events and calls init. init reloads the points from the database, takes the
 * home position when the link is up, and updatePointers matches the map markers to the points by
 * id. Each drone GPS event goes through currentUpdateGps, which switchModel picks, then the
 * arrival test against warnDistance, which changes the boat icon. pointers, listMarkers,
 * latLngHome and currentIconId are the state these steps share.
 */
package cn.jalritro.fish.common.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.entity.PointerInfo;
import cn.jalritro.fish.common.util.DistanceUtil;
import cn.jalritro.fish.common.view.DialogBulider;
import cn.jalritro.fish.map.MapEntity;
import cn.jalritro.fish.tool.AllTool;
import cn.jalritro.fish.tool.AutoTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.variables.GPS;
import org.britevel.core.drone.variables.Home;
import org.britevel.core.helpers.coordinates.Coord2D;

// 计划地图
public class MainMapFragment extends SuperMapFragment implements DroneInterfaces.OnDroneListener,
        MapEntity.OnWindowClickListener, SuperMapFragment.OnGotoHere, SuperMapFragment.OnDeleteMarker{


    /**
     * Request code for the location settings screen opened by openLocation; onActivityResult
     * checks for it before calling startLoc.
     */
    private static int REQUEST_LOCATION_SETTINGS = 1023;

    /**
     * 进行回调的事件
     */
    private Activity context;

    /**
     * 工具
     */
    AllTool allTool = AllTool.getIntance();

    /**
     * Drawable last set on boatMarker by changePicture. It starts at 0, which is never a valid
     * resource id, so the first event outside the radius always sets ic_mark_boat.
     */
    int currentIconId;
    /**
     * 这个是目标点
     */
    MapEntity.CustomMarkerCircle gotoMarker = null;

    /**
     * 人员坐标
     */
    MapEntity.CustomMarker personMarker = null;

    /**
     * 鱼数据
     */
    List<PointerInfo> pointers = new ArrayList<>();

    /**
     * 计划标记
     */
    Map<Integer, MapEntity.CustomMarkerCircle> listMarkers = new HashMap<>();

    /**
     * 当前的参数
     */
    MapEntity.CustomLatLng latLngHome = null;

    /**
     * Two GPS handlers chosen by the index given to switchModel: 0 hands off to updateGpsBoatRaw,
     * 1 to updateGpsMapRaw, which also turns the camera to the heading.
     */
    private UpdateGPS[] updateGpss = new UpdateGPS[2];
    /**
     * Stays null until onCreateView runs initUpdateGps, which sets it to index 0.
     */
    private UpdateGPS currentUpdateGps =  null;


    /**
     * Built in onCreateView from the hosting activity; onMarkerClick uses it for every dialog.
     */
    private DialogBulider dialogBulider = null;


    // 这个是决定是否要动态的修改图片
    int iconSwitchCount = 0;

    boolean isFirst = true;

    /**
     * Pointer
     */
    public PointerInfo currentShowPointer =  null;

    /**
     * Both are set in startGetLocation, called from onAttach; onDestroy unregisters only when both
     * are non-null.
     */
    LocationManager locationManager = null;
    LocationListener locationListener = null;




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the fragment can only be attached to an Activity; openLocation later
        // builds its dialog from this field.
        this.context = (Activity) context;
        // The provider check runs at attach time, before any view exists, since it needs only the
        // system service and a dialog.
        startGetLocation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers onReady as the map-ready callback and routes long presses on the map to
        // gotoHere.
        mapEntity.mapReady = this;
        view.setOnGotoHere(this);
        // Waypoints loaded here are drawn later by init through updateWaypointToMap.
        wpManager.readWaypoint();
    }

    /**
     * 地址改变了
     * 1.地址多出来了
     * 2.地址少了
     * 3.地址被修改了
     */
    public void init(){
        // 这部分可以根据 home来按情况执行
        pointers =  dbHelper.selectAllPointers();
        Home home = drone.home;

        // Home is used only when it is valid and the link is connected; otherwise latLngHome is
        // cleared, so getDistance gives -1 for every point and the marker text is built with -1.
        if (home.isValid()&&drone.MavClient.isConnected()){
            updateHomePointer(home);
        }else {
            latLngHome = null;
            updatePointers();
        }
        // Waypoints are drawn again on every init, after the fish markers.
        wpManager.updateWaypointToMap(mapEntity);
    }

    private void updateHomePointer(Home home){
        // latLngHome must be set before updatePointers runs, because getDistance measures each
        // point's text from it.
        latLngHome = new MapEntity.CustomLatLng(home.getCoord().getLat(),home.getCoord().getLng());
        // 更新他的 tip
        updateAddHome(latLngHome);
        updatePointers();
    }


    private void initUpdateGps(){
        updateGpss[0] = new UpdateGPS() {
            @Override
            public void updateGps(MapEntity.CustomLatLng customLatLng, float orientation) {
                updateGpsBoatRaw(customLatLng, orientation);
            }
        };

        updateGpss[1] = new UpdateGPS() {
            @Override
            public void updateGps(MapEntity.CustomLatLng customLatLng, float orientation) {
                updateGpsMapRaw(customLatLng, orientation);
            }
        };

        // Index 0 is the default mode until switchModel picks another.
        currentUpdateGps = updateGpss[0];
    }

    public void clearLine(){
        // polyline comes from the base class and may not exist yet, hence the check; onStop clears
        // it on each stop.
        if (polyline != null){
            polyline.removeData();
        }
    }


    @Override
    public void onStart() {
        // The listener is added before init, and init runs on every start, so edits to the
        // database made while stopped show up on return.
        drone.events.addDroneListener(this);
        super.onStart();
        init();
        // When another screen has set currentShowPointer, its info window opens instead of
        // restoring the saved camera.
        if (currentShowPointer == null){
            loadCameraPosition();
        }else {
            updateCameraToPointer();
        }
    }

    /**
     * 这里是初始化的操作只需要这里面进行
     */
    @Override
    public void onReady() {
        // Map type preference, default "0", mapped through the map_type_value array.
        String map_type = prefs.getString("pref_map_type","0");
        String[] types = getResources().getStringArray(R.array.map_type_value);
        mapEntity.setMapType(map_type,types);
        SharedPreferences camera = getActivity().getSharedPreferences("MAP", Context.MODE_PRIVATE);
        // Camera values come from the "MAP" preferences; when none are stored the map opens at
        // 31.111, 117.22 with zoom 1.0.
        float lat = camera.getFloat("lat", 31.111f);
        float lng = camera.getFloat("lng",117.22f);
        float level = camera.getFloat("zoom",1.0f);
        mapEntity.moveCamera(new MapEntity.CustomLatLng(lat,lng),level);
        // init can run here as well as in onStart; repeated calls are harmless because
        // updatePointers keys markers by point id and updates existing ones rather than adding
        // copies.
        init();
    }

    @Override
    public void onStop() {
        // Mirrors onStart: no drone events arrive once stopped, and the camera position is kept
        // for the next onReady.
        drone.events.removeDroneListener(this);
        super.onStop();
        clearLine();
        saveCameraPosition();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        // Sets currentUpdateGps, which GPS events in onDroneEvent call without a null check.
        initUpdateGps();
        dialogBulider = new DialogBulider(getActivity());
        // Sends marker taps from the map to onMarkerClick.
        mapEntity.myWindowClickListener = this;
        return view;
    }

    @Override
    public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {

        switch (event){
            case GPS:
                GPS gps = drone.GPS;
                MapEntity.CustomLatLng customLatLng = new MapEntity.CustomLatLng(gps.getPosition().getLat(),gps.getPosition().getLng());
                // Yaw is narrowed to float for the marker and camera rotation.
                float orientation = (float)drone.orientation.getYaw();
                // currentUpdateGps is set in onCreateView via initUpdateGps, so GPS events must
                // not arrive before the view is created.
                currentUpdateGps.updateGps(customLatLng,orientation);
                // 改变图片
                changePicture(customLatLng);
                // Order per fix: move the marker, run the arrival icon check, then extend the
                // track line.
                updateLine(customLatLng);
                break;
            case HOME:
                // A HOME event updates the home point without the validity and connection test
                // that CONNECTED and init apply.
                updateHomePointer(drone.home);
                break;
            case CONNECTED: {
                Home home = drone.home;
                if (home.isValid()&&drone.MavClient.isConnected()){
                    updateHomePointer(home);
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * 是否进入到达目标点 临界值，防止出现突兀现象
     */
    private void changePicture(MapEntity.CustomLatLng customLatLng){
        // Example: on the first fix inside the radius currentIconId is ic_mark_boat, so the else
        // branch runs, the icon turns red and the arrival sound plays.
        boolean isReach = isReachTarget(customLatLng);
        if (isReach){
            // 简单点来说就是将所有的都修改一下
            if (currentIconId == R.drawable.ic_mark_red_boat){
                // iconSwitchCount is reset to 0 right after the increment, so this test is true on
                // every call and the icon alternates between red and empty on each GPS event while
                // inside the target radius.
                if (++iconSwitchCount == 1){
                    boatMarker.setIcon(R.drawable.ic_mark_null_boat);
                    currentIconId = R.drawable.ic_mark_null_boat;
                    iconSwitchCount = 0;
                }
            }else {
                if (++iconSwitchCount == 1){
                    boatMarker.setIcon(R.drawable.ic_mark_red_boat);
                    currentIconId = R.drawable.ic_mark_red_boat;
                    iconSwitchCount = 0;
                }

                // isFirst makes the arrival sound play once per entry into the radius; it is
                // re-armed only after the boat leaves the radius.
                if (isFirst == true){
                    if (soundPool != null){
                        soundPool.soundReach();
                    }
                    isFirst = false;
                }
            }

        }else {

            // Leaving the radius re-arms the sound for the next arrival.
            isFirst = true;

            // The icon is reset only when it differs, so fixes outside the radius do not call
            // setIcon again and again.
            if (currentIconId != R.drawable.ic_mark_boat){
                boatMarker.setIcon(R.drawable.ic_mark_boat);
                currentIconId = R.drawable.ic_mark_boat;
            }
        }
    }


    /**
     * 不显示方向的
     * @param customLatLng
     * @param orientation
     */
    public void updateGpsMapRaw(MapEntity.CustomLatLng customLatLng,float orientation){
        // The boat marker is created on the first fix in this mode; the inherited pointType field
        // is set as a side effect.
        if (boatMarker == null){
            MapEntity.CustomMarkerSources customMarkerSources = new MapEntity.CustomMarkerSources("",null,customLatLng,R.drawable.ic_mark_boat);
            boatMarker = mapEntity.addMarker(customMarkerSources);
            pointType = MapEntity.CustomMarker.PointType.BOAT;
            boatMarker.setPointType(pointType);
        }
        // The camera turns to the heading before the marker moves, so in this mode the map follows
        // the boat's yaw.
        mapEntity.rotateCamera(customLatLng,orientation);
        boatMarker.setPosition(customLatLng);
    }


    /**
     * Lets switchModel change how a fix is drawn by swapping one object, without touching
     * onDroneEvent.
     */
    public interface UpdateGPS{
        void updateGps(MapEntity.CustomLatLng customLatLng,float orientation);
    }


    public boolean isReachTarget(MapEntity.CustomLatLng customLatLng){
        // With no goal in myApp.gotoLatLng the boat never counts as arrived. The test is <=, so a
        // distance exactly equal to warnDistance counts as reached.
        if (myApp.gotoLatLng != null){
            double distance = DistanceUtil.getDistance(myApp.gotoLatLng.lat,myApp.gotoLatLng.lng,customLatLng.lat,customLatLng.lng);
            if (distance<=warnDistance){
                return true;
            }else {
                return false;
            }
        }
        return false;
    }


    /**
     * 该方法就是决定显示哪个鱼的信息
     * 1.删除
     * 2.改变
     * 3.新增
     */
    public void updatePointers(){
        // Ids seen in this pass; markers whose id is missing are removed at the end.
        Set<Integer> ids = new HashSet<>();
        for (PointerInfo p : pointers){
            MapEntity.CustomLatLng customLatLng = new MapEntity.CustomLatLng(p.getLatitude(),p.getLongitude());
            // -1 when no home is known; otherwise a whole number, so 12.9 becomes 12.
            int distance = getDistance(customLatLng);
            String content = allTool.initMapPointTitle(this,distance,p.getDepth(),p.getRemarkers());
            if (listMarkers.containsKey(p.getId())){
                MapEntity.CustomMarkerCircle markerCircle = listMarkers.get(p.getId());

                // An empty title is replaced only by a non-empty name, while a non-empty title
                // follows the name whenever they differ, and the same rule applies to the content
                // below.
                if (TextUtils.isEmpty(markerCircle.getTitle())){
                    if (!TextUtils.isEmpty(p.getPointerName())){
                        markerCircle.setTitle(p.getPointerName());
                    }
                }else if (!markerCircle.getTitle().equals(p.getPointerName())){
                    markerCircle.setTitle(p.getPointerName());
                }

                if (TextUtils.isEmpty(markerCircle.getContent())){
                    if (!TextUtils.isEmpty(content)){
                        markerCircle.setContent(content);
                    }
                }else if (!markerCircle.getContent().equals(content)){
                    markerCircle.setContent(content);
                }

                // The marker is moved to the stored position only when mapTypeV is false;
                // otherwise it stays where it was created.
                if (mapTypeV == false){
                    markerCircle.getCustomMarker().setPosition(customLatLng);
                }

            }else {
                // New points get the fish icon and a circle of radius warnDistance, the same
                // radius the arrival test uses.
                MapEntity.CustomMarkerSources markerSources = new MapEntity.CustomMarkerSources(p.getPointerName(),content,customLatLng,getPointerIconId(true));
                MapEntity.CustomCircleSources circleSources = new MapEntity.CustomCircleSources(customLatLng,warnDistance);
                MapEntity.CustomMarkerCircleSources markerCircleSources = new MapEntity.CustomMarkerCircleSources(circleSources,markerSources);

                // 增加点
                MapEntity.CustomMarkerCircle markerCircle = mapEntity.addMarkerCircle(markerCircleSources);
                pointType = MapEntity.CustomMarker.PointType.FISH;
                if (markerCircle == null) {
                    // Marker creation failed; log it and stop here.
                    Log.e("Debug", "Marker creation failed");
                    // Returning here also skips the removal pass below for this call.
                    return;  // Stop further execution if markerCircle is null to prevent NullPointerException
                }
                Log.d("Debug", "Setting PointType: " + pointType);

                markerCircle.setPointType(pointType);
                // Keyed by point id, which is what later calls use to find and update this marker.
                listMarkers.put(p.getId(),markerCircle);
            }
            ids.add(p.getId());
        }

        // Markers whose point is no longer in the database are taken off the map.
        for (int key : listMarkers.keySet()){
            if (!ids.contains(key)){
                listMarkers.get(key).remove();
            }
        }
    }



    public void cameraBoat(){
        Coord2D position = drone.GPS.getPosition();
        // Centers on the drone's current GPS position at the inherited zoom level.
        mapEntity.moveCamera(new MapEntity.CustomLatLng(position.getLat(),position.getLng()),level);
    }


    public void switchModel(int i){
        // Rotation is cleared and the camera corrected so that leaving heading mode does not keep
        // a turned view; i must be 0 or 1 or the array lookup throws.
        if (boatMarker != null){
            boatMarker.setRotation(0.0f);
        }
        mapEntity.correctCamera();
        currentUpdateGps =  updateGpss[i];
    }

    public void updateCameraToPointer(){
        for (int id : listMarkers.keySet()){
            // Expects currentShowPointer to be non-null, as onStart ensures; if no marker has its
            // id, no window opens.
            if (currentShowPointer.getId() == id){
                MapEntity.CustomMarkerCircle markerCircle = listMarkers.get(id);
                markerCircle.showWindowInfo();
            }
        }
        // Cleared so the next start restores the saved camera instead of reopening this window.
        currentShowPointer = null;
    }



    @Override
    public void deleteMarker(MapEntity.CustomMarker marker) {
        // Reached through the delete option of the FISH dialog, which gets this fragment as its
        // callback.
        for (int id : listMarkers.keySet()){
            MapEntity.CustomMarkerCircle markerCircle = listMarkers.get(id);
            if (!markerCircle.getCustomMarker().equalMarker(marker)){
                continue;
            }
            for (PointerInfo pointer : pointers){
                if (pointer.getId() == id){
                    markerCircle.remove();
                    // The row is deleted before init, so the reload no longer contains the point.
                    dbHelper.deletePointer(pointer);
                    init();
                    // init rebuilds pointers and may add to listMarkers, so the loops stop at once
                    // instead of going on over the changed collections.
                    return;
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // 改变手机定位状态
        if (locationManager != null && locationListener != null) {
            // Location updates are removed before the base class tears down.
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public void onMarkerClick(MapEntity.CustomLatLng customLatLng, String markId, MapEntity.CustomMarker customMarker) {
        // GOTO, PERSON and HOME markers get a goto dialog, FISH markers get delete-or-goto; the
        // current auto type picks the dialog variant, and any other marker type or auto type shows
        // nothing.
        switch (customMarker.getPointType()) {
            case GOTO:
            case PERSON:
            case HOME:
                if (allTool.getAutoType() == AutoTool.AutoType.AUTONONE) {
                    dialogBulider.bulidGoto(drone, customLatLng, null);
                } else if (allTool.getAutoType() == AutoTool.AutoType.AUTO30) {
                    dialogBulider.bulidGotoAuto30(drone, customLatLng, null);
                }else if (allTool.getAutoType() == AutoTool.AutoType.AUTOM3) {
                    dialogBulider.bulidGotoAutoM3(drone, customLatLng, null);
                }else if (allTool.getAutoType() == AutoTool.AutoType.AUTO10) {
                    dialogBulider.bulidGotoAuto10(drone, customLatLng, null);
                }
                break;
            case FISH:
                if (allTool.getAutoType() == AutoTool.AutoType.AUTONONE) {
                    dialogBulider.bulidDelOrGoto(drone, customLatLng, customMarker, this);
                } else if (allTool.getAutoType() == AutoTool.AutoType.AUTO30) {
                    dialogBulider.bulidDelOrGotoAuto30(drone, customLatLng, customMarker, this);
                }else if (allTool.getAutoType() == AutoTool.AutoType.AUTOM3) {
                    dialogBulider.bulidDelOrGotoAutoM3(drone, customLatLng, customMarker, this);
                }else if (allTool.getAutoType() == AutoTool.AutoType.AUTO10) {
                    dialogBulider.bulidDelOrGotoAuto10(drone, customLatLng, customMarker, this);
                }
                break;
            default:
                break;
        }
    }

    private boolean isClickPoint(MapEntity.CustomMarker customMarker){
        // True when the tapped marker is one of the fish markers, compared with equalMarker.
        for (MapEntity.CustomMarkerCircle markerCircle: listMarkers.values()) {
            if (customMarker.equalMarker(markerCircle.getCustomMarker())){
                return true;
            }
        }
        return false;
    }



    /**
     * 编辑模式
     * 地图长按监听
     * @param customLatLng
     */
    @Override
    public void gotoHere(MapEntity.CustomLatLng customLatLng) {
        // Only one goal marker exists; a new long press replaces the last one.
        if (gotoMarker!=null){
            gotoMarker.remove();
        }

        MapEntity.CustomMarkerSources markerSources = new MapEntity.CustomMarkerSources(this.getResources()
                .getString(R.string.tip_goal),null,customLatLng,R.drawable.ic_mark_goto);
        MapEntity.CustomCircleSources circleSources = new MapEntity.CustomCircleSources(customLatLng,warnDistance);
        MapEntity.CustomMarkerCircleSources markerCircleSources = new MapEntity.CustomMarkerCircleSources(circleSources,markerSources);
        gotoMarker = mapEntity.addMarkerCircle(markerCircleSources);
        // This marker is for display only; isReachTarget reads myApp.gotoLatLng.
        pointType =  MapEntity.CustomMarker.PointType.GOTO;
        gotoMarker.setPointType(pointType);
    }


    private int getDistance(MapEntity.CustomLatLng customLatLng){
        // -1 stands for no known home and ends up in the point's text.
        int distance = -1;
        if (latLngHome != null){
            distance = (int) DistanceUtil.getDistance(customLatLng.lat,customLatLng.lng,latLngHome.lat,latLngHome.lng);
        }
        return distance;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code runs startLoc, including when the user backs out of settings.
        if (requestCode == REQUEST_LOCATION_SETTINGS){
            startLoc();
        }
    }


    /**
     * 开启定位
     */
    private void openLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.open_location);
        builder.setTitle(R.string.open_location_title);

        // Confirming opens the system location settings and waits for the result under
        // REQUEST_LOCATION_SETTINGS.
        builder.setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 跳转至定位设置页
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
            }
        });

        // Cancel only closes the dialog, so no location start follows.
        builder.setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    private void startLoc(){
        Criteria criteria = new Criteria();
        // Asks for fine accuracy at low power, with no altitude or bearing, among enabled
        // providers only.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);// 精度高
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);// 耗电低
        locationManager.getBestProvider(criteria, true);
    }


    /**
     * 更新现有的数据
     * @param lat
     * @param lng
     */
    public void updateLocation(double lat, double lng){
        // 定位到自己点上
        MapEntity.CustomLatLng customLatLng = new MapEntity.CustomLatLng(lat,lng);
        // 开始开始死判断
        if (personMarker == null){
            // The phone marker is made on the first call and the camera jumps to it at the current
            // level.
            MapEntity.CustomMarkerSources markerSources = new MapEntity.CustomMarkerSources(this.getResources().getString(R.string.tip_current),null,customLatLng,R.drawable.ic_mark_phone);
            personMarker = mapEntity.addMarker(markerSources);
            pointType =  MapEntity.CustomMarker.PointType.PERSON;
            personMarker.setPointType(pointType);
            mapEntity.moveCamera(customLatLng,level);
        }else {
            personMarker.setPosition(customLatLng);
        }

        // Every call ends by centering on the position at zoom 15, so the final zoom is always 15.
        mapEntity.moveCamera(new MapEntity.CustomLatLng(lat,lng),15.0f);
    }


    /**
     * 进行跳转操作
     */
    public void startGetLocation() {

        // Needs the Activity from onAttach, so it must not run before attach.
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }
        };
        // Either provider being on is enough to start location at once.
        boolean gpsAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean netWorkAvailable =locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both GPS and network providers off, the user is sent to system location settings;
        // the result returns through onActivityResult with REQUEST_LOCATION_SETTINGS.
        if (!gpsAvailable&&!netWorkAvailable){
            openLocation();
        }else {
            startLoc();
        }
    }

}
