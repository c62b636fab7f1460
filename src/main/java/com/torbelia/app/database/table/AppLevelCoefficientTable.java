/*
 * Caches the level coefficient set in SQLite, one row per coefficient, with the set's version
 * string repeated on every row. restoreLevelCoefficientBean clears the table and writes each tag
 * and level value along with that version. getLevelCoefficientBean rebuilds one bean from all
 * rows. The bean field holds the bean most recently restored or read, and a failed read sets it to
 * null.
 */
package com.torbelia.app.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.go.core.logging.Logs;
import com.torbelia.app.bean.LevelCoefficientBean;
import com.torbelia.app.database.AppDatabaseManager;

import java.util.List;

public class AppLevelCoefficientTable {

	private static final String TAG = AppLevelCoefficientTable.class.getName();
	// 数据库中存储信息的表
	public static final String DATABASE_TABLE_NAME            = "tb_level_coefficient_info";
	// 表ID
	public static final String COLUMN_TABLE_ID                = "_id";
	// 标签
	public static final String COLUMN_TAG                     = "tag";
	// 系数
	public static final String COLUMN_LEVEL_VALUE             = "level_value";
	// 版本号
	public static final String COLUMN_VERSION                 = "version";
	
	/**
	 * Shared by the read and restore paths. The read returns this field, not its local, so a
	 * failed read yields null.
	 */
	private LevelCoefficientBean bean;
	
	
	// 创建数据库
	public void createTable(SQLiteDatabase db) {
		try {
			String tableCreateSql = createDatabaseCreateSql();
			db.execSQL(tableCreateSql);
		} catch (Exception e) {
			Logs.error(e.toString());
		}
	}
	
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
	private void clearTable(SQLiteDatabase db) {
		try {
			db.delete(DATABASE_TABLE_NAME, null, null);
		} catch (Exception e) {
			Logs.error(e.toString());
		}
	}
	
	
	/**
	 * 获取本地数据库中存储的系数实体数据
	 * 
	 * @return 本地数据库中缓存的系数实体数据
	 */
	public LevelCoefficientBean getLevelCoefficientBean() {
		SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getReadableDatabase();
		if (db == null) {
			return null;
		}
		Cursor result = null;
		LevelCoefficientBean bean = new LevelCoefficientBean();
		LevelCoefficientBean.Data data = bean.getData();
		List<LevelCoefficientBean.Data.Coefficient> coefficients = bean.getData().coefficientList;
		try {
			String sql = "select * from " + DATABASE_TABLE_NAME;
			result = db.rawQuery(sql, null);
			
			for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()){
				LevelCoefficientBean.Data.Coefficient levelCoefficient = new LevelCoefficientBean.Data.Coefficient();
				int index = 0;
				
				index = result.getColumnIndex(COLUMN_VERSION);
				String version = result.getString(index);
				// Every row carries the same version, so the value set by the last row stands.
				data.version = version;

				index = result.getColumnIndex(COLUMN_TAG);
				String tag = result.getString(index);
				levelCoefficient.tag = tag;
			
				index = result.getColumnIndex(COLUMN_LEVEL_VALUE);
				String levelValue = result.getString(index);
				levelCoefficient.levelValue = levelValue;
				
				coefficients.add(levelCoefficient);
			}
			
			// Also reached for an empty table, so an empty table yields a bean with an empty
			// coefficient list, not null.
			this.bean = bean;
			
		} catch (Exception e) {
			Logs.error(e.toString());
			this.bean = null;
		}finally{
			if (result != null) {
				result.close();
			}
		}
		
		return this.bean;
	}
	
	
	/**
	 * 存储已缓存的系数实体
	 * 
	 * @param _bean 待存入本地数据库中的实体
	 */
	public Boolean restoreLevelCoefficientBean(LevelCoefficientBean _bean) {
		// ret becomes true only when the clear and inserts finish without an exception.
		Boolean ret = false;
		// A null bean returns false before the table is touched.
		if (_bean == null) {
			return ret;
		}
		try {
			SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
			
			if (db == null) {
				return ret;
			}
			
			// Uses the no-argument overload, which fetches its own writable handle.
			clearTable();
			
			bean = _bean;
			
			// With three coefficients and version v2, three rows are written, each holding v2 plus
			// one tag and one value.
			int coefficientSize = _bean.getData().coefficientList.size();
			for (int i = 0; i < coefficientSize; i++){
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_VERSION, bean.getData().version);
				cv.put(COLUMN_TAG, bean.getData().coefficientList.get(i).tag);
				cv.put(COLUMN_LEVEL_VALUE, bean.getData().coefficientList.get(i).levelValue);
				db.insert(DATABASE_TABLE_NAME, null, cv);
			}
			// insert signals failure by returning -1 rather than by throwing, so reaching here
			// means the loop finished, not that every row was stored.
			ret = true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return ret;
	}			
	
	
	/**
	 * 创建系数表的创建语句
	 * 
	 * @return 返回系数表的创建语句
	 */
	private String createDatabaseCreateSql() {
		// Column order here has no effect on reads, which look up columns by name.
		return "create table if not exists " + DATABASE_TABLE_NAME + "("
				+ COLUMN_TABLE_ID + " integer primary key autoincrement,"
				+ COLUMN_TAG + " varchar not null default 'null',"
				+ COLUMN_LEVEL_VALUE + " varchar not null default 'null',"
				+ COLUMN_VERSION + " varchar not null default 'null'" + ")";
	}
	
}
