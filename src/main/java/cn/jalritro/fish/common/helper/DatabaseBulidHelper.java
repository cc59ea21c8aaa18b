/*
 * Defines the SQLite file database.db, version 2, holding the single pointerInfo table of points.
 */
package cn.jalritro.fish.common.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseBulidHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "database.db";
	private static final int DB_VERSION = 2;

	public DatabaseBulidHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping first means onCreate always starts from an empty table.
		db.execSQL("DROP TABLE IF EXISTS [pointerInfo];");
		db.execSQL("CREATE TABLE [pointerInfo]([pointername] varchar(20),[date] Long,[latitude] double,[longitude] double,[depth] double,[tem] double,[remarkers] varchar(150),[id] integer PRIMARY KEY AUTOINCREMENT,[folder] varchar(50),[image_path] varchar(255));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version-1 database gets folder and image_path appended with an empty default, which
		// gives the same columns, in the same order, as a fresh onCreate.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE pointerInfo ADD COLUMN folder varchar(50) DEFAULT ''");
			db.execSQL("ALTER TABLE pointerInfo ADD COLUMN image_path varchar(255) DEFAULT ''");
		}
	}

}
