/*
 * Stores a TaskCacheBean in an SQLite table with one row per task cache entry, and copies the
 * bean's single version string into every row. createTable builds the schema from
 * createDatabaseCreateSql. restoreTaskCachedBean empties the table and inserts the entries.
 * getTaskCachedBean reads all rows back into a fresh bean. Both the read path and the write path
 * set the instance field bean, so this object keeps the last bean it read or wrote. Database
 * handles come from AppDatabaseManager's helper.
 */
package com.torbelia.app.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.go.core.logging.Logs;
import com.torbelia.app.bean.TaskCacheBean;
import com.torbelia.app.database.AppDatabaseManager;

import java.util.List;

public class AppTaskCacheTable {

    public static final String DATABASE_TABLE_NAME = "tb_task_cached_info";
    private static final String TAG = AppTaskCacheTable.class.getName();

    public static final String COLUMN_TABLE_ID = "_id";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_TAG = "tag";
    public static final String COLUMN_SIGN = "sign";
    public static final String COLUMN_SOURCE = "source";

    /**
     * Last bean written by restoreTaskCachedBean or read by getTaskCachedBean. A failed read sets
     * it to null, and getTaskCachedBean returns whatever it holds.
     */
    private TaskCacheBean bean;

    public AppTaskCacheTable() {
    }

    /**
     * clear the task cache table.
     */
    public void clearTable() {
        // Fetches a writable handle on every call and hands it to the private overload, which logs
        // delete errors instead of throwing them.
        SQLiteDatabase db = AppDatabaseManager.get().getDbHelper()
                .getWritableDatabase();
        this.clearTable(db);
    }

    /**
     * create the task cache table.
     */
    public void createTable(SQLiteDatabase db) {
        // Errors from execSQL are logged and not rethrown, so the caller is not told whether the
        // table now exists.
        try {
            String createSql = this.createDatabaseCreateSql();
            db.execSQL(createSql);
        } catch (Exception e) {
            Logs.error(e.toString());
        }
    }

    /**
     * get task cache bean.
     */
    public TaskCacheBean getTaskCachedBean() {
        // Stays null when the readable database is null; otherwise it takes the value of this.bean
        // after the query.
        TaskCacheBean bean = null;
        SQLiteDatabase db = AppDatabaseManager.get().getDbHelper()
                .getReadableDatabase();
        if (db != null) {
            Cursor result = null;
            // Rows are collected into a new bean's list. Each row's version column overwrites
            // data.version, so for rows with versions v1 then v2 the bean ends with v2.
            TaskCacheBean newBean = new TaskCacheBean();
            TaskCacheBean.Data data = newBean.getData();
            List<TaskCacheBean.Data.TaskCache> cacheList = newBean.getData()
                    .getTaskCacheList();
            try {
                String sql = "select * from " + AppTaskCacheTable.DATABASE_TABLE_NAME;
                result = db.rawQuery(sql, null);
                // On an empty table the cursor is already after the last row, so the loop is
                // skipped and the bean comes back with an empty list.
                result.moveToFirst();
                while (!result.isAfterLast()) {
                    TaskCacheBean.Data.TaskCache taskCache = new TaskCacheBean.Data.TaskCache();
                    int index;
                    String value;
                    // get task cache version code
                    index = result
                            .getColumnIndex(AppTaskCacheTable.COLUMN_VERSION);
                    value = result.getString(index);
                    data.version = value;
                    // get tag value.
                    index = result.getColumnIndex(AppTaskCacheTable.COLUMN_TAG);
                    value = result.getString(index);
                    taskCache.tag = value;
                    // get sign value.
                    index = result.getColumnIndex(AppTaskCacheTable.COLUMN_SIGN);
                    value = result.getString(index);
                    taskCache.sign = value;
                    // get task source value.
                    index = result
                            .getColumnIndex(AppTaskCacheTable.COLUMN_SOURCE);
                    value = result.getString(index);
                    taskCache.source = value;
                    cacheList.add(taskCache);
                    result.moveToNext();
                }
                // The field is replaced only after every row has been read.
                this.bean = newBean;
            } catch (Exception e) {
                Logs.error(e.toString());
                // Any read error drops the stored bean, so the method returns null.
                this.bean = null;
            } finally {
                if (result != null) {
                    result.close();
                }
            }
            bean = this.bean;
        }
        return bean;
    }

    /**
     * restore the current task cached bean to database.
     */
    public Boolean restoreTaskCachedBean(TaskCacheBean _bean) {
        // Returns false for a null bean, a null database or any exception. Returns true once every
        // entry has been passed to insert.
        Boolean ret = false;
        if (null == _bean) {
            return false;
        }
        try {
            SQLiteDatabase db = AppDatabaseManager.get().getDbHelper()
                    .getWritableDatabase();
            if (db == null) {
                return false;
            }
            // clearTable opens its own writable handle and empties the table before the inserts,
            // so afterwards the table holds only this bean's entries.
            this.clearTable();
            this.bean = _bean;
            // Each list entry becomes one row, and every row gets the same data.version. An empty
            // list leaves the table empty and still returns true.
            int size = _bean.getData().getTaskCacheList().size();
            for (int i = 0; i < size; i++) {
                ContentValues cv = new ContentValues();
                cv.put(AppTaskCacheTable.COLUMN_VERSION, bean.getData().version);
                cv.put(AppTaskCacheTable.COLUMN_TAG, bean.getData()
                        .getTaskCacheList().get(i).tag);
                cv.put(AppTaskCacheTable.COLUMN_SIGN, bean.getData()
                        .getTaskCacheList().get(i).sign);
                cv.put(AppTaskCacheTable.COLUMN_SOURCE, bean.getData()
                        .getTaskCacheList().get(i).source);
                db.insert(AppTaskCacheTable.DATABASE_TABLE_NAME, null, cv);
            }
            ret = true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            ret = false;
        }
        return ret;
    }

    // clear the table.
    private void clearTable(SQLiteDatabase db) {
        try {
            // A null where clause deletes every row.
            db.delete(AppTaskCacheTable.DATABASE_TABLE_NAME, null, null);
        } catch (Exception e) {
            Logs.error(e.toString());
        }
    }

    // create table cached sql
    private String createDatabaseCreateSql() {
        // Builds an _id autoincrement key followed by tag, sign, source and version. Each of these
        // is a not-null varchar whose default is the four-letter text 'null', not SQL NULL. Reads
        // look columns up by name, so column order does not matter.
        String sql = null;
        // The if not exists clause means a repeated createTable call leaves an existing table
        // untouched.
        sql = "create table if not exists " + AppTaskCacheTable.DATABASE_TABLE_NAME + "(";
        sql += AppTaskCacheTable.COLUMN_TABLE_ID
                + " integer primary key autoincrement,";
        sql += AppTaskCacheTable.COLUMN_TAG + " varchar not null default 'null',";
        sql += AppTaskCacheTable.COLUMN_SIGN + " varchar not null default 'null',";
        sql += AppTaskCacheTable.COLUMN_SOURCE + " varchar not null default 'null',";
        sql += AppTaskCacheTable.COLUMN_VERSION
                + " varchar not null default 'null'";
        sql += ")";
        return sql;
    }

}
