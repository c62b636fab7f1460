/*
 * Opens the app's SQLite database and hands schema work to AppDatabaseManager. SQLiteOpenHelper
 * calls onCreate when the database is first created, and onUpgrade when the stored version is
 * below the version passed here.
 */
package com.torbelia.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database. The tables are defined by AppDatabaseManager.
 */
public class AppStorageDBHelper extends SQLiteOpenHelper {

	public AppStorageDBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		AppDatabaseManager.get().createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppDatabaseManager.get().upGradeTables(db, oldVersion, newVersion);
	}
}
