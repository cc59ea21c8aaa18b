/*
 * Every request goes to the same table and the uri argument plays no part in choosing rows, so
 * selection and selectionArgs alone pick them. Insert, update and delete report the database's own
 * results.
 */
package cn.jalritro.fish.common.helper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves content://cn.jalritro.fish/pointerInfo, which PointerInfoDatabaseHelper reads and writes,
 * from the pointerInfo table of DatabaseBulidHelper. A null projection gives the table's column
 * order.
 */
public class PointerInfoProvider extends ContentProvider {
	private static final String TABLE = "pointerInfo";
	private DatabaseBulidHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DatabaseBulidHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// groupBy and having are always null, so a query can only filter and sort.
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which becomes a null result; otherwise the
		// row id is appended to the request uri, so id 7 gives .../pointerInfo/7.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
