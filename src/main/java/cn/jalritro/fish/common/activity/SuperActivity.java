package cn.jalritro.fish.common.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.manager.FileManager;

import org.britevel.core.drone.Drone;

import xsc.cn.fishcore.drone.FishDrone;

/**
 * The base of the app's screens: the application's drones and file manager, and the layout's
 * toolbar, where it has one, as the action bar.
 */
public class SuperActivity extends AppCompatActivity {
	protected MyApplication myApplication;
	protected Drone drone;
	protected FishDrone fishDrone;
	protected FileManager fileManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses can use these fields only after calling super.onCreate.
		myApplication = (MyApplication) getApplication();
		drone = myApplication.drone;
		fishDrone = myApplication.fishDrone;
		fileManager = myApplication.fileManger;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Layouts without R.id.toolbar keep whatever action bar the theme gives.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
	}
}
