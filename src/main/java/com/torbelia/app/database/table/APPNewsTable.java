/*
 * Caches the news list in a local SQLite table, mapping each PublicWallGameBean's id, picture URL,
 * title, description, content and time onto one row. A restore clears the table and then inserts
 * the given beans one by one. The read method rebuilds beans from the newest rows by time. Apart
 * from createTable, the database handle comes from the AppDatabaseManager helper, and every
 * failure is logged rather than thrown.
 */
package com.torbelia.app.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.go.core.logging.Logs;
import com.torbelia.app.bean.PublicWallGameBean;
import com.torbelia.app.database.AppDatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class APPNewsTable {
	protected static final String TAG = APPNewsTable.class.getName();
	// 数据库中存储信息的表
	public static final String DATABASE_TABLE_NAME            = "tb_app_news_info";
	// 表ID
	public static final String COLUMN_TABLE_ID                = "id";
	// 图片URL
	public static final String COLUMN_TABLE_IMAGE             = "image";
	
	/**
	 * Holds the bean's _id as text; reads put it back into _id.
	 */
	public static final String COLUMN_TABLE_NEWSID             = "newsid";
	// 标题
	public static final String COLUMN_TABLE_TITLE               = "title";
	// 描述
	public static final String COLUMN_DESC                  = "desc";
	// 内容
	public static final String COLUMN_CONTENT                 = "content";
	// 时间
	public static final String COLUMN_TIME                    = "time";
	
	// 创建数据库表
	public static final String TABLE_CREATE_SQL = "create table if not exists "
			+ DATABASE_TABLE_NAME + "("
			+ COLUMN_TABLE_ID + " integer primary key autoincrement,"
			+ COLUMN_TABLE_IMAGE + " varchar not null default 'null',"
			+ COLUMN_TABLE_NEWSID + " varchar not null default 'null',"
			+ COLUMN_TABLE_TITLE + " varchar not null default 'null',"
			+ COLUMN_DESC + " varchar not null default 'null',"
			+ COLUMN_CONTENT + " text not null default 'null',"
			+ COLUMN_TIME + ")";
	/**
	 * 清空表数据
	 */
	public void clearTable(){
		SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
		clearTable(db);
	}
	
	/**
	 * Because the statement uses create if not exists, repeated calls keep the existing table and
	 * its rows.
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
			db.delete(DATABASE_TABLE_NAME, null, null);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	
	public List<PublicWallGameBean> getNewsBeansByLimit(int limits) {
		List<PublicWallGameBean> ibList = new ArrayList<PublicWallGameBean>();
		Cursor result = null;
		try {
			SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getReadableDatabase();
			// Newest first by the untyped time column, compared as stored text; limits 10 yields
			// at most 10 beans.
			String sql = "select * from " + DATABASE_TABLE_NAME + " ORDER BY " + COLUMN_TIME + " Desc Limit " + String.valueOf(limits);
			result = db.rawQuery(sql, null);
			for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
				PublicWallGameBean ib = new PublicWallGameBean();
				
				// Columns are looked up by name, so their order in the create statement does not
				// matter. The newsid column goes back into _id and image into post_url.
				int index1 = result.getColumnIndex(COLUMN_TABLE_NEWSID);
				String newsid = result.getString(index1);
				ib._id = newsid;
				
				int index2 = result.getColumnIndex(COLUMN_TABLE_IMAGE);
				String image = result.getString(index2);
				ib.post_url = image;
				
				int index3 = result.getColumnIndex(COLUMN_TABLE_TITLE);
				String title = result.getString(index3);
				ib.title = title;
				
				int index4 = result.getColumnIndex(COLUMN_DESC);
				String desc = result.getString(index4);
				ib.desc = desc;
				
				// 内容
				int index5 = result.getColumnIndex(COLUMN_CONTENT);
				String content = result.getString(index5);
				ib.content = content;
				
				// 时间
				int index6 = result.getColumnIndex(COLUMN_TIME);
				String time = result.getString(index6);
				ib.time = time;
				
				ibList.add(ib);
			}
		} catch (Exception ex) {
			// An exception ends the loop but keeps the beans already added, so a partial list can
			// be returned.
			Log.e(TAG, ex.getMessage());
		}finally{
			if (result != null) {
				result.close();
			}
		}
		return ibList;
	}
	
	/**
	 * 恢复资讯并存入本地数据库
	 * 
	 * @param msgbeans
	 */
	public void restoreNewsBeanIntoDb(List<PublicWallGameBean> msgbeans){
		insertNewsActBeanIntoDb(msgbeans);
	}
	
	private void insertNewsActBeanIntoDb(List<PublicWallGameBean> newsbeans){
		try {
			SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
			// The table is emptied before inserting, so rows from earlier restores never mix with
			// the new list.
			clearTable();
			// A null list throws here, after the clear; the catch logs it and the table stays
			// empty.
			for (PublicWallGameBean mb : newsbeans) {
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_TABLE_IMAGE, mb.getPost_url());
			    cv.put(COLUMN_TABLE_NEWSID, mb.get_id());
				cv.put(COLUMN_TABLE_TITLE, mb.getTitle());
			    cv.put(COLUMN_DESC, mb.getDesc());
			    // Content is declared text not null. If the getter returns null, insert returns -1
			    // for that row and the loop continues with the next bean.
			    cv.put(COLUMN_CONTENT, mb.getContent());
			    cv.put(COLUMN_TIME, mb.getTime());
				db.insert(DATABASE_TABLE_NAME, null, cv);
			}
		} catch (Exception e) {
			Logs.error(e.toString());
		}
	}

}
