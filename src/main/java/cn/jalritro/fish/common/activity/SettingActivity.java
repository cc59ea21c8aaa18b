package cn.jalritro.fish.common.activity;

import android.os.Bundle;

import cn.jalritro.fish.R;

/**
 * The drawer's settings: hosts SettingFragment, a framework PreferenceFragment, through the
 * layout's framework fragment tag.
 */
public class SettingActivity extends SuperActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout's fragment tag creates the settings fragment, so nothing else is set up here.
		setContentView(R.layout.activity_setting);
	}
}
