/*
 * Caches the map list in SQLite, one row per map, holding its name, icon, tag and sort value plus
 * the list's version string repeated on each row. restoreMappingBean clears the table and writes
 * every map. getMappingBean reads all rows back into one MappingBean and returns null for an empty
 * table. The bean field keeps the last bean passed to restore. Failures are logged and swallowed.
 */
package com.torbelia.app.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.go.core.logging.Logs;
import com.torbelia.app.bean.MappingBean;
import com.torbelia.app.database.AppDatabaseManager;

import java.util.List;

public class AppMappingTable {

	private static final String TAG = AppMappingTable.class.getName();
	// 数据库中存储信息的表
	public static final String DATABASE_TABLE_NAME            = "tb_mapping_info";
	// 表ID
	public static final String COLUMN_TABLE_ID                = "_id";
	// 地图名
	public static final String COLUMN_MAPPING_NAME            = "map_name";
	// 地图图标
	public static final String COLUMN_MAPPING_ICON            = "map_icon";
	// 地图标签
	public static final String COLUMN_MAPPING_TAG             = "map_tag";
	// 地图排序
	public static final String COLUMN_MAPPING_SORT            = "map_sort";
	// 地图描述
	public static final String COLUMN_MAPPING_DESC            = "map_desc";
	// 数据表版本号
	public static final String COLUMN_VERSION                 = "version";
	
	// 创建数据库
	public static final String TABLE_CREATE_SQL = "create table if not exists "
			+ DATABASE_TABLE_NAME + "("
            + COLUMN_TABLE_ID + " integer primary key autoincrement,"
            + COLUMN_MAPPING_NAME + " varchar not null default 'null',"
            + COLUMN_MAPPING_ICON + " varchar not null default 'null',"
            + COLUMN_MAPPING_TAG + " varchar not null default 'null',"
            + COLUMN_MAPPING_SORT + " varchar not null default 'null',"
            + COLUMN_VERSION + " varchar not null default 'null')";
	
	/**
	 * Set only by restoreMappingBean. getMappingBean uses a local variable of the same name, so
	 * reads never change this field.
	 */
	private MappingBean bean;
	
	// 清空表
	public void clearTable(){
		SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
		clearTable(db);
	}
	
	// 清空表数据
	public void clearTable(SQLiteDatabase db) {
		try {
			db.delete(DATABASE_TABLE_NAME, null, null);
		} catch (Exception ex) {
			Logs.error(ex.toString());
		}
	}
	
	// 创建表
	public void createTable(SQLiteDatabase db) {
		try {
			db.execSQL(TABLE_CREATE_SQL);
		} catch (Exception ex) {
			Logs.error(ex.toString());
		}
	}
		
	/**
	 * 从数据库中获取缓存的部件实体
	 * 
	 * @return 如果获取成功则返回该类中存储有数据的实例，否则返回null
	 */
	public MappingBean getMappingBean() {
		SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getReadableDatabase();
		if (db == null){
			return null;
		}
		Cursor result = null;
		
		MappingBean bean = new MappingBean();
		// Rows are added straight into the bean's own maps list, which the size check below then
		// inspects.
		List<MappingBean.Data.Mapping> mappings = bean.getData().maps;
		try {
			String sql = "select * from " + DATABASE_TABLE_NAME;
			result = db.rawQuery(sql, null);

			for (result.moveToFirst(); !result.isAfterLast(); result.moveToNext()){
				MappingBean.Data.Mapping mapping = new MappingBean.Data.Mapping();
				int index = 0;
				
				index = result.getColumnIndex(COLUMN_VERSION);
				String version = result.getString(index);
				// Every row holds the same version, so overwriting it on each row leaves the last
				// row's value.
				bean.getData().version =  version;

				index = result.getColumnIndex(COLUMN_MAPPING_NAME);
				String mapName = result.getString(index);
				mapping.mapName = mapName;
			
				index = result.getColumnIndex(COLUMN_MAPPING_ICON);
				String mapIcon = result.getString(index);
				mapping.mapIcon = mapIcon;
				
				index = result.getColumnIndex(COLUMN_MAPPING_TAG);
				String tag = result.getString(index);
				mapping.tag = tag;
				
				index = result.getColumnIndex(COLUMN_MAPPING_SORT);
				String sort = result.getString(index);
				mapping.sort = sort;
				
				mappings.add(mapping);
			}
			
		} catch (Exception ex) {
			Logs.error(ex.toString());
			// On failure bean is set to null, so the size check below is skipped and null is
			// returned.
			bean = null;
		}finally{
			if (result != null) {
				result.close();
			}
		}
		// An empty table also yields null, so callers see "no rows" and "no database" the same
		// way.
		if (bean != null && bean.getData().maps.size() == 0) {
			bean = null;
		}
		return bean;
	}
	
	/**
	 * 恢复部件并存入本地数据库
	 * 
	 * @param mappingBean
	 */
	public void restoreMappingBean(MappingBean mappingBean){
		// A null bean returns before clearing, leaving the old rows in place.
		if (mappingBean == null) return;
		try {
			// The field is set before the database is checked, so it holds the new bean even if
			// nothing is written.
			bean = mappingBean;
			SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
			if (db == null) {
				return;
			}
			// 首先清空原有数据
			clearTable(db);
			// An empty maps list leaves the table cleared with no rows, which getMappingBean then
			// reports as null.
			int maplength = mappingBean.getData().maps.size();
			for(int i = 0; i < maplength; i++){
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_VERSION, bean.getData().version);
				cv.put(COLUMN_MAPPING_NAME, bean.getData().maps.get(i).mapName);
				cv.put(COLUMN_MAPPING_ICON, bean.getData().maps.get(i).mapIcon);
				cv.put(COLUMN_MAPPING_TAG, bean.getData().maps.get(i).tag);
				cv.put(COLUMN_MAPPING_SORT,bean.getData().maps.get(i).sort);
				long insertResult = db.insert(DATABASE_TABLE_NAME, null, cv);
				// insert returns the new row id, starting at 1, or -1 on failure. Both differ from
				// 0, so every attempt is logged with its result.
				if (insertResult != 0) {
					Log.i("insert", String.valueOf(insertResult));
				}
		    }
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}	
	
}
