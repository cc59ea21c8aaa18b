/*
 * Builds the app's modal AlertDialogs for pointers, map markers and missions. They confirm pointer
 * deletion, edit a pointer's name and remarks, and offer a long-press menu that deletes a marker
 * or sends the vehicle toward it. Goto dialogs prefill checkboxes from the drone's BAIT_SETTING
 * parameter and pack the choices back into one int, and a mission dialog starts auto from a chosen
 * waypoint. Each dialog is created and shown at once, the positive-button listener carries out the
 * action and the negative button only closes it. Results leave through the ButtonEvent callback,
 * per-call marker-delete and goto-here callbacks, or MyApplication.gotoAutoApp on a new thread,
 * while selectIndex is state shared by the four long-press menus.
 */
package cn.jalritro.fish.common.view;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.entity.AutoInfo;
import cn.jalritro.fish.common.entity.PointerInfo;
import cn.jalritro.fish.common.fragment.SuperMapFragment;
import cn.jalritro.fish.common.manager.WpManager;
import cn.jalritro.fish.common.util.ConvertUtil;
import cn.jalritro.fish.map.MapEntity;
import cn.jalritro.fish.tool.AllTool;

import java.util.ArrayList;
import java.util.List;

import org.britevel.core.drone.Drone;

public class DialogBulider {

	/**
	 * Used to build dialogs, inflate layouts, read resource strings and reach MyApplication
	 * through getApplicationContext.
	 */
	Context context = null;
	/**
	 * Receives the delete and modify results; it is set only by the two-argument constructor,
	 * which the dialogs calling it (both bulidDeletePointer overloads and bulidModifyPointer)
	 * therefore need.
	 */
	ButtonEvent event = null;
	/**
	 * Choice in whichever long-press menu was built last: each menu resets it to 0, item clicks
	 * overwrite it and the positive button reads it, with 0 meaning go-to and 1 meaning delete.
	 */
	int selectIndex = 0;
	/**
	 * Source of the AutoInfo that decodes BAIT_SETTING into checkbox states and packs the edited
	 * states back into an int.
	 */
	AllTool allTool = AllTool.getIntance();
	/**
	 * Callbacks through which confirmed actions leave the dialogs: doDeleteButtonEvent from
	 * bulidDeletePointer(), doLongDeleteButtonEvent from bulidDeletePointer(PointerInfo),
	 * doModifyButtonEvent from bulidModifyPointer.
	 */
	public interface ButtonEvent {
		public void doDeleteButtonEvent();//普通删除事件
		public void doLongDeleteButtonEvent(PointerInfo info);//长按删除事件
		public void doModifyButtonEvent(PointerInfo info);
	}
	
	public DialogBulider(Context context,ButtonEvent event) {
		this.context = context;
		this.event = event;
	}
	
	public DialogBulider(Context context) {
		this.context = context;
	}
	
	/**
	 * Asks a yes/no deletion question with no target attached; "yes" calls
	 * event.doDeleteButtonEvent, so the caller must already know what is being deleted.
	 */
	public void bulidDeletePointer() {
		Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.is_dialog_delete);
		
		builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				event.doDeleteButtonEvent();	
			}
		});
		// An empty listener is still enough to show the button; AlertDialog dismisses itself after
		// the click.
		builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * 删除或者飞到这个点
	 * @param drone
	 */
	public void bulidDelOrGoto(final Drone drone, final MapEntity.CustomLatLng latLng,final MapEntity.CustomMarker marker,final SuperMapFragment.OnDeleteMarker onDel) {
		// Reset so the stored index agrees with the item shown checked at start; otherwise a
		// choice left from an earlier menu would be acted on even if the user never touched the
		// list.
		selectIndex = 0;
		Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.title_tip));
		builder.setSingleChoiceItems(R.array.tip_content, selectIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectIndex = which;
				
			}
		});
		builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 sends the vehicle straight to the marker with -1 in place of a packed
				// option value, without asking for options; index 1 hands the marker to onDel for
				// deletion.
				switch (selectIndex) {
				case 0://飞到这点
					// gotoAutoApp runs on a fresh thread, so the click handler returns to the UI
					// thread without waiting for it.
					new Thread(){
						@Override
						public void run() {
							((MyApplication)context.getApplicationContext()).gotoAutoApp(latLng.lat, latLng.lng, -1);
						}
					}.start();
					break;
				case 1:
					onDel.deleteMarker(marker);
					break;
				default:
					break;
				}
				
			}
		});
		builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	
	/**
	 * 30的长按菜单
	 * @param drone
	 */
	public void bulidDelOrGotoAuto30(final Drone drone, final MapEntity.CustomLatLng latLng,final MapEntity.CustomMarker marker,final SuperMapFragment.OnDeleteMarker onDel) {
		// Same menu as bulidDelOrGoto, except that choosing go-to opens the option dialog of
		// bulidGotoAuto30 instead of sending at once.
		selectIndex = 0;
		Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.title_tip));
		builder.setSingleChoiceItems(R.array.tip_content, selectIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectIndex = which;
				
			}
		});
		builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (selectIndex) {
				case 0://飞到这点
					// A null gotoHere makes the second dialog skip the goto-here callback and only
					// send the command.
					bulidGotoAuto30(drone, latLng, null);
					break;
				case 1:
					onDel.deleteMarker(marker);
					break;
				default:
					break;
				}
				
			}
		});
		builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	/**
	 * M3的长按菜单
	 * @param drone
	 */
	public void bulidDelOrGotoAutoM3(final Drone drone, final MapEntity.CustomLatLng latLng,final MapEntity.CustomMarker marker,final SuperMapFragment.OnDeleteMarker onDel) {
		// Same long-press menu, but go-to opens the bulidGotoAutoM3 option dialog.
		selectIndex = 0;
		Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.title_tip));
		builder.setSingleChoiceItems(R.array.tip_content, selectIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectIndex = which;
				
			}
		});
		builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (selectIndex) {
				case 0://飞到这点
					bulidGotoAutoM3(drone, latLng, null);
					break;
				case 1:
					onDel.deleteMarker(marker);
					break;
				default:
					break;
				}
				
			}
		});
		builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	/**
	 * 10的长按菜单
	 * @param drone
	 */
	public void bulidDelOrGotoAuto10(final Drone drone, final MapEntity.CustomLatLng latLng,final MapEntity.CustomMarker marker,final SuperMapFragment.OnDeleteMarker onDel) {
		// Same long-press menu, but go-to opens the bulidGotoAuto10 option dialog.
		selectIndex = 0;
		Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.title_tip));
		builder.setSingleChoiceItems(R.array.tip_content, selectIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectIndex = which;
				
			}
		});
		builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (selectIndex) {
				case 0://飞到这点
					bulidGotoAuto10(drone, latLng, null);
					break;
					
					case 1:
						onDel.deleteMarker(marker);
						break;
					default:
						break;
					}
					
				}
			});
		builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			
		});
		builder.create().show();
	}
	
	/**
	 * 飞到这个点, 基于30海马
	 * @param drone
	 * @param latLng
	 */
	public void bulidGotoAuto30(final Drone drone, final MapEntity.CustomLatLng latLng,final SuperMapFragment.OnGotoHere gotoHere) {
		// Shows goto options for this layout (left and right hopper, rear line, an optional
		// spreader box and return or stop), prefilled from BAIT_SETTING; on confirm the choices
		// are packed into one int and sent with the position to gotoAutoApp.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String scatter = settings.getString("pref_boat_scatter", "0");
		int bait_setting = 1;
		Builder builder = new AlertDialog.Builder(context);
		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_goto_30, null);
		builder.setView(view);
		
		final CheckBox check_left = view.findViewById(R.id.goto_left_hopper);
		final CheckBox check_right = view.findViewById(R.id.goto_right_hopper);
		final CheckBox check_line = view.findViewById(R.id.goto_rear_line);
		final RadioButton radio_back = view.findViewById(R.id.goto_back);
		final RadioButton radio_stop = view.findViewById(R.id.goto_stop);
		final CheckBox check_spreader = view.findViewById(R.id.goto_spreader);
		// With the scatter preference at its default "0" the spreader box is hidden, yet it is
		// still prefilled below and its state is still packed on confirm.
		if("0".equals(scatter)){
			check_spreader.setVisibility(View.GONE);
		}
		// A missing parameter keeps the default of 1; a present value must parse as an integer, or
		// parseInt throws NumberFormatException before the dialog appears.
		if(drone.parameters.getParamter("BAIT_SETTING") != null){
			bait_setting = Integer.parseInt(drone.parameters.getParamter("BAIT_SETTING").getValue());
		} 
		// parseValue must run before the checkboxes read info's fields, since those fields hold
		// its decoded result.
		final AutoInfo info = allTool.getAutoInfo();
		info.parseValue(bait_setting);
		check_left.setChecked(info.leftFeed);
		check_right.setChecked(info.rightFeed);
		check_line.setChecked(info.line);
		check_spreader.setChecked(info.leftLineOrSpreader);
		// Exactly one radio button starts checked; only radio_back is read on confirm, so "stop"
		// is recorded simply as its absence.
		if(info.isRTL){
			radio_back.setChecked(true);
		} else {
			radio_stop.setChecked(true);
		}
		builder.setTitle(R.string.set_goto_point);
		builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() { 
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The callback fires on the UI thread before the command thread starts; it may be
				// null, as when reached from the long-press menu.
				if(gotoHere != null){
					gotoHere.gotoHere(latLng);
				}
				
				// Argument order must match packetValue's parameters: left hopper, right hopper,
				// line, spreader, return.
				final int value = info.packetValue(check_left.isChecked(), check_right.isChecked(), check_line.isChecked(),check_spreader.isChecked(), radio_back.isChecked());
				
				new Thread(){
					@Override
					public void run() {
						((MyApplication)context.getApplicationContext()).gotoAutoApp(latLng.lat, latLng.lng,value);
					}
				}.start();
			}
		});
		builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
		
		
	}
	
	/**
	 * 飞到这个点, 基于M3
	 * @param drone
	 * @param latLng
	 */
	public void bulidGotoAutoM3(final Drone drone, final MapEntity.CustomLatLng latLng,final SuperMapFragment.OnGotoHere gotoHere) {
		// Variant with five checkboxes (left and right hoppers, down, left and right lines) plus
		// return or stop, decoded with parseValue and packed with the six-argument packetValue.
		int bait_setting = 1;
		Builder builder = new AlertDialog.Builder(context);
		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_goto_m3, null);
		builder.setView(view);
		
		final CheckBox check_feedleft = view.findViewById(R.id.goto_left_hopper);
		final CheckBox check_feedright = view.findViewById(R.id.goto_right_hopper);
		final CheckBox check_downline = view.findViewById(R.id.goto_line_down);
		final CheckBox check_leftline = view.findViewById(R.id.goto_line_left);
		final CheckBox check_rightline = view.findViewById(R.id.goto_line_right);
		final RadioButton radio_back = view.findViewById(R.id.goto_back);
		final RadioButton radio_stop = view.findViewById(R.id.goto_stop);
		if(drone.parameters.getParamter("BAIT_SETTING") != null){
			bait_setting = Integer.parseInt(drone.parameters.getParamter("BAIT_SETTING").getValue());
		} 
		final AutoInfo info = allTool.getAutoInfo();
		info.parseValue(bait_setting);
		check_feedleft.setChecked(info.leftFeed);
		check_feedright.setChecked(info.rightFeed);
		// leftLineOrSpreader drives the left-line box here, whereas the 30 dialog shows the same
		// field as the spreader.
		check_leftline.setChecked(info.leftLineOrSpreader);
		check_rightline.setChecked(info.rightLine);
		check_downline.setChecked(info.line);
		
		if(info.isRTL){
			radio_back.setChecked(true);
		} else {
			radio_stop.setChecked(true);
		}
		builder.setTitle(R.string.set_goto_point);
		builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() { 
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(gotoHere != null){
					gotoHere.gotoHere(latLng);
				}
				
				// Order here is left hopper, right hopper, down line, left line, right line,
				// return, which differs from the order the boxes are looked up above.
				final int value = info.packetValue(check_feedleft.isChecked(), check_feedright.isChecked(), check_downline.isChecked(), check_leftline.isChecked(),check_rightline.isChecked(), radio_back.isChecked());
				
				new Thread(){
					@Override
					public void run() {
						((MyApplication)context.getApplicationContext()).gotoAutoApp(latLng.lat, latLng.lng,value);
					}
				}.start();
			}
		});
		builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
		
		
	}
	
	/**
	 * 飞到这个点, 基于10支
	 * @param drone
	 * @param latLng
	 */
	public void bulidGotoAuto10(final Drone drone, final MapEntity.CustomLatLng latLng,final SuperMapFragment.OnGotoHere gotoHere) {
		// Variant with left, right and rear hoppers plus return or stop; it decodes with
		// parseValue10 and packs with packetValue10 rather than parseValue and packetValue.
		int bait_setting = 1;
		Builder builder = new AlertDialog.Builder(context);
		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_goto_10, null);
		builder.setView(view);
		
		final CheckBox check_left = view.findViewById(R.id.goto_left_hopper);
		final CheckBox check_right = view.findViewById(R.id.goto_right_hopper);
		final CheckBox check_rear= view.findViewById(R.id.goto_rear_hopper);
		
		final RadioButton radio_back = view.findViewById(R.id.goto_back);
		final RadioButton radio_stop = view.findViewById(R.id.goto_stop);
		
		if(drone.parameters.getParamter("BAIT_SETTING") != null){
			bait_setting = Integer.parseInt(drone.parameters.getParamter("BAIT_SETTING").getValue());
		} 
		final AutoInfo info = allTool.getAutoInfo();
		info.parseValue10(bait_setting);
		check_left.setChecked(info.leftFeed);
		check_right.setChecked(info.rightFeed);
		// The rear hopper shows info.feed, a field the other goto dialogs do not read.
		check_rear.setChecked(info.feed);
		
		if(info.isRTL){
			radio_back.setChecked(true);
		} else {
			radio_stop.setChecked(true);
		}
		builder.setTitle(R.string.set_goto_point);
		builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() { 
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(gotoHere != null){
					gotoHere.gotoHere(latLng);
				}
				
				// Rear comes first in packetValue10's arguments, ahead of left and right.
				final int value = info.packetValue10(check_rear.isChecked(), check_left.isChecked(), check_right.isChecked(),  radio_back.isChecked());
				
				new Thread(){
					@Override
					public void run() {
						((MyApplication)context.getApplicationContext()).gotoAutoApp(latLng.lat, latLng.lng,value);
					}
				}.start();
			}
		});
		builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
		
		
	}
	/**
	 * 飞到这个点
	 * @param drone
	 * @param latLng
	 */
	public void bulidGoto(final Drone drone, final MapEntity.CustomLatLng latLng,final SuperMapFragment.OnGotoHere gotoHere) {
		// Plain confirmation without options; on "yes" it fires gotoHere if given and sends the
		// position with -1 in place of a packed option value.
		Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.set_goto_point));
		builder.setTitle(R.string.set_goto_here);
		builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(gotoHere != null){
					gotoHere.gotoHere(latLng);
				}
				new Thread(){
					@Override
					public void run() {
						((MyApplication)context.getApplicationContext()).gotoAutoApp(latLng.lat, latLng.lng,-1);
					}
				}.start();
			}
		});
		builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	
	/**
	 * Overload for a specific pointer; "yes" passes that pointer to event.doLongDeleteButtonEvent.
	 */
	public void bulidDeletePointer(final PointerInfo pointerInfo) {
		Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.is_dialog_delete);
		
		builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				event.doLongDeleteButtonEvent(pointerInfo);
			}
		});
		builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * 修改标注的名称和备注
	 * @param pointerInfo
	 */
	public void bulidModifyPointer(final PointerInfo pointerInfo) {
		
		// Edits a pointer's name and remarks in place and hands the same object to
		// event.doModifyButtonEvent on confirm.
		View  view= LayoutInflater.from(context).inflate(R.layout.dialog_modify_name, null);
		Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		final EditText dialog_name = view.findViewById(R.id.pointer_name_);
		final EditText dialog_marker = view.findViewById(R.id.pointer_remarks_);
		// Fields are prefilled only when a name already exists; a pointer with a null name opens
		// with both fields empty, even if it has remarks.
		if (pointerInfo.getPointerName() != null){//已有名称，则是修改，从标记选项中点开
			dialog_name.setText(pointerInfo.getPointerName());
			dialog_marker.setText(pointerInfo.getRemarkers());
		} 
		builder.setTitle(R.string.modify_position);
		builder.setPositiveButton(context.getString(R.string.dialog_modify), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both values are written back even when unchanged, so an empty field stores an
				// empty string rather than null.
				pointerInfo.setPointerName(dialog_name.getText().toString());
				pointerInfo.setRemarkers(dialog_marker.getText().toString());
				event.doModifyButtonEvent(pointerInfo);
			}
		});
		builder.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	/**
	 * Lets the user pick a waypoint numbered from 1 to the count held by WpManager and starts an
	 * auto mission through the service on myApp with that choice.
	 */
	public void bulidAuto(final MyApplication myApp) {
		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_auto, null);
		Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		int wpNum = WpManager.getInstance().getWaypointNum();
		
		final List<String> list = new ArrayList<String>();
		// Labels are one-based for display; with 3 waypoints the list is "1", "2", "3".
		for(int i = 0; i < wpNum; i++){
			list.add(String.valueOf(i+1));
		}
		final Spinner spinnerWp = view.findViewById(R.id.spinner_wp_num);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerWp.setAdapter(adapter);
		builder.setTitle(R.string.auto_dialog_title);
		builder.setPositiveButton(context.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The position is zero-based, so choosing "3" sends 2. With no waypoints the
				// spinner has nothing selected and returns AdapterView.INVALID_POSITION (-1),
				// which the check turns into 0.
				int wpNum = spinnerWp.getSelectedItemPosition();
				if(wpNum <= 0){
					wpNum = 0;
				}
				Log.e("test", "开始");
				myApp.MAVFishClient.service.startAuto(myApp.drone, wpNum);
				
			}
		});
		builder.setNegativeButton(context.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
		// Width is fixed at 400 dp converted to pixels, while the height wraps the content.
		dialog.getWindow().setLayout(ConvertUtil.dip2px(context, 400), LayoutParams.WRAP_CONTENT);
	}
	
}
