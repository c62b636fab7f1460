/*
 * Singleton that owns the app's SQLite helper and one object per table, and routes schema creation
 * and clearing to those table objects. initDB must run first: it creates the helper once, using
 * the name from getDbname and version 1, then calls createTables with the writable database.
 * deleteTables clears the tables' contents through each table object. release closes the helper
 * and drops the singleton, so the next get() builds a fresh manager that needs initDB again.
 */
package com.torbelia.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torbelia.app.database.table.APPIndexMsgTable;
import com.torbelia.app.database.table.APPNewsTable;
import com.torbelia.app.database.table.AppDoubleTicketsTable;
import com.torbelia.app.database.table.AppLevelCoefficientTable;
import com.torbelia.app.database.table.AppMappingTable;
import com.torbelia.app.database.table.AppMessagesTable;
import com.torbelia.app.database.table.AppRewardActBeansTable;
import com.torbelia.app.database.table.AppTaskCacheTable;
import com.torbelia.app.database.table.AppUserInfoTable;
import com.torbelia.app.database.table.AppVersionTable;
import com.torbelia.app.file.AppFileManager;

public class AppDatabaseManager {
	private static AppDatabaseManager instance;
	private String dbNameDefault = "";
	private String dbNameSdCard;
	private final int dbVersion = 1;

	private final AppDoubleTicketsTable doubleTicketsTable;

	private final AppMappingTable mappingTable;
	private final AppRewardActBeansTable rewardActBeansTable;
	private final AppTaskCacheTable taskCachedTable;
	private final AppUserInfoTable userTable;
	private final AppVersionTable versionTable;
	private final AppMessagesTable messageTable;
    private final APPIndexMsgTable messageIndexTable;
	private final APPNewsTable newsTable ;


	/**
	 * Builds every table object eagerly. The constructor is public, so an instance made here is
	 * separate from the one get() returns and has its own helper.
	 */
	public AppDatabaseManager() {
		doubleTicketsTable = new AppDoubleTicketsTable();
		mappingTable = new AppMappingTable();
		rewardActBeansTable = new AppRewardActBeansTable();
		taskCachedTable = new AppTaskCacheTable();
		userTable = new AppUserInfoTable();
		versionTable = new AppVersionTable();
         messageTable = new AppMessagesTable();
		 messageIndexTable = new APPIndexMsgTable();
        newsTable = new APPNewsTable() ;
	}

	public static synchronized AppDatabaseManager get() {
		if (instance == null) {
			instance = new AppDatabaseManager();
		}
		return instance;
	}

	/**
	 * Null until initDB and again after release; getDbHelper returns it as is.
	 */
	private AppStorageDBHelper dbHelper;

	/**
	 * The double-tickets, task-cache and level-coefficient tables are not cleared in deleteTables.
	 */
	public void createTables(SQLiteDatabase db) {

		this.getUserTable().createUserTable(db);
		this.getMappingTable().createTable(db);
		this.getRewardActBeansTable().createTable(db);
		this.getVersionTable().createTable(db);

		getmessageTable().createTable(db);
        getmessageIndexTable().createTable(db);
		getNewTable().createTable(db);
		getTaskCachedTable().createTable(db);
		getDoubleTicketsTable().createTable(db);
		// The level-coefficient table is not kept in a field, so a fresh object is made on each
		// createTables call and no getter exposes it.
		new AppLevelCoefficientTable().createTable(db);
	}

	public void deleteTables() {
		getUserTable().clearUserInfoTable();
		getMappingTable().clearTable();
		getRewardActBeansTable().clearTable();
		getVersionTable().clearTable();

		getmessageTable().clearTable();
        getmessageIndexTable().clearTable();
		getNewTable().clearTable();
	}

	public void upGradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public AppStorageDBHelper getDbHelper() {
		return dbHelper;
	}

	public String getDbname() {
		// Either branch yields the same file name; the storage flag only decides which field
		// records it.
		if (AppFileManager.USE_SD_CARD_FOR_STORAGE) {
			dbNameSdCard = "gamewallet.db";
			return dbNameSdCard;
		}
		dbNameDefault = "gamewallet.db";
		return dbNameDefault;
	}

	public int getDbVersion() {

		return dbVersion;
	}

	public AppDoubleTicketsTable getDoubleTicketsTable() {
		return doubleTicketsTable;
	}

	public AppMappingTable getMappingTable() {
		return mappingTable;
	}

	public AppRewardActBeansTable getRewardActBeansTable() {
		return rewardActBeansTable;
	}

	public AppTaskCacheTable getTaskCachedTable() {
		return taskCachedTable;
	}

	public AppUserInfoTable getUserTable() {
		return userTable;
	}

	public AppMessagesTable getmessageTable() {

		return messageTable;
	}

    public APPIndexMsgTable getmessageIndexTable() {

        return messageIndexTable;
    }

	public AppVersionTable getVersionTable() {
		return versionTable;
	}

	public void initDB(Context context) {
		// Once a helper exists, a second initDB only reruns createTables, and the context passed
		// then is not used.
		if (getDbHelper() == null) {
			dbHelper = new AppStorageDBHelper(context, getDbname(),
					getDbVersion());
		}
		this.createTables(this.getDbHelper().getWritableDatabase());
	}

	public APPNewsTable getNewTable() {

		return newsTable;
	}

	public void release() {
		if (this.getDbHelper() != null) {
			// Closing and then clearing the field lets a later initDB on this same manager open a
			// new helper.
			this.getDbHelper().close();
			dbHelper = null;
		}
		if (instance != null) {
			// After this, get() returns a new manager with new table objects; references to the
			// old one still work but are no longer shared.
			instance = null;
		}
	}

}
