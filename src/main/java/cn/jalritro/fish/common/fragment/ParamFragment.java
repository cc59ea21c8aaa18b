/*
 * Lists the RC parameters of channels 5 and up through ParamAdapter, writes edits back to the
 * drone, and drives each channel as an on/off switch. List position i stands for channel i+5, so
 * keys such as "RC7_MAX" are built from that offset. Parameter writes run on a ParamSendThread
 * that reports back through handler, while switch commands go straight to drone.RC. onSwitch and
 * onDroneEvent share lastTime under the fragment's lock, so RC_OUT feedback is ignored for TimeOUT
 * ms after a toggle.
 */
package cn.jalritro.fish.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.adapter.ParamAdapter;
import cn.jalritro.fish.common.entity.ParamInfo;
import cn.jalritro.fish.tool.AllTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;

public class ParamFragment extends Fragment  implements DroneInterfaces.OnDroneListener,ParamAdapter.OnParamChange{
	Drone drone;
	AllTool allTool=AllTool.getIntance();
	List<ParamInfo> listValues=new  ArrayList<ParamInfo>();;
	/**
	 * Milliseconds after a switch command during which RC_OUT events leave the switches alone.
	 */
	static int TimeOUT=2000;
	/**
	 * A plain Thread that is never started, so isAlive is false and the first startSend goes
	 * through.
	 */
	Thread sendParamThread=new Thread();
	ParamAdapter adapter=null;
	/**
	 * Tied to the looper of the thread that builds the fragment; send threads post to it for
	 * toasts and row updates.
	 */
	Handler handler=new Handler();
	public class ParamSendThread extends Thread
	{
		Map<String,Double> values;
		public int index=-1;;
		public  ParamSendThread(Map<String, Double> msg) {
			this.values=msg;
		}
		public ParamSendThread(Map<String, Double> msg,int index) {
			this.values=msg;
			this.index=index;
		}
		public void run()
		{
			
			
				// The first failed write ends the thread, so later keys stay unwritten and neither
				// the row refresh nor the success toast happens.
				for (String strKey : values.keySet()) {
					double valDouble=values.get(strKey);
					 if(! drone.parameters.writeParameterTry(strKey, valDouble))
					 {
						 ParamFragment.this.handler.post(new Runnable() {
							
							@Override
							public void run() {
								// The screen may have been left while the write ran; no toast then.
								if(getActivity()!=null)
									Toast.makeText(getActivity(), R.string.set_home_fail, Toast.LENGTH_SHORT).show();
								
							}
						});
						return;
					 }
					
				}
			
			// channel number is the list position offset by 5
			int index=this.index;
			if(index>=0)
			{
				 index+=5;
				 // The local index now holds the channel, while this.index is still the list
				 // position: position 2 reads RC7_MAX but updates entry 2.
				 final ParamInfo paramInfo=ParamFragment.this.listValues.get(this.index);
				 paramInfo.maxValue=getParam("RC"+index+"_MAX");
				 paramInfo.minValue=getParam("RC"+index+"_MIN");
				 paramInfo.isVerse=!getParamIsRight("RC"+index+"_REV");
				 paramInfo.isParam=getParamIsRight("RC"+index+"_TYPE");
				 ParamFragment.this.handler.post(new Runnable() {
						
						@Override
						public void run() {
								ParamFragment.this.adapter.updateViewValue(ParamSendThread.this.index, paramInfo);
						}
					});
			}
			ParamFragment.this.handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(getActivity()!=null)
						Toast.makeText(getActivity(), R.string.set_home_success, Toast.LENGTH_SHORT).show();
					
				}
			});
		}
	}
	/**
	 * While an earlier send is still running, the new request is dropped without notice.
	 */
	public void	startSend(Map<String, Double> msg)
	{
		if(sendParamThread.isAlive())
		{
			
		}
		else
		{
			sendParamThread=new ParamSendThread(msg);
			sendParamThread.start();
		}
	}
	/**
	 * isVerse is true whenever the REV value is not exactly 1, which matches onWrite writing -1
	 * for reversed and 1 otherwise; isOn stays false until an RC_OUT event sets it.
	 */
	public  ParamInfo getInfoParamInfo(String name,String max,String min,String verse,String type)
	{
		ParamInfo info=new ParamInfo();
		info.name=name;
		info.isOn=false;
		info.maxValue=getParam(max);
		info.minValue=getParam(min);		
		info.isVerse=!getParamIsRight(verse);
		info.isParam=getParamIsRight(type);
		return info;
	}
	public void initValueLayout(LinearLayout v)
	{
		listValues.clear();
		String[] valueNames=allTool.getParamNames(ParamFragment.this);
		for(int i=0;i<valueNames.length;i++)
		{
			listValues.add(getInfoParamInfo(valueNames[i], 
					"RC"+(i+5)+"_MAX",
					"RC"+(i+5)+"_MIN",
					"RC"+(i+5)+"_REV",
					"RC"+(i+5)+"_TYPE"		
					));
		}
		adapter=new ParamAdapter(getActivity(), v, listValues, this);	
	}
	
	
	   
	   /**
	    * Any exception, such as a missing key or text that is not a plain integer, gives -1, which
	    * cannot be told apart from a stored -1.
	    */
	   public int getParam(String key)
	   {
		   int val=-1;
		   try
		   {
			   val=	Integer.parseInt(drone.parameters.getParamter(key).getValue().toString());			   			   
		   }
		   catch (Exception e) {
		}
		   return val;
	   }
	   /**
	    * True only for a value that parses to exactly 1; 0, -1, a missing key or a parse error all
	    * give false.
	    */
	   public boolean getParamIsRight(String key)
	   {
		   try
		   {
			int val=	Integer.parseInt(drone.parameters.getParamter(key).getValue().toString());
			if(1==val)
			{
				return true;
			}
		   }
		   catch (Exception e) {			
		}
		   return false;	
	   }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View view =  inflater.inflate(R.layout.fragment_param, container, false);
		LinearLayout v=(LinearLayout) view.findViewById(R.id.list_param_layout);
		initValueLayout(v);
		RadioButton radioBtnCar=(RadioButton)view.findViewById(R.id.param_double);
		final RadioButton radioButtonBoat=(RadioButton)view.findViewById(R.id.param_one);
		final	CheckBox checkBoxDirection=(CheckBox)view.findViewById(R.id.param_check_direction);
		// The stored states are set before the listeners exist, so opening the screen writes
		// nothing back.
		if(getParamIsRight("BOAT_TYPE"))
		{
			radioBtnCar.setChecked(true);
			checkBoxDirection.setVisibility(View.GONE);
		}
		else
		{
			radioButtonBoat.setChecked(true);
			checkBoxDirection.setVisibility(View.VISIBLE);
			checkBoxDirection.setChecked(!getParamIsRight("STEER_REVERSE"));
		}
		// Only this button has a listener, so its unchecked event is what writes BOAT_TYPE 0.
		radioBtnCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					checkBoxDirection.setVisibility(View.GONE);
					Map<String,Double>map=new HashMap<>();
					map.put("BOAT_TYPE", 1.0);
					startSend(map);					
				}				
				else
				{
					Map<String,Double>map=new HashMap<>();
					map.put("BOAT_TYPE", 0.0);
					startSend(map);		
					checkBoxDirection.setVisibility(View.VISIBLE);
				}
				
			}
		});
		// The box is checked when STEER_REVERSE is not 1, so checking writes 0 and unchecking
		// writes 1.
		checkBoxDirection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					Map<String,Double>map=new HashMap<>();
					map.put("STEER_REVERSE", 0.0);
					startSend(map);
				}
				else
				{
					Map<String,Double>map=new HashMap<>();
					map.put("STEER_REVERSE", 1.0);
					startSend(map);		
				}
				
			}
		});
		
		return view;
	}
	long lastTime=-1;
	/**
	 * Row index is on when its output equals the active end: max if RC_REV is 1 and min otherwise.
	 * Rows 0 to 3 read out[i+4] as passed in, and rows 4 and 5 read out[0] and out[1]. Example:
	 * index 2 with RC7_REV 1 and RC7_MAX 1900 is on only when out[6] is 1900.
	 */
	public boolean hasChangeSwitch(int outIndex,int index)
	{
		if(index==5)
		{
			outIndex=1;	
			
		}
		else if(index==4)
		{
			outIndex=0;
		}
		int channel=index+5;
		int max=getParam("RC"+channel+"_MAX");
		int min=getParam("RC"+channel+"_MIN");
		int target=max;
		if(!getParamIsRight("RC"+channel+"_REV"))
		{
			target=min;	
		}
		
		if(drone.RC.out[outIndex]==target)
		{
			listValues.get(index).isOn=true;
			adapter.getViewHolder(index).testSwitch.setChecked(true);
		}
		else
		{
			listValues.get(index).isOn=false;
			adapter.getViewHolder(index).testSwitch.setChecked(false);
		}
		return false;
	}
	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
		case RC_OUT:
			{
				synchronized (this) {
					// lastTime starts at -1, so events pass at once; after a toggle at time t,
					// events until t+2000 are skipped.
					if(System.currentTimeMillis()-lastTime>TimeOUT)
					{
						for(int i=0;i<listValues.size()	;i++)
						{
							hasChangeSwitch(i+4, i);
						}
					}
					
				}
				
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Sends max for on and min for off to channel index+5, and stamps lastTime so feedback in the
	 * next TimeOUT ms cannot flip the switches back.
	 */
	@Override
	public void onSwitch(int index, boolean isOn) {
		index+=5;
		int maxi=getParam("RC"+index+"_MAX");
		int mini=getParam("RC"+index+"_MIN");
		synchronized (this) {
			this.lastTime=System.currentTimeMillis();
			if(isOn)
			{
				 drone.RC.doCommand(index,maxi );
			}
			else
			{
				 drone.RC.doCommand(index, mini);
			}
		}
		
		
	}
	/**
	 * MIN and MAX join the batch only when they differ from the drone's values, while REV and TYPE
	 * are always sent. For example, position 0 with min 1100 against a stored 1000 sends RC5_MIN
	 * 1100.0. This path starts a new thread even while one is running.
	 */
	@Override
	public void onWrite(int index, int min, int max, boolean isVerse,
			boolean isOpen) {
		index+=5;
		int maxi=getParam("RC"+index+"_MAX");
		int mini=getParam("RC"+index+"_MIN");
		getParamIsRight("RC"+index+"_REV");
		Map<String,Double>map=new HashMap<>();
		if(min!=mini)
		{
			map.put("RC"+index+"_MIN", (double)min);
		}
		if(max!=maxi)
		{
			map.put("RC"+index+"_MAX", (double)max);
		}
		
		
			
		map.put("RC"+index+"_REV", (isVerse?-1.0:1.0));
		
	map.put("RC"+index+"_TYPE", (isOpen?1.0:0.0));
		sendParamThread=new ParamSendThread(map,index-5);
		sendParamThread.start();			
		
	}
	@Override
	public void onAttach(Context context) {
		drone = ((MyApplication) ((Activity) context).getApplication()).drone;	
		super.onAttach(context);
	};
	@Override
	public void onDestroy() {
		// The same guard as onResume and onPause: without a drone no listener was registered.
		if(drone!=null)
		{
			drone.events.removeDroneListener(this);
		}
		super.onDestroy();
	}
	
	/**
	 * The listener is registered only while the fragment is resumed, so RC_OUT updates stop during
	 * a pause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(drone==null)
		{
			return;
		}
		drone.events.addDroneListener(this);
	}	
	@Override
	public void onPause() {
		super.onPause();
		if(drone==null)
		{
			return;
		}
		drone.events.removeDroneListener(this);
	}
}
