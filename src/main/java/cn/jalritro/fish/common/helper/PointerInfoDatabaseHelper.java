/*
 * Reads and writes pointerInfo rows through a content URI, converting between cursor rows or
 * ContentValues and PointerInfo. Folders have no table of their own. A folder exists as the
 * distinct folder values in the rows, and addFolder inserts a row that holds only a folder name.
 * currentFolder, set through setCurrentFolder, is the folder given to points inserted without one.
 */
package cn.jalritro.fish.common.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.jalritro.fish.common.entity.PointerInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PointerInfoDatabaseHelper {

	private Context context;
	private Uri uri ;

	/**
	 * One day in milliseconds, 86,400,000, used to widen a date range by a day on each side.
	 */
	static long ONEDAYTIME = 86400 * 1000;
	private String currentFolder = "";

	public PointerInfoDatabaseHelper(Context context) {
		super();
		uri = Uri.parse("content://cn.jalritro.fish/pointerInfo");
		this.context = context;
	}

	public List<PointerInfo> selectAllPointers(){
		List<PointerInfo> pointers = new ArrayList<PointerInfo>();
		Cursor cursor = context.getContentResolver()
				.query(uri, null, null, null, null);
		// Column indexes follow the order of the pointerInfo table: name, date, latitude,
		// longitude, depth, tem, remarks, id, folder, image path.
		while (cursor.moveToNext()) {
			PointerInfo info = new PointerInfo();
			info.setPointerName(cursor.getString(0));
			info.setDate(new Date(cursor.getLong(1)));
			info.setLatitude(cursor.getDouble(2));
			info.setLongitude(cursor.getDouble(3));
			info.setDepth(cursor.getDouble(4));
			info.setTem(cursor.getDouble(5));
			info.setRemarkers(cursor.getString(6));
			info.setId(cursor.getInt(7));
			info.setFolder(cursor.getString(8));
			info.setImagePath(cursor.getString(9));
			pointers.add(info);

		}
		cursor.close();
		return pointers;
	}
	/**
	 * 查询指定时间内的点
	 * 
	 * @param startTime
	 * @param endTime
	 * @param name
	 * @return List<PointerInfo>
	 */
	public List<PointerInfo> selectOptions(long startTime, long endTime, String name) {
		List<PointerInfo> pointers = new ArrayList<PointerInfo>();
		ContentResolver resolver = context.getContentResolver();
		String where = null;
		String[] whereArgs = null;
		// Four cases. A valid time range with a name filters on both. An invalid range with a name
		// filters on the name only. A valid range with an empty name filters on dates only.
		// Otherwise where stays null and every row comes back. For example, start and end both at
		// T with name "a" match dates from T−86,400,000 to T+86,400,000 whose name contains "a".
		if (testTime(startTime, endTime) && !"".equals(name)) {
			where = "date>=" + (startTime - ONEDAYTIME) + " and date<="
					+ (endTime + ONEDAYTIME) + " and pointername like ?;";
			// The name goes in as a bound argument wrapped in %, so it matches anywhere in
			// pointername.
			whereArgs = new String[]{"%" + name + "%"};
		} else if (!testTime(startTime, endTime) && !"".equals(name)) {
			where = "pointername like ?;";
			whereArgs = new String[]{"%" + name + "%"};
		} else if (testTime(startTime, endTime) && "".equals(name)) {
			where = "date>=" + (startTime - ONEDAYTIME) + " and date<="
					+ (endTime + ONEDAYTIME);
		}
		Cursor cursor = resolver.query(uri, null, where, whereArgs, null);
		System.out.println("cursor=======" + cursor.getCount());
		while (cursor.moveToNext()) {
			PointerInfo info = new PointerInfo();
			info.setPointerName(cursor.getString(0));
			info.setDate(new Date(cursor.getLong(1)));
			info.setLatitude(cursor.getDouble(2));
			info.setLongitude(cursor.getDouble(3));
			info.setDepth(cursor.getDouble(4));
			info.setTem(cursor.getDouble(5));
			info.setRemarkers(cursor.getString(6));
			info.setId(cursor.getInt(7));
			info.setFolder(cursor.getString(8));
			info.setImagePath(cursor.getString(9));
			pointers.add(info);
		}
		cursor.close();
		return pointers;

	}

	/**
	 * 插入一个点
	 *
	 * @param info
	 * @return Uri
	 */
	public Uri addPointer(PointerInfo info) {
		ContentValues values = new ContentValues();
		values.put("pointername", info.getPointerName());
		// The date is stored as epoch milliseconds, so getDate must not be null.
		values.put("date", info.getDate().getTime());
		values.put("latitude", info.getLatitude());
		values.put("longitude", info.getLongitude());
		values.put("depth", info.getDepth());
		values.put("tem", info.getTem());
		values.put("remarkers", info.getRemarkers());
		// A point of no folder goes into the current folder.
		values.put("folder", info.getFolder() != null ? info.getFolder() : currentFolder);
		values.put("image_path", info.getImagePath());
		return context.getContentResolver().insert(uri, values);
	}

	/**
	 * 删除指定的点
	 * 
	 * @param info
	 * @return int
	 */
	public int deletePointer(PointerInfo info) {
		// Deletes by id and returns the number of rows removed, 0 when no row has that id.
		return context.getContentResolver().delete(uri, "id=?",
                new String[]{ String.valueOf(info.getId()) });
	}

	/**
	 * Deletes every row, folder rows included; a failure is printed and true is returned in every
	 * case.
	 */
	public boolean deleteAllPointer(){
		try {
			context.getContentResolver().delete(uri, null, null);
		}catch (Exception e){
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 修改指定点的信息
	 * 
	 * @param info
	 * @return int
	 */
	public int fixPointer(PointerInfo info) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("pointername", info.getPointerName());
		values.put("date", info.getDate().getTime());
		values.put("latitude", info.getLatitude());
		values.put("longitude", info.getLongitude());
		values.put("depth", info.getDepth());
		values.put("tem", info.getTem());
		values.put("remarkers", info.getRemarkers());
		// Unlike addPointer, a null folder is written as null rather than replaced by
		// currentFolder.
		values.put("folder", info.getFolder());
		values.put("image_path", info.getImagePath());
		// Returns the number of rows updated, 0 when the id matches nothing.
		return resolver.update(uri, values, "id=?",
                new String[]{String.valueOf(info.getId())});
	}

	/**
	 * 增加多个点
	 *
	 * @param pointers
	 * @return boolean
	 */
	public boolean addPointer(List<PointerInfo> pointers) {
		// Stops at the first insert that returns null; rows inserted before it stay. An empty list
		// returns true.
		for (PointerInfo info : pointers) {
			Uri uri = addPointer(info);
			if (uri == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 时间判断
	 * 
	 * @param startTime
	 * @param endTime
	 * @return boolean
	 */
	private boolean testTime(long startTime, long endTime) {
		long nowTime = new Date().getTime();
		// True when start is not after end and start is not in the future; end may lie in the
		// future.
		if (startTime <= endTime && startTime <= nowTime) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取所有文件夹
	 * 
	 * @return List<String>
	 */
	public List<String> getAllFolders() {
		List<String> folderList = new ArrayList<String>();
		// DISTINCT in the projection gives each folder once, sorted without regard to case.
		Cursor cursor = context.getContentResolver().query(
				uri,
				new String[] { "DISTINCT folder" },
				"folder IS NOT NULL",
				null,
				"folder COLLATE NOCASE ASC");

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String folder = cursor.getString(0);
				// Empty names, from an empty currentFolder or the upgrade default '', are not
				// listed as folders.
				if(folder != null && !folder.isEmpty()){
					folderList.add(cursor.getString(0));
				}
			}
			cursor.close();
		}

		return folderList;
	}

	/**
	 * 添加文件夹
	 */
	public void addFolder(String folder) {
		// The contains check is exact and case-sensitive, and it stops a second row for the same
		// folder.
		if (getAllFolders().contains(folder))
			return;

		ContentValues values = new ContentValues();
		values.put("folder", folder);
		// The folder row has only its folder set; every other column is null.
		context.getContentResolver().insert(uri, values);
	}

	public int deleteFolder(String folder) {
		// Removes every row in the folder, points as well as the folder row, and returns how many
		// were deleted.
		return context.getContentResolver().delete(
				uri,
				"folder=?",
				new String[]{folder});
	}

	public void setCurrentFolder(String currentFolder) {
		// Only affects points added later through addPointer.
		this.currentFolder = currentFolder;
	}
}
