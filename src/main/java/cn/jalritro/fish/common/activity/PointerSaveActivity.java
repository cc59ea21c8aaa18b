/*
 * The application delivers the map snapshot through OnShotMapListener; the screen registers itself
 * on create and clears the registration on destroy. The point to save arrives as the "pointerInfo"
 * extra, which the form fragment fetches through getPointer. Sure stores the form's point in the
 * shared database helper; both buttons close the screen.
 */
package cn.jalritro.fish.common.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.entity.PointerInfo;
import cn.jalritro.fish.common.fragment.ShowPointerFragment;

/**
 * Saves a fishing point: the map's snapshot beside the point's form. Sure stores the point,
 * cancel leaves.
 */
public class PointerSaveActivity extends SuperActivity implements ShowPointerFragment.ObtainPointer,
		MyApplication.OnShotMapListener, View.OnClickListener {
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_pointer);
		imageView = (ImageView) findViewById(R.id.image_view);
		findViewById(R.id.button_pointer_sure).setOnClickListener(this);
		findViewById(R.id.button_pointer_cancel).setOnClickListener(this);
		// Registered after imageView is found, since setShotMapDrable writes into it.
		myApplication.setShotListener(this);
	}

	@Override
	public PointerInfo getPointer() {
		return (PointerInfo) getIntent().getSerializableExtra("pointerInfo");
	}

	@Override
	public void setShotMapDrable(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_pointer_sure) {
			ShowPointerFragment form = (ShowPointerFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_show_pointer);
			// The point is taken from the form, so what the user typed there is stored.
			myApplication.dbHelper.addPointer(form.getPointerInfo());
			Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cleared so the application no longer calls into a destroyed screen.
		myApplication.setShotListener(null);
		super.onDestroy();
	}
}
