/*
 * Holds the schema and the clear/create helpers for a two-column table of version strings; it has
 * no method that reads or writes rows. createTable runs TABLE_CREATE_SQL, which has no effect if
 * the table already exists. clearTable deletes every row, either on a writable handle it fetches
 * itself or on one passed in. Errors are logged under TAG.
 */
package com.torbelia.app.database.table;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torbelia.app.database.AppDatabaseManager;

/**
 * 版本信息表
 */
public class AppVersionTable {

	public static final String DATABASE_TABLE_NAME = "tb_version_info";

	// ID
	public static final String COLUMN_TABLE_ID = "_id";

	// version
	public static final String COLUMN_VERSION = "version";

	protected static final String TAG = AppVersionTable.class.getName();

	/**
	 * Declares _id as an autoincrement key and version as not-null text defaulting to the string
	 * 'null'.
	 */
	public static final String TABLE_CREATE_SQL = "create table if not exists " + DATABASE_TABLE_NAME + "(" + COLUMN_TABLE_ID + " integer primary key autoincrement," + COLUMN_VERSION + " varchar not null default 'null'" + ")";

	public AppVersionTable() {
	}

	public void clearTable() {
		// Opening the database is not inside a try here; only the delete in the overload catches
		// errors.
		SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
		clearTable(db);
	}

	public void clearTable(SQLiteDatabase db) {
		try {
			db.delete(AppVersionTable.DATABASE_TABLE_NAME, null, null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public void createTable(SQLiteDatabase db) {
		try {
			db.execSQL(TABLE_CREATE_SQL);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

}
