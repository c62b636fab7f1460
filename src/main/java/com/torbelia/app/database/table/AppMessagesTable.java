/*
 * Stores and reads per-user message records in one local SQLite table, using the shared database
 * manager for each call. Rows are written through restoreMessageBeanIntoDb and read back, newest
 * first, through getMessageBeansByLimit; clearTable wipes every user's rows. Both the write and
 * the read take the user id as a separate argument rather than from the bean. Every database call
 * catches and logs its own exceptions, so a caller sees a failure only as a missing row or a
 * shorter or empty list.
 */
package com.torbelia.app.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.go.core.logging.Logs;
import com.torbelia.app.bean.MessagesBean;
import com.torbelia.app.database.AppDatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class AppMessagesTable {
    protected static final String TAG = AppMessagesTable.class.getName();


    public static final String COLUMN_TABLE_ID = "id";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_USER_ID = "user_id";

    public static final String DATABASE_TABLE_NAME = "tb_app_message_info";

    /**
     * Each text column is NOT NULL with a default of the four-letter text 'null', not SQL NULL;
     * the default applies only when an insert leaves the column out, and "if not exists" makes
     * running this again harmless.
     */
    public static final String TABLE_CREATE_SQL =
        "create table if not exists "
            + DATABASE_TABLE_NAME
            + "("
            + COLUMN_TABLE_ID
            + " integer primary key autoincrement,"
            + COLUMN_CONTENT
            + " varchar not null default 'null',"
            + COLUMN_DESC
            + " varchar not null default 'null',"
            + COLUMN_STATUS
            + " varchar not null default 'null',"
            + COLUMN_TIME
            + " varchar not null default 'null',"
            + COLUMN_TYPE
            + " varchar not null default 'null',"
            + COLUMN_URL
            + " varchar not null default 'null',"
            + COLUMN_USER_ID
            + " varchar not null default 'null'"
            + ")";

    public AppMessagesTable() {
    }

    /**
     * Errors from running the statement are logged and swallowed, so the caller cannot tell
     * whether the table exists afterwards.
     */
    public void createTable(SQLiteDatabase db) {
        try {
            db.execSQL(TABLE_CREATE_SQL);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void clearTable(SQLiteDatabase db) {
        try {
            // With no where clause this deletes every row for all users; the table itself and its
            // autoincrement counter remain.
            db.delete(DATABASE_TABLE_NAME, null, null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void clearTable() {
        SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
        clearTable(db);
    }

    /**
     * Returns at most limits rows for createUser, ordered by time as text because the column is
     * varchar: in descending order "9" comes before "10". If an exception occurs mid-loop, the
     * rows read so far are still returned.
     */
    public List<MessagesBean> getMessageBeansByLimit(int limits, String createUser) {
        List<MessagesBean> messageACTBeans = new ArrayList<>();
        SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getReadableDatabase();
        Cursor cur = null;
        try {
            StringBuilder sb = new StringBuilder();
            // The user id is bound as a parameter while the limit is appended as an int; a limit
            // of 0 yields an empty list, and in SQLite a negative limit means no limit.
            sb.append("select * from ").append(DATABASE_TABLE_NAME).append(" where ").append(COLUMN_USER_ID).append("=?");
            sb.append(" ORDER BY ").append(COLUMN_TIME).append(" Desc")
                .append(" Limit ").append(String.valueOf(limits));

            // Android refuses a null bind argument with an IllegalArgumentException, so a null
            // createUser ends in the catch block and an empty list.
            cur = db.rawQuery(sb.toString(), new String[]{createUser});

            // On an empty result the cursor is already after the last row, so the loop body never
            // runs.
            cur.moveToFirst();

            while (!cur.isAfterLast()) {
                MessagesBean messageBean = new MessagesBean();

                int index = cur.getColumnIndex(COLUMN_CONTENT);
                messageBean.content = cur.getString(index);
                index = cur.getColumnIndex(COLUMN_DESC);
                messageBean.desc = cur.getString(index);
                index = cur.getColumnIndex(COLUMN_TYPE);
                messageBean.type = cur.getString(index);
                index = cur.getColumnIndex(COLUMN_TIME);
                messageBean.time = cur.getString(index);
                index = cur.getColumnIndex(COLUMN_URL);
                messageBean.url = cur.getString(index);
                index = cur.getColumnIndex(COLUMN_USER_ID);
                // The bean's _id is filled from the user_id column, not from the id primary key,
                // which is never read.
                messageBean._id = cur.getString(index);
                messageACTBeans.add(messageBean);

                cur.moveToNext();
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // The finally block closes the cursor on both success and failure; cur stays null if
            // rawQuery threw.
            if (cur != null) {
                cur.close();
            }
        }

        return messageACTBeans;
    }


    /**
     * Public entry point that delegates to the private insert, passing createUser unchanged.
     */
    public void restoreMessageBeanIntoDb(MessagesBean messageBean, String createUser) {
        insertMessageActBeanIntoDb(messageBean, createUser);
    }

    private void insertMessageActBeanIntoDb(MessagesBean messageBean, String createUser) {
        try {
            SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
            ContentValues values = new ContentValues();
            // A null bean field is put as NULL rather than left out, so the 'null' default does
            // not apply and the NOT NULL rule rejects the row.
            values.put(COLUMN_CONTENT, messageBean.content);
            values.put(COLUMN_DESC, messageBean.desc);
            values.put(COLUMN_TYPE, messageBean.type);
            values.put(COLUMN_URL, messageBean.url);
            values.put(COLUMN_TIME, messageBean.time);
            // The owner comes from the argument; the bean's _id is never written.
            values.put(COLUMN_USER_ID, createUser);
            // insert reports a rejected row by returning -1 instead of throwing, so such failures
            // do not reach the catch and are not logged here.
            db.insert(DATABASE_TABLE_NAME, null, values);
        } catch (Exception e) {
            Logs.error(e.toString());
        }
    }
}
