/*
 * Keeps the home-page message list as a local SQLite cache. A restore empties the table and
 * inserts each bean's content and time, and the read method returns the newest rows sorted by
 * time. Each operation except createTable gets its database from the AppDatabaseManager helper;
 * createTable uses the handle passed in. Failures are logged and swallowed, so callers get an
 * empty or short list instead of an exception.
 */
package com.torbelia.app.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.go.core.logging.Logs;
import com.torbelia.app.bean.IndexMessageBean;
import com.torbelia.app.database.AppDatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class APPIndexMsgTable {
	protected static final String TAG = APPIndexMsgTable.class.getName();
	// 数据库中存储信息的表
	public static final String DATABASE_TABLE_NAME            = "tb_app_indexmsg_info";
	// 表ID
	public static final String COLUMN_TABLE_ID                = "id";
	// 内容
	public static final String COLUMN_CONTENT                 = "content";
	// 时间
	public static final String COLUMN_TIME                    = "time";
	
	// 创建数据库表
	public static final String TABLE_CREATE_SQL = "create table if not exists "
			+ DATABASE_TABLE_NAME + "("
			+ COLUMN_TABLE_ID + " integer primary key autoincrement,"
			+ COLUMN_CONTENT + " varchar not null default 'null',"
			+ COLUMN_TIME + ")";
	/**
	 * 清空表数据
	 */
	public void clearTable(){
		SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
		clearTable(db);
	}
	
	/**
	 * Uses create if not exists, so calling it on a database that already has the table leaves the
	 * table and its rows untouched.
	 */
	public void createTable(SQLiteDatabase db) {
		try {
			db.execSQL(TABLE_CREATE_SQL);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
		
	/**
	 * 清空表数据
	 */
	private void clearTable(SQLiteDatabase db) {
		try {
			// A null where-clause and null arguments delete every row in the table.
			db.delete(DATABASE_TABLE_NAME, null, null);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	
	public List<IndexMessageBean> getIndexMessageBeansByLimit(int limits) {
		List<IndexMessageBean> ibList = new ArrayList<IndexMessageBean>();
		SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getReadableDatabase();
		Cursor result = null;
		try {
			// With limits 20 this reads the 20 rows with the largest time values. The time column
			// has no declared type, so stored strings compare as text.
			String sql = "select * from " + DATABASE_TABLE_NAME + " ORDER BY " + COLUMN_TIME + " Desc Limit " + String.valueOf(limits);
			result = db.rawQuery(sql, null);
			// On an empty result, moveToFirst finds no row and isAfterLast is already true, so the
			// loop is skipped and an empty list is returned.
			for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
				IndexMessageBean ib = new IndexMessageBean();
				// 内容
				int index1 = result.getColumnIndex(COLUMN_CONTENT);
				String content = result.getString(index1);
				ib.content = content;
				// 时间
				int index2 = result.getColumnIndex(COLUMN_TIME);
				String time = result.getString(index2);
				ib.time = time;
				ibList.add(ib);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}finally{
			if (result != null) {
				result.close();
			}
		}
		return ibList;
	}
	
	/**
	 * 恢复首页消息并存入本地数据库
	 * 
	 * @param msgbeans
	 */
	public void restoreIndexMessageBeanIntoDb(List<IndexMessageBean> msgbeans){
		insertIndexMessageActBeanIntoDb(msgbeans);
	}
	
	private void insertIndexMessageActBeanIntoDb(List<IndexMessageBean> msgbeans){
		try {
			SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
			// The table is cleared before any insert. A null list throws only at the loop that
			// follows, so the table is left empty.
			clearTable();
			for (IndexMessageBean mb : msgbeans) {
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_CONTENT, mb.content);
				cv.put(COLUMN_TIME, mb.time);
				// A null content breaks the column's not-null rule; insert then returns -1 and
				// skips that row without throwing, and the loop goes on.
				db.insert(DATABASE_TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			Logs.error(e.toString());
		}
	}

}
