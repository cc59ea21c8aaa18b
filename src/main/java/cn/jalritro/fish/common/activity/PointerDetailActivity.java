package cn.jalritro.fish.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.entity.PointerInfo;
import cn.jalritro.fish.common.fragment.ShowMapFragment;
import cn.jalritro.fish.common.fragment.ShowPointerFragment;

/**
 * A saved fishing point: its form beside a map of it. Going to the map hands the point back to
 * the main screen, whose map shows it.
 */
public class PointerDetailActivity extends SuperActivity implements ShowPointerFragment.ObtainPointer,
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_pointer);
		((ShowMapFragment) getSupportFragmentManager().findFragmentById(R.id.show_map_fragment))
				.setPointerInfo(getPointer());
		findViewById(R.id.goto_map).setOnClickListener(this);
	}

	@Override
	public PointerInfo getPointer() {
		// This is the same extra key that ManagerActivity puts.
		return (PointerInfo) getIntent().getSerializableExtra("pointerInfo");
	}

	/** ContentActivity is single in its task, so the point reaches its onNewIntent. */
	@Override
	public void onClick(View v) {
		Intent it = new Intent(this, ContentActivity.class);
		// The point is passed on under the key it arrived with.
		it.putExtra("pointerInfo", getPointer());
		startActivity(it);
	}
}
