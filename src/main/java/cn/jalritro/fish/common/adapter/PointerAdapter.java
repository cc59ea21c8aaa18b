/*
 * The check state lives in a boolean array parallel to the row positions, sized once when the
 * adapter is built. ManagerActivity builds a new adapter on every query, so marks never carry over
 * to a new list. Two view types keep folder rows and point rows from reusing each other's layouts.
 */
package cn.jalritro.fish.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.entity.PointerInfo;
import cn.jalritro.fish.common.util.DateUtil;
import cn.jalritro.fish.tool.AllTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of the points screen: folders and points. A folder is a row with only its folder set,
 * as PointerInfoDatabaseHelper.addFolder stores it; a point has a check box.
 */
public class PointerAdapter extends ArrayAdapter<PointerInfo> {
	private boolean[] checked;
	AllTool allTool = AllTool.getIntance();

	public PointerAdapter(List<PointerInfo> list, Context context) {
		super(context, 0, list);
		// One flag per row, folder rows included, all false at first.
		checked = new boolean[list.size()];
	}

	public static boolean isFolder(PointerInfo info) {
		// Stored folders have no point name, which tells them apart from points.
		return info.getPointerName() == null;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 for folders and 1 for points, so a convertView passed in always matches the row's
		// layout.
		return isFolder(getItem(position)) ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PointerInfo info = getItem(position);
		if (isFolder(info)) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_folder, parent, false);
			}
			((TextView) convertView.findViewById(R.id.text_title)).setText(info.getFolder());
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_pointer_adapter, parent, false);
		}
		((TextView) convertView.findViewById(R.id.pointer_name)).setText(info.getPointerName());
		TextView depth = (TextView) convertView.findViewById(R.id.pointer_depth);
		depth.setText(info.getDepth() + "m");
		allTool.initManage(depth);
		((TextView) convertView.findViewById(R.id.pointer_latitude)).setText(info.getLatitudeStr());
		((TextView) convertView.findViewById(R.id.pointer_longitude)).setText(info.getLongitudeStr());
		((TextView) convertView.findViewById(R.id.pointer_date)).setText(DateUtil.getDateTimeString(info.getDate()));
		CheckBox box = (CheckBox) convertView.findViewById(R.id.is_checked);
		// The old listener is removed first; otherwise setChecked on a recycled box would write
		// this row's state into the row it last showed.
		box.setOnCheckedChangeListener(null);
		box.setChecked(checked[position]);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The position captured at bind time, so each box writes its own slot.
				checked[position] = isChecked;
			}
		});
		return convertView;
	}

	public void selectAll() {
		// Folder slots are set too; getChecked filters them out.
		Arrays.fill(checked, true);
		notifyDataSetChanged();
	}

	/** The checked points. */
	public List<PointerInfo> getChecked() {
		List<PointerInfo> points = new ArrayList<>();
		for (int i = 0; i < getCount(); i++) {
			// Folder rows are never returned, even when checked.
			if (checked[i] && !isFolder(getItem(i))) {
				points.add(getItem(i));
			}
		}
		return points;
	}
}
