/*
 * Every change ends in query(), which rebuilds the whole list and a new adapter. Folder rows come
 * first and only at the top level; the helper's name and time filter then supplies the points.
 * Points outside currentFolder are dropped, and pointers keeps only the points that remain. The
 * database helper is shared through the application, and chooseFolder also tells it which folder
 * is current. Deleting and renaming go through DialogBulider, which calls back the ButtonEvent
 * methods here.
 */
package cn.jalritro.fish.common.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.adapter.PointerAdapter;
import cn.jalritro.fish.common.entity.PointerInfo;
import cn.jalritro.fish.common.helper.PointerInfoDatabaseHelper;
import cn.jalritro.fish.common.util.DateUtil;
import cn.jalritro.fish.common.view.DialogBulider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved fishing points of the current folder, and at the top level the folders: query by
 * name and time range, select, delete, change a name, add, choose and delete folders, export to
 * and import from gps.csv. A point opens its detail.
 */
public class ManagerActivity extends SuperActivity implements DialogBulider.ButtonEvent,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private PointerInfoDatabaseHelper dbHelper;
	private DialogBulider dialogBulider;
	private EditText queryName, beginTime, endTime;
	private ListView listView;
	private PointerAdapter adapter;
	/** The listed points, without the folders. */
	private List<PointerInfo> pointers = new ArrayList<>();
	/** "" is the top level: the points of no folder, and the folders. */
	private String currentFolder = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager);
		// The helper belongs to the application, so its current folder outlasts this screen.
		dbHelper = myApplication.dbHelper;
		// The builder's buttons call back doDeleteButtonEvent, doLongDeleteButtonEvent and
		// doModifyButtonEvent below.
		dialogBulider = new DialogBulider(this, this);
		queryName = (EditText) findViewById(R.id.query_by_name);
		beginTime = (EditText) findViewById(R.id.begion_time);
		endTime = (EditText) findViewById(R.id.end_time);
		listView = (ListView) findViewById(R.id.list_view_pointer);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		findViewById(R.id.button_query).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				query();
			}
		});
		// Opens at the top level; this also runs the first query.
		chooseFolder("");
	}

	/** New points (saved or imported) go into the chosen folder too. */
	private void chooseFolder(String folder) {
		// Must be set before query(), which filters the rows by this folder.
		currentFolder = folder;
		dbHelper.setCurrentFolder(folder);
		setTitle("".equals(folder) ? getString(R.string.main_pointer) : folder);
		query();
	}

	private void query() {
		long start = DateUtil.stringToDate(beginTime.getText().toString());
		long end = DateUtil.stringToDate(endTime.getText().toString());
		// A time range needs both times. Without one it is made invalid (start after end), so the
		// helper queries by the name alone, or lists everything for an empty name.
		if (start == -1 || end == -1) {
			start = 1;
			end = 0;
		}
		List<PointerInfo> rows = new ArrayList<>();
		// Folder rows are PointerInfo objects with only the folder set, which is how
		// PointerAdapter.isFolder recognises them.
		if ("".equals(currentFolder)) {
			for (String folder : dbHelper.getAllFolders()) {
				PointerInfo row = new PointerInfo();
				row.setFolder(folder);
				rows.add(row);
			}
		}
		pointers = new ArrayList<>();
		for (PointerInfo info : dbHelper.selectOptions(start, end, queryName.getText().toString())) {
			// A point with no folder belongs to the top level "".
			String folder = info.getFolder() == null ? "" : info.getFolder();
			// The helper's result can include folder rows, which are dropped here so they are not
			// listed twice at the top level; points of other folders are dropped as well.
			if (!PointerAdapter.isFolder(info) && folder.equals(currentFolder)) {
				pointers.add(info);
			}
		}
		// Only pointers, without the folder rows, is what export writes.
		rows.addAll(pointers);
		// A fresh adapter on every query, so all check marks are cleared after any change.
		adapter = new PointerAdapter(rows, this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PointerInfo info = adapter.getItem(position);
		if (PointerAdapter.isFolder(info)) {
			chooseFolder(info.getFolder());
		} else {
			Intent it = new Intent(this, PointerDetailActivity.class);
			it.putExtra("pointerInfo", info);
			startActivity(it);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final PointerInfo info = adapter.getItem(position);
		PopupMenu popup = new PopupMenu(this, view);
		popup.inflate(R.menu.menu_folder);
		if (PointerAdapter.isFolder(info)) {
			// A folder's popup offers only delete.
			popup.getMenu().removeItem(R.id.action_rename);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.action_rename) {
					dialogBulider.bulidModifyPointer(info);
				} else {
					dialogBulider.bulidDeletePointer(info);
				}
				return true;
			}
		});
		popup.show();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_manager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.select_all) {
			adapter.selectAll();
		} else if (id == R.id.delete_pointers) {
			// The builder is called without a row, so its button deletes every checked point
			// through doDeleteButtonEvent.
			dialogBulider.bulidDeletePointer();
		} else if (id == R.id.export_pointers) {
			exportPointers();
		} else if (id == R.id.import_pointers) {
			importPointers();
		} else if (id == Menu.NONE) {
			addFolder();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void addFolder() {
		final EditText name = new EditText(this);
		new AlertDialog.Builder(this).setView(name)
				.setPositiveButton(R.string.dialog_sure, (dialog, which) -> {
					// An empty name adds no folder.
					if (name.length() > 0) {
						dbHelper.addFolder(name.getText().toString());
						query();
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null).show();
	}

	/** Writes the listed points to gps.csv. */
	private void exportPointers() {
		try {
			// A false result shows no message; only an IOException reports failure.
			if (myApplication.ieHelper.writeSD(pointers)) {
				Toast.makeText(this, R.string.export_success, Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			Toast.makeText(this, R.string.export_fail, Toast.LENGTH_SHORT).show();
		}
	}

	private void importPointers() {
		try {
			// A failure in reading or in adding reports the same message; the list is refreshed in
			// both cases.
			dbHelper.addPointer(myApplication.ieHelper.readSD());
			Toast.makeText(this, R.string.import_success, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, R.string.import_fail, Toast.LENGTH_SHORT).show();
		}
		query();
	}

	@Override
	public void doDeleteButtonEvent() {
		// getChecked leaves out folder rows, so after select all only points are deleted.
		for (PointerInfo info : adapter.getChecked()) {
			dbHelper.deletePointer(info);
		}
		query();
	}

	@Override
	public void doLongDeleteButtonEvent(PointerInfo info) {
		if (PointerAdapter.isFolder(info)) {
			// A folder row is removed by its name rather than as a point.
			dbHelper.deleteFolder(info.getFolder());
		} else {
			dbHelper.deletePointer(info);
		}
		query();
	}

	@Override
	public void doModifyButtonEvent(PointerInfo info) {
		dbHelper.fixPointer(info);
		query();
	}

	@Override
	public void onBackPressed() {
		// Inside a folder, back returns to the top level; only the top level leaves the screen.
		if ("".equals(currentFolder)) {
			super.onBackPressed();
		} else {
			chooseFolder("");
		}
	}
}
