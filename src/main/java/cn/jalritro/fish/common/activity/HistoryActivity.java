/*
 * Replays recorded fish-sonar history files. A spinner lists the files, and the load button starts
 * a daemon LoadThread. The thread feeds each record through a fresh FishDrone's fishManager and
 * draws the results in HistoryFishDeeperView. It also posts position, time and progress to a
 * main-thread handler that updates the map, texts and seek bar. When the user drags the seek bar,
 * loadProgress and isUserSeekbar are set under lockobj. The thread then redraws a window of
 * records ending at that position and continues playback from there. changeFromUser marks seek bar
 * updates made by the code so they are not taken as user seeks.
 */
package cn.jalritro.fish.common.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.deeper2.FishCoordinateView;
import cn.jalritro.fish.common.deeper2.HistoryFishDeeperView;
import cn.jalritro.fish.common.entity.HistoryInfo;
import cn.jalritro.fish.common.fragment.ShowMapFragment;
import cn.jalritro.fish.common.manager.FileManager;
import cn.jalritro.fish.common.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.entity.FishData;
import xsc.cn.fishmsg.entity.rev.FishDataRevMsg;

public class HistoryActivity extends SuperActivity{
	/**
	 * Message codes: tipNodata shows a "no data" toast, and OtherData carries an HPositionInfo for
	 * the position update.
	 */
	private static int tipNodata=1, OtherData=4;
	Spinner fileSpinner = null;
	TextView tipText = null, deeperText = null;
	HistoryFishDeeperView fishDeeperView = null;
	FishCoordinateView fishCoordinateView = null;
	SeekBar seekBar = null;
	ShowMapFragment historyMapFragment = null;
	/**
	 * Pairs the UI thread's write of loadProgress and isUserSeekbar with the loading thread's
	 * read-and-reset of the same two fields.
	 */
	final Object lockobj = new Object();
	 /**
	  * 主线程handler
	  */
	private Handler handler = new Handler(Looper.getMainLooper()){
		// Runs on the main looper, so every view update requested by the loading thread goes
		// through here.
		public void handleMessage(Message msg){
			if ( msg.what == tipNodata )
			{
				Toast.makeText(HistoryActivity.this, R.string.history_nodata, Toast.LENGTH_LONG).show();
 			} else if ( msg.what == OtherData )
			{
 				HPositionInfo hPositionInfo = (HPositionInfo)msg.obj;
 				historyMapFragment.updateGps(hPositionInfo.lat, hPositionInfo.lng);
 				String timestr = DateUtil.getDateTimeString(new Date(hPositionInfo.currentTime));
 				tipText.setText(timestr );
 				// Set just before setProgress so the seek bar listener skips this change and does
 				// not record it as a user seek.
 				changeFromUser = true;
 				seekBar.setProgress(hPositionInfo.progress);
 				if ( drone != null )
 				{
 					// Formats the depth with one decimal place, e.g. 5.27 becomes "5.3m".
 					deeperText.setText(String.format("%3.1f", drone.fishData.deepVal)+"m");
 				}
  			}
			
		}
	};
	
	/**
	 * Position of one record. The timestamp is in milliseconds as Date expects, and progress uses
	 * the seek bar's 0–1000 scale.
	 */
	public static class HPositionInfo
	{
		public double lat, lng;
		public long currentTime;
		public int progress;
	}
	
	// 读取文本的线程
	public class LoadThread extends Thread
	{
		boolean flag = true;
		String fileName = null;
		public LoadThread( String fileName )
		{
			this.fileName = fileName;
			// Runs on the UI thread when the thread is created, replacing the activity's drone, so
			// each load replays against fresh fishManager state with setIsSave(false).
			HistoryActivity.this.drone = new FishDrone(null);
			HistoryActivity.this.drone.fishManager.setIsSave(false);
		}
		
		public void handleData( Object data, int type )
		{
			// Posts data to the main-thread handler, with type as the message code.
			Message msg =  HistoryActivity.this.handler.obtainMessage();
			msg.what = type;
			msg.obj = data;
			msg.sendToTarget();
		}
		
		private boolean isNormal()
		{
			// False once the user has moved the seek bar or the load has been stopped; drawing and
			// position posts are skipped in that state.
			return !HistoryActivity.this.isUserSeekbar && flag;
		}
		
		private void sleepLoad()
		{
			// 如果在这200ms内用户操作了，就退出休眠，直接下一个
			for ( int i = 0; i < 20; i++ )
			{
				try {
					if ( !isNormal() )
					{
						break;
					}
					Thread.sleep(10);
				} catch (Exception e) {

				}
			}
		}
		
		// 让load结束
		public void stopLoad()
		{
			// The run loop checks flag before each record, so the thread ends after its current
			// step; the caller does not wait for it.
			flag = false;
			try {
				Log.i("mylog", "join");
				Log.i("mylog", "join结束");
			} catch (Exception e) {
			}
		}
		
		@Override
		public void run ()
		{
			flag = true;
			// Reads the whole file on this background thread.
			List<HistoryInfo> list = HistoryActivity.this.fileManager.readFishData(fileName);
			
			// An empty file only produces the toast, and the thread ends.
			if ( list.isEmpty() )
			{
				HistoryActivity.this.handler.sendEmptyMessage(tipNodata);//提示无数据
				return;
			}
			
			// Replays the whole list over and over until stopped. Each pass clears the view and
			// re-initialises fishManager.
			while ( flag )
			{
				sleepLoad();
				if ( !flag )
				{
					return;
				}
				fishDeeperView.drawAllFishDatas(new ArrayList<FishData>());
				
				// 读取一遍文本
				drone.fishManager.init();
				for ( int i = 0; i < list.size(); i++ )
				{
					try {
						if ( !flag )
						{
							return;
						}
						sleepLoad();
						// Each record is wrapped into a FishDataRevMsg. When setFishDataMsg
						// returns null, nothing is drawn or posted for that record.
						FishDataRevMsg msg = new FishDataRevMsg();
						
						msg.rangeV = list.get(i).rangeV;
						msg.datas = list.get(i).fishDatas;
						
						FishDataRevMsg data = drone.fishManager.setFishDataMsg(msg);
						if ( data != null )
						{
							drone.fishData.setFishData(data);
							if ( isNormal() )
							{
								fishDeeperView.drawFishData(drone.fishData.clone());
							}
							
							HPositionInfo hPositionInfo = new HPositionInfo();
							hPositionInfo.lat = list.get(i).lat;
							hPositionInfo.lng = list.get(i).lng;
							hPositionInfo.currentTime = list.get(i).dateTime;
							// Maps the index onto 0–1000, e.g. record 250 of 1000 gives 250; the
							// last record of 1000 gives 999.
							hPositionInfo.progress = (int)(i*1.0f/list.size()*1000);
							// 用户没有拖动进度条时才更新界面
							if ( isNormal() )
							{
								handleData(hPositionInfo, OtherData);
							}
							// Each record takes about 600 ms: up to 200 ms in sleepLoad plus two
							// 200 ms sleeps, each followed by drawing whatever getFishData
							// returns.
							Thread.sleep(200); // 0-200ms
							FishData fishData = drone.fishManager.getFishData();
							if ( isNormal() )
							{
								if ( fishData != null )
								{
									fishDeeperView.drawFishData(fishData);
								}
							}
							
							Thread.sleep(200); // 200-400ms
							fishData = drone.fishManager.getFishData();
							if ( isNormal() )
							{
								if ( fishData != null )
								{
									fishDeeperView.drawFishData(fishData);
								}
							}
						}
						
						// 如果有用户操作，渲染整张bar
						if ( isUserSeekbar )
						{
							drone.fishManager.init();
							// 计算需要重新渲染的数据条数
							int len = HistoryFishDeeperView.countDatasLen/3+1;
							if ( HistoryFishDeeperView.countDatasLen >= 0 )
							{
								List<FishData> datas = new ArrayList<FishData>();
								int endSize;
								synchronized (lockobj) {
									// For example, loadProgress 0.5 on a 1000-record file gives
									// 500. isUserSeekbar is reset under the same lock, so a seek
									// arriving after this point is kept for the next check.
									endSize = (int)(loadProgress*list.size());
									isUserSeekbar = false;
								}
								// 如果seekbar到头
								if ( endSize == list.size() )
								{
									// A seek bar at its maximum gives loadProgress 1.0, which would
									// be one past the last index; it is clamped to the last
									// record.
									endSize = list.size()-1;
								}
								// 从拖动到的位置继续播放
								i = endSize;
								// The window is clamped at 0, e.g. endSize 500 and len 101 rebuild
								// records 399–500. After this the for loop's i++ resumes playback
								// at endSize + 1.
								int startSize = endSize - len;
								if ( startSize < 0 )
								{
									startSize = 0;
								}

								// Rebuilds fishManager state across the window, collecting the
								// clone plus up to two getFishData results per record.
								for ( int j = startSize; j <= endSize; j++ )
								{
									
									FishDataRevMsg msg2 = new FishDataRevMsg();
									
									msg2.rangeV = list.get(j).rangeV;
									msg2.datas = list.get(j).fishDatas;
									
									FishDataRevMsg data2 = drone.fishManager.setFishDataMsg(msg2);
									if ( data2 != null )
									{
										drone.fishData.setFishData(data2);
										datas.add(drone.fishData.clone());
										FishData fishData = drone.fishManager.getFishData();
										if ( fishData != null )
										{
											datas.add(fishData);
										}
										
										fishData = drone.fishManager.getFishData();
										if ( fishData != null )
										{
											datas.add(fishData);
										}
									}
								}
								
								// Draws the whole batch at once; the same call with an empty list
								// clears the view at the start of each pass.
								fishDeeperView.drawAllFishDatas(datas);
							}
						}
					} catch (Exception e) {
						// An exception in one record, including an interrupted sleep, is logged,
						// and the loop moves on to the next record.
						Log.i("ss", "ssss");
					}
				}
			}
			
			Log.i("mylog", "结束线程");
		}
	}
		
	boolean changeFromUser = false;
	LoadThread loadThread = null;
	
	/**
	 * Written on the UI thread and read by the loading thread.
	 */
	boolean isUserSeekbar = false; // seekBar是否有变化
	float loadProgress = 0;// seekBar改变的量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_history);

		historyMapFragment = (ShowMapFragment) 
				getSupportFragmentManager().findFragmentById(R.id.history_map_fragment);
		
		fileSpinner = (Spinner) findViewById(R.id.history_file_spinner);
		// The spinner shows these names; the selected one goes through FileManager.getRealName
		// before it is loaded or deleted.
		List<String> names = fileManager.getNames();
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fileSpinner.setAdapter(arrayAdapter);
		
		findViewById(R.id.history_load_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				if ( fileSpinner.getSelectedItem() == null )
				{
					return;
				}
				if ( loadThread != null )
				{
					// The previous thread is only signalled to stop, not waited for, and the new
					// thread gets its own drone.
					loadThread.stopLoad();
				}
				loadThread = new LoadThread(FileManager.getRealName(fileSpinner.getSelectedItem().toString()));
				// Daemon status keeps a running replay from holding the JVM open.
				loadThread.setDaemon(true);
				loadThread.start();
			}
		});
		
		findViewById(R.id.history_delete_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if ( fileSpinner.getSelectedItem() == null )
				{
					return;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
				builder.setTitle(R.string.history_delete)
						.setMessage(R.string.history_delete_content)
						.setPositiveButton(R.string.dialog_sure, (dialog, which) -> {
							// deleteFile returns the updated name list, which is used to rebuild
							// the spinner adapter.
							List<String> names1 = fileManager.deleteFile(FileManager.getRealName(fileSpinner.getSelectedItem().toString()));
							ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<>(HistoryActivity.this, android.R.layout.simple_spinner_item, names1);
							arrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							fileSpinner.setAdapter(arrayAdapter1);
						})
						.setNegativeButton(R.string.dialog_cancel, null).show();
			}
		});
		
		deeperText = (TextView) findViewById(R.id.history_deeper_text);
		tipText = (TextView) findViewById(R.id.history_tip_text);
		fishDeeperView = (HistoryFishDeeperView) findViewById(R.id.history_draw_deeper);
		fishCoordinateView = (FishCoordinateView) findViewById(R.id.history_coord_text);
		fishDeeperView.setFishCoordView(fishCoordinateView);
		
		seekBar = (SeekBar) findViewById(R.id.history_seek_bar);
		// A maximum of 1000 matches the progress scale the thread computes.
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	     {
	    	  public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser)
	    	  {
	    		  if ( changeFromUser )
	    		  {
	    			  changeFromUser = false; 
	    		  } else
	    		  {
		    		  synchronized (lockobj) {
			    		  // For example, progress 250 gives loadProgress 0.25.
			    		  loadProgress = progress/1000.0f;
			    		  isUserSeekbar = true;					}
	    		  }
	    	  }

	    	@Override
	    	public void onStartTrackingTouch(SeekBar seekBar) {
	    	}

	    	@Override
	    	public void onStopTrackingTouch(SeekBar seekBar) {
	    	}
	     }); 
	}
	
	/**
	 * Replaced by each LoadThread; the handler reads its fishData for the depth text.
	 */
	FishDrone drone = null;

	@Override
	public void onDestroy()
	{
		if ( loadThread != null )
		{
			loadThread.stopLoad();
		}
		// Stops the replay thread and clears the view's isRun flag before the activity is
		// destroyed.
		fishDeeperView.isRun = false;
		super.onDestroy();
	}

}
