/*
 * Builds a left-side control panel that sends RC channel commands to the shared Drone and mirrors
 * the drone's RC output back into its widgets. Check boxes, the line radio group and the vertical
 * seek bar call checkChange, doCommand or seekbarChange, and each of these stamps lastTime under
 * the fragment's lock. When an RC_OUT event arrives more than TimeOUT ms after the last stamp, the
 * widgets are resynced from drone.RC.out, so a command the user just sent is not overwritten by
 * older output. The drone listener is added in onStart and removed in onStop, and a handle image
 * slides a child layout in and out.
 */
package cn.jalritro.fish.common.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.entity.Constant;
import cn.jalritro.fish.common.entity.ShowHideImpl;
import cn.jalritro.fish.common.view.HandShackView;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.parameters.Parameter;

public class LeftControlM3Fragment extends Fragment implements ShowHideImpl ,DroneInterfaces.OnDroneListener,View.OnClickListener{
	/**
	 * Time in milliseconds of the last command sent from this panel, read and written under
	 * synchronized(this); -1 makes the first RC_OUT event always resync.
	 */
	long lastTime = -1;
	Drone drone = null;
	HandShackView shackView = null;
	LinearLayout layout = null;
	LinearLayout parentLayout = null;
	ImageView leftImageView = null;
	/**
	 * True while the child layout is expanded; the handle click and hideThis flip it.
	 */
	boolean isDevelop = false;
	/**
	 * Quiet period in milliseconds after a local command during which RC_OUT events leave the
	 * widgets alone.
	 */
	static int TimeOUT = 2000;
	
	CheckBox leftFrameCheck = null,rightFrameCheck = null,lightCheck = null,otherLineCheck = null;
	RadioGroup lineGroup = null;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The shared drone comes from the application object and must be set before any listener
		// below can use it.
		drone = ((MyApplication)(getActivity().getApplicationContext())).drone;

		View view = inflater.inflate(R.layout.fragment_left_m3, container,false);
		
		vrsb = (VerticalRangeSeekBar) view.findViewById(R.id.sb_vertical);
		vrsb.setRange(0, 100);
		vrsb.setOnRangeChangedListener(new OnRangeChangedListener() {
			@Override
			public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
				
			}
			
			@Override
			public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
				// Snaps the release position to the nearest of 0, 25, 50, 75 and 100; e.g. 40
				// falls in (37,62], so the bar moves to 50 and seekbarChange(10,50) sends 1500 on
				// channel 10. A progress of exactly 0 matches no branch and keeps step 0.
				float progress = vrsb.getLeftSeekBar().getProgress();
				int step = 0;

				if(progress > 0 && progress <= 12){
					vrsb.setProgress(0);
					step = 0;
				}else if(progress > 12 && progress <= 37){
					vrsb.setProgress(25);
					step = 25;
				}else if(progress > 37 && progress <= 62){
					vrsb.setProgress(50);
					step = 50;
				}else if(progress > 62 && progress <= 87){
					vrsb.setProgress(75);
					step = 75;
				}else if(progress > 87){
					vrsb.setProgress(100);
					step = 100;
				}
				
				seekbarChange(10,step);
			}
			
			@Override
			public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
						
			}
		});
		
		leftFrameCheck = (CheckBox) view.findViewById(R.id.left_frame_check);
		leftFrameCheck.setOnClickListener(this);

		
		rightFrameCheck = (CheckBox) view.findViewById(R.id.right_frame_check);
		rightFrameCheck.setOnClickListener(this);

		
		lightCheck = (CheckBox) view.findViewById(R.id.light_check);
		lightCheck.setOnClickListener(this);
		
		otherLineCheck = (CheckBox) view.findViewById(R.id.other_line_check);
		otherLineCheck.setOnClickListener(this);
		
		lineGroup = (RadioGroup) view.findViewById(R.id.line_radiogroup);
		lineGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Left and right drive channel 9 to its RCn_MIN or RCn_MAX through checkChange,
				// while close sends Constant.MID_VALUE without reading any parameter.
				if(checkedId == R.id.left_line_radio){
					checkChange(9, false);
				}else if(checkedId == R.id.right_line_radio){
					checkChange(9, true);

				}else if(checkedId == R.id.line_close_radio){
					// Locks the outer fragment, the same monitor used by seekbarChange,
					// checkChange and onDroneEvent; plain this here would be the anonymous
					// listener.
					synchronized (LeftControlM3Fragment.this) {
						lastTime = System.currentTimeMillis();
					}
					drone.RC.doCommand(9, Constant.MID_VALUE);
				}
			}
		});
		
		
		layout = (LinearLayout) view.findViewById(R.id.left_child_layout_m3);
		parentLayout = (LinearLayout) view.findViewById(R.id.left_parent_layout_m3);
		leftImageView = (ImageView) view.findViewById(R.id.left_image_button_m3);
		// Starts collapsed so the first handle click runs develop.
		layout.setVisibility(View.GONE);
		//按下或者弹起的处理
		leftImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isDevelop){
					parentLayout.startAnimation(disDevelop());	
					isDevelop = false;
					
				}else{
					parentLayout.startAnimation(develop());
					isDevelop = true;
				}
			}
		});		
		
		
		shackView = (HandShackView) view.findViewById(R.id.hand_shack_view_m3);
		shackView.initWithDrone(drone);
		// Kept in a field because onStart reads the seek bar preference from it.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());



		return view;

	}
	
	
	VerticalRangeSeekBar vrsb = null;
	//seekbar范围固定的
	public void seekbarChange(int channel,int progress){
		if (drone.MavClient.isConnected()) {
           synchronized (this) {
        	   lastTime = System.currentTimeMillis();
        	   if( progress == 50){
        		   drone.RC.doCommand(channel,1500);
        	   }else if(progress == 0){
        		   drone.RC.doCommand(channel,1100);
        	   }else if(progress == 25){
        		   drone.RC.doCommand(channel,1300);
        	   }else if(progress == 75){
        		   drone.RC.doCommand(channel,1700);
        	   }else if(progress == 100){
        		   drone.RC.doCommand(channel,1900);
        	   }
           }
    	}
	}
	//判断界面变化的
	public void needseekbarChange(int channel,int progress){
		if(drone.RC.out[1] == 1900){
  		  vrsb.setProgress( 100);
  	   }else if(drone.RC.out[1] == 1100){
  		 vrsb.setProgress(0);
  	   }else if(drone.RC.out[1] == 1500){
  		   vrsb.setProgress(50);
  	   }else if(drone.RC.out[1] == 1300){
  		   vrsb.setProgress(25);
  	   }else if(drone.RC.out[1] == 1700){
  		 vrsb.setProgress(75);
  	   }
	}
	//控制底盘和下方按钮的
	public void onClick(View v) {
		if(v.getId() == R.id.left_frame_check){
			checkChange(6, leftFrameCheck.isChecked());
		}else if(v.getId() == R.id.right_frame_check){
			checkChange(7, rightFrameCheck.isChecked());
		}else if(v.getId() == R.id.other_line_check){
			checkChange(8, otherLineCheck.isChecked());
		}else if(v.getId() == R.id.light_check){
			checkChange(5, lightCheck.isChecked());
		}
	
	}
	//底盘和下方按钮控制方法的
	public void checkChange(int channel, boolean isChecked) {
		if (drone.MavClient.isConnected()) {
			int max = getParam("RC" + channel + "_MAX");
			int min = getParam("RC" + channel + "_MIN");

			synchronized (this) {
				lastTime = System.currentTimeMillis();
				if (isChecked) {
					drone.RC.doCommand(channel, max);
				} else {
					drone.RC.doCommand(channel, min);
				}
			}
		}
	}

	/**
	 * Returns the parameter's value parsed as an int, or -1 when the parameter is absent or its
	 * text is not a plain integer (e.g. "1500.0" fails parseInt and gives -1).
	 */
	public int getParam(String key) {
		Parameter p = drone.parameters.getParamter(key);
		if(p == null){
			return -1;
		}
		int value = -1;
		try {
			value = Integer.parseInt(drone.parameters.getParamter(key)
					.getValue().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * True only when the parameter exists and parses to exactly 1; absent or unparsable values
	 * give false.
	 */
	public boolean getParamIsRight(String key) {
		Parameter p = drone.parameters.getParamter(key);
		if(p == null){
			return false;
		}
		try {
			int value = Integer.parseInt(drone.parameters.getParamter(key)
					.getValue().toString());
			if (1 == value) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	// button:0 灯光 ,1左底盘,2 右底盘 ,3
	// 其他，key:channel的值,switch:按钮在界面上的开关，true代表打开，FALSE代表关闭，
	public boolean needSwitch(int key, int button) {
		int MAX = getParam("RC" + (button + 5) + "_MAX");
		int MIN = getParam("RC" + (button + 5) + "_MIN");
		// 未反向时以最小值作为打开状态，反向时以最大值作为打开状态
		int onValue = !getParamIsRight("RC" + (button + 5) + "_REV") ? MIN : MAX;
		return drone.RC.out[key] == onValue;
	}

	
	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
		case RC_OUT:
			synchronized (this) {
				// Resyncs only after the quiet period: a command at time t blocks an event at
				// t+1500 but not one at t+2500. The calls pair each output index with a button,
				// and midRadioChange(8,4) uses the RC9 parameters.
				if (System.currentTimeMillis() - lastTime > TimeOUT) {
					isNeedChange(4,0);
					isNeedChange(5,1);
					isNeedChange(6,2);
					isNeedChange(7,3);
					midRadioChange(8,4);
					needseekbarChange(8,5);
					
						
				}
			}

			break;

		default:
			break;
		}

	}

	public Animation develop(){
		layout.setVisibility(View.VISIBLE);
		// Visibility is set before the width is read; the slide runs from minus that width to 0 in
		// 80 ms.
		int left = layout.getWidth();
		
		TranslateAnimation translateAnimation = new TranslateAnimation(-left,0,0,0);
		translateAnimation.setDuration(80);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				leftImageView.setImageResource(R.drawable.ic_show_handle_left_narrow);
			}
		});
		
		return translateAnimation;
	}
	
	public Animation disDevelop(){
		int left = layout.getWidth();
		
		
		TranslateAnimation translateAnimation = new TranslateAnimation(0,-left,0,0);
		translateAnimation.setDuration(80);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				leftImageView.setImageResource(R.drawable.ic_show_handle_left_draw);
				// Hidden only after the slide ends, so the layout stays visible while it moves
				// out.
				layout.setVisibility(View.GONE);
			}
		});
		
		return translateAnimation;
	}
	
	protected SharedPreferences prefs;
	
	@Override
	public void onStart() {
		// Hides the seek bar when pref_boat_scatter is "0" or absent (default "0"); reading it on
		// each start picks up changes made while the fragment was stopped.
		if("0".equals(prefs.getString("pref_boat_scatter", "0"))){
			vrsb.setVisibility(View.GONE);
		}else{
			vrsb.setVisibility(View.VISIBLE);
		}
		drone.events.addDroneListener(this);
		super.onStart();
	}
	
	public void onStop() {
		// Unregistering here stops RC_OUT events from reaching a stopped fragment.
		drone.events.removeDroneListener(this);
		super.onStop();
	}
	//根据通道输出同步线路单选按钮
	public void midRadioChange(int key, int button) {
		int MAX = getParam("RC" + (button + 5) + "_MAX");
		int MIN = getParam("RC" + (button + 5) + "_MIN");
		if (!getParamIsRight("RC" + (button + 5) + "_REV")) {
			int tmp = MIN;
			MIN = MAX;
			MAX = tmp;
		}
		if (drone.RC.out[0] == MAX) {
			if (lineGroup.getCheckedRadioButtonId() != R.id.right_line_radio) {
				lineGroup.check(R.id.right_line_radio);

			}
		} else if (drone.RC.out[0] == MIN) {
			if (lineGroup.getCheckedRadioButtonId() != R.id.left_line_radio) {
				lineGroup.check(R.id.left_line_radio);
			}
		} else if (drone.RC.out[0] == Constant.MID_VALUE) {
			if (lineGroup.getCheckedRadioButtonId() != R.id.line_close_radio) {
				lineGroup.check(R.id.line_close_radio);
			}
		}
	}
	
	  
	//判断是否需要切换界面
	public void isNeedChange(int key, int button) {

		// Button selects the widget: 0 light, 1 left frame, 2 right frame, 3 other line.
		// setChecked does not fire the click listener, so syncing here sends no command.
		boolean isChecked = needSwitch(key, button);
		if (button == 1) {
			if (leftFrameCheck.isChecked() != isChecked) {
				leftFrameCheck.setChecked(isChecked);
			}
		} else if (button == 2) {
			if (rightFrameCheck.isChecked() != isChecked) {
				rightFrameCheck.setChecked(isChecked);

			}
		} else if (button == 3) {
			if (otherLineCheck.isChecked() != isChecked) {
				otherLineCheck.setChecked(isChecked);
			}
		}else if (button == 0) {
			if (lightCheck.isChecked() != isChecked) {
				lightCheck.setChecked(isChecked);
			}
		}
	}
	 //界面隐藏
	@Override
	public void hideThis() {
		// Collapses an expanded panel before hiding the handle; showThis restores only the handle
		// and leaves the panel collapsed.
		if(isDevelop){
			parentLayout.startAnimation(disDevelop());	
			isDevelop = false;
		}
		leftImageView.setVisibility(View.GONE);
	}

	@Override
	public void showThis() {
		leftImageView.setVisibility(View.VISIBLE);
	}
	

	
}
