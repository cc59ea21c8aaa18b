package cn.jalritro.fish.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.jalritro.fish.R;

/**
 * The launcher, also started again by SettingFragment.restartApp. After the splash it opens the
 * guide while the guide's three choices have never been stored, else the main screen, so that a
 * restart keeps the choice just made in the settings.
 */
public class FlashActivity extends AppCompatActivity {
	/**
	 * The splash delay, in milliseconds.
	 */
	public static final long FLASH_TIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only "pref_boat_type" is tested, as the sign that the guide's choices have been
				// stored.
				boolean guided = PreferenceManager.getDefaultSharedPreferences(FlashActivity.this)
						.contains("pref_boat_type");
				startActivity(new Intent(FlashActivity.this,
						guided ? ContentActivity.class : GuideActivity.class));
				// Finished so that Back from the next screen does not return to the splash.
				finish();
			}
		}, FLASH_TIME);
	}
}
