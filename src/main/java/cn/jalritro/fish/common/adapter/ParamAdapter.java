package cn.jalritro.fish.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.entity.ParamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The auto boat's channel rows on the parameter page, one per ParamInfo: name, min and max,
 * reversed and parameter flags with a write button, and a switch that drives the channel. A row
 * reports by its position; the page turns that into the channel.
 */
public class ParamAdapter {
	public interface OnParamChange {
		void onSwitch(int position, boolean isOn);

		void onWrite(int position, int min, int max, boolean isVerse, boolean isOpen);
	}

	/**
	 * Kept public so the page can reach a row's views through getViewHolder.
	 */
	public class ViewHolder {
		public TextView name;
		public EditText maxValue, minValue;
		public CheckBox revCheck, paramCheck;
		public Switch testSwitch;
	}

	/**
	 * Indexed by the same position as the list passed to the constructor.
	 */
	private final List<ViewHolder> holders = new ArrayList<ViewHolder>();

	/**
	 * Every row is inflated at once into the container, without recycling. Row positions match
	 * list positions.
	 */
	public ParamAdapter(Context context, LinearLayout container, List<ParamInfo> list, final OnParamChange listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			final int position = i;
			View row = inflater.inflate(R.layout.list_param_adaper, container, false);
			final ViewHolder holder = new ViewHolder();
			holder.name = (TextView) row.findViewById(R.id.param_name);
			holder.maxValue = (EditText) row.findViewById(R.id.param_max_value);
			holder.minValue = (EditText) row.findViewById(R.id.param_min_value);
			holder.revCheck = (CheckBox) row.findViewById(R.id.param_rev_check_value);
			holder.paramCheck = (CheckBox) row.findViewById(R.id.param_p_check_value);
			holder.testSwitch = (Switch) row.findViewById(R.id.param_switch);
			// A click, not a check change, so that the page's own setChecked sends nothing.
			holder.testSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onSwitch(position, holder.testSwitch.isChecked());
				}
			});
			((Button) row.findViewById(R.id.param_write)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Min is parsed first and max second, matching the order of onWrite's
						// parameters.
						listener.onWrite(position, Integer.parseInt(holder.minValue.getText().toString()),
								Integer.parseInt(holder.maxValue.getText().toString()),
								holder.revCheck.isChecked(), holder.paramCheck.isChecked());
					} catch (NumberFormatException e) {
						// an empty or partial number writes nothing
					}
				}
			});
			holders.add(holder);
			// Must come after holders.add, because updateViewValue looks the holder up by
			// position.
			updateViewValue(i, list.get(i));
			container.addView(row);
		}
	}

	/**
	 * Setting the switch here sends nothing, because the switch reports only clicks. A position
	 * with no row throws.
	 */
	public void updateViewValue(int position, ParamInfo info) {
		ViewHolder holder = holders.get(position);
		holder.name.setText(info.name);
		holder.maxValue.setText(String.valueOf(info.maxValue));
		holder.minValue.setText(String.valueOf(info.minValue));
		holder.revCheck.setChecked(info.isVerse);
		holder.paramCheck.setChecked(info.isParam);
		holder.testSwitch.setChecked(info.isOn);
	}

	public ViewHolder getViewHolder(int position) {
		return holders.get(position);
	}
}
