/*
 * Keeps the editor's current tool and the radio buttons' checked state in step, and reports each
 * change to the host activity, which onAttach casts to OnEditorToolSelected. The four tool buttons
 * share one click handler and one long-click handler. These map a view id to a tool through the
 * parallel BUTTONS and TOOLS arrays, and setTool then stores the tool, updates the RadioGroup and
 * tells the host.
 */
package cn.jalritro.fish.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;

/**
 * The editor's tool buttons. A click picks a tool, a click on the picked tool drops back to NONE;
 * a long click and the add button go to the host activity.
 */
public class EditorToolsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

	public enum EditorTools {
		NONE, MARKER, DRAW, POLY, TRASH
	}

	public interface OnEditorToolSelected {
		void editorToolChanged(EditorTools tool);

		void editorToolLongClicked(EditorTools tool);

		void addWaypoint();
	}

	/**
	 * BUTTONS[i] pairs with TOOLS[i], and i must equal the tool's ordinal minus one because
	 * setTool indexes BUTTONS that way, so reordering either array or the enum breaks the mapping.
	 */
	private static final int[] BUTTONS = {R.id.editor_tools_marker, R.id.editor_tools_draw, R.id.editor_tools_poly,
			R.id.editor_tools_trash};
	private static final EditorTools[] TOOLS = {EditorTools.MARKER, EditorTools.DRAW, EditorTools.POLY, EditorTools.TRASH};

	OnEditorToolSelected listener = null;
	RadioGroup group = null;
	EditorTools tool = EditorTools.NONE;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		listener = (OnEditorToolSelected) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_editor_tools, container, false);
		group = (RadioGroup) view.findViewById(R.id.editor_tools_layout);
		for (int id : BUTTONS) {
			view.findViewById(id).setOnClickListener(this);
			view.findViewById(id).setOnLongClickListener(this);
		}
		view.findViewById(R.id.editor_tools_writer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.addWaypoint();
			}
		});
		return view;
	}

	private static EditorTools toolOf(View v) {
		for (int i = 0; i < BUTTONS.length; i++) {
			if (BUTTONS[i] == v.getId()) {
				return TOOLS[i];
			}
		}
		return EditorTools.NONE;
	}

	@Override
	public void onClick(View v) {
		EditorTools clicked = toolOf(v);
		// With DRAW picked, a click on the draw button gives NONE and a click on the poly button
		// gives POLY.
		setTool(clicked == tool ? EditorTools.NONE : clicked);
	}

	@Override
	public boolean onLongClick(View v) {
		listener.editorToolLongClicked(toolOf(v));
		return true;
	}

	public EditorTools getTool() {
		return tool;
	}

	public void setTool(EditorTools tool) {
		this.tool = tool;
		if (tool == EditorTools.NONE) {
			group.clearCheck();
		} else {
			// NONE is ordinal 0, so MARKER (1) maps to BUTTONS[0]; group is only set once
			// onCreateView has run.
			group.check(BUTTONS[tool.ordinal() - 1]);
		}
		listener.editorToolChanged(tool);
	}
}
