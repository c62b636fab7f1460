/*
 * Stores double-ticket entries, each a ticket id and an end time, as a local SQLite cache.
 * restoreDoubleTicketsIntoDB replaces the whole table with a new list, and getCachedDoubleTickets
 * reads all rows back into beans. deleteDoubleTicketBeanDatas removes entries by ticket id. Both
 * clearTable overloads are public, so a caller that already holds a database handle can empty the
 * table directly. Errors are logged and not rethrown.
 */
package com.torbelia.app.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.go.core.logging.Logs;
import com.torbelia.app.bean.DoubleTicketsBean;
import com.torbelia.app.database.AppDatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class AppDoubleTicketsTable {

	 protected static final String TAG = AppDoubleTicketsTable.class.getName();
		// 数据库中存储信息的表
		public static final String DATABASE_TABLE_NAME            = "tb_double_tickets_info";
		// 表ID
		public static final String COLUMN_TABLE_ID                = "_id";
		// 时间
		public static final String COLUMN_DOUBLE_TICKETS_ENDTIME  = "double_ticket_endtime";
		// 双人券ID
		public static final String COLUMN_DOUBLE_TICKETS_ID       = "double_ticket_id";
		
		
		// 创建数据库表
		public static final String TABLE_CREATE_SQL = "create table if not exists "
				+ DATABASE_TABLE_NAME + "("
				+ COLUMN_TABLE_ID + " integer primary key autoincrement,"
				+ COLUMN_DOUBLE_TICKETS_ENDTIME + " varchar not null default 'null',"
				+ COLUMN_DOUBLE_TICKETS_ID + " varchar not null default 'null'"
				+ ")";
		
		/**
		 * 清空表数据
		 */
		public void clearTable(){
			SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
			clearTable(db);
		}
		
		/**
		 * 清空表数据
		 */
		public void clearTable(SQLiteDatabase db) {
			try {
				db.delete(DATABASE_TABLE_NAME, null, null);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
		
		public void createTable(SQLiteDatabase db) {
			try {
				db.execSQL(TABLE_CREATE_SQL);
			}catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
		/**
		 * 删除一个双人券
		 * 
		 */
		public void deleteDoubleTicketBeanDatas(DoubleTicketsBean ticketsBean) {
			SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getReadableDatabase();
			try {
				String _id = ticketsBean.getData()._id;
	            // Removes every row whose ticket id equals the bean's data _id, so rows with a
	            // duplicate id all go at once. A null bean throws inside the try and is only
	            // logged.
	            db.delete(DATABASE_TABLE_NAME, COLUMN_DOUBLE_TICKETS_ID + "=?", new String[]{_id});
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
		
		
		
		/**
		 * 获取本地数据库中双人券数据
		 * 
		 * @return 本地数据库中存储的双人券数据，数据库不可用时返回null
		 */
		public List<DoubleTicketsBean> getCachedDoubleTickets() {
			List<DoubleTicketsBean> ret = new ArrayList<DoubleTicketsBean>();
			SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getReadableDatabase();
			// A null handle makes the method return null rather than an empty list, so callers
			// must tell "no database" apart from "no tickets".
			if (db == null) {
				ret = null;
			} else {
				Cursor result = null;
				try {
					String sql = "select * from " + DATABASE_TABLE_NAME;
					result = db.rawQuery(sql, null);

					// Rows arrive in whatever order SQLite yields them, since the query has no
					// ORDER BY.
					for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()) {
						DoubleTicketsBean bean = new DoubleTicketsBean();
						int index = 0;
						
						index = result.getColumnIndex(COLUMN_DOUBLE_TICKETS_ID);
						String _id = result.getString(index);
						bean.getData()._id = _id;
						
						
						index = result.getColumnIndex(COLUMN_DOUBLE_TICKETS_ENDTIME);
						String endtime = result.getString(index);
						bean.getData().endtime = endtime;
						
		                ret.add(bean);
					}
				} catch (Exception ex) {
					// On failure the beans read so far are still returned.
					Logs.error(ex.toString());
				}finally{
					if (result != null) {
						result.close();
					}
				}
			}
			return ret;
		}
		
		/**
		 * 恢复双人券至数据库中
		 * @param doubleTickets
		 */
		public void restoreDoubleTicketsIntoDB(List<DoubleTicketsBean> doubleTickets) {
			// A null list returns before clearing, so the old cached tickets stay. An empty list
			// clears the table and inserts nothing.
			if (doubleTickets == null) {
				return;
			}
			try {
				SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
				if (db == null) {
					return;
				}
				clearTable(db);
				for (DoubleTicketsBean ticketsBean : doubleTickets){
					ContentValues cv = new ContentValues();
					cv.put(COLUMN_DOUBLE_TICKETS_ID, ticketsBean.getData()._id);
					cv.put(COLUMN_DOUBLE_TICKETS_ENDTIME, ticketsBean.getData().endtime);
					// insert returns the new row id, or -1 on failure. A failed row is logged, and
					// the loop goes on with the next ticket.
					long ret = db.insert(DATABASE_TABLE_NAME, null, cv);
					// insert 失败时返回 -1
					if (ret == -1) {
						Logs.error("Occur an error wehen inserting a new double tickets into database");
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
		
}
