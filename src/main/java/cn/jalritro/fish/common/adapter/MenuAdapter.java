/*
 * Keeps the list of entries it is given. Each bound row shows the entry's icon and text, and a tap
 * starts SCREENS[position]. Entries and screens are matched only by position, so the list order
 * must follow SCREENS.
 */
package cn.jalritro.fish.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.activity.CalibAndConfigActivity;
import cn.jalritro.fish.common.activity.EditorActivity;
import cn.jalritro.fish.common.activity.HistoryActivity;
import cn.jalritro.fish.common.activity.ManagerActivity;
import cn.jalritro.fish.common.activity.SettingActivity;

import java.util.List;

/**
 * The drawer's entries; a tap opens the entry's screen, in the order ContentActivity adds them.
 */
public class MenuAdapter extends BaseAdapter {
	/** The screens of the entries: waypoints, points, calibration and configuration, history, settings. */
	private static final Class<?>[] SCREENS = {EditorActivity.class, ManagerActivity.class, CalibAndConfigActivity.class, HistoryActivity.class, SettingActivity.class};

	private List<MenuTextPicture> list;
	private Context context;

	public MenuAdapter(List<MenuTextPicture> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its contents and listener are replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_menu_adapter, parent, false);
		}
		MenuTextPicture item = list.get(position);
		((ImageView) convertView.findViewById(R.id.menu_image)).setImageResource(item.drawableId);
		((TextView) convertView.findViewById(R.id.menu_text)).setText(item.text);
		// Replaced on every bind, so a recycled row opens the screen of its present position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An entry past the listed screens, such as a sixth one, opens nothing.
				if (position < SCREENS.length && SCREENS[position] != null) {
					context.startActivity(new Intent(context, SCREENS[position]));
				}
			}
		});
		return convertView;
	}

	/**
	 * Icon resource and text of one entry, read directly by getView.
	 */
	public static class MenuTextPicture {
		int drawableId;
		String text;

		public MenuTextPicture(int drawableId, String text) {
			this.drawableId = drawableId;
			this.text = text;
		}
	}
}
