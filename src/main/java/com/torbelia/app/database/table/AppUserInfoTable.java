/*
 * Keeps one user record in an SQLite table whose columns are all not-null text defaulting to the
 * string 'null'. restoreCurrentUserInfo empties the table and inserts the UserBean inside one
 * transaction. It does this through insertUserInfoRecord, which reads the bean from the userBean
 * field assigned just before. getDefaultUserInfo reads the first row back into a new UserBean. The
 * schema is the hand-written TABLE_CREATE_SQL string run by createUserTable, so the column name
 * constants and the literal names used in reads must stay equal to the names in that string. Most
 * database errors are logged instead of thrown.
 */
package com.torbelia.app.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.go.core.logging.Logs;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.database.AppDatabaseManager;

public class AppUserInfoTable {

    public static final String DATABASE_TABLE_NAME = "tb_user_info";
    /**
     * Evaluates to 60 * 1000 = 60000, widened to long before boxing into a Long.
     */
    public static final Long MAX_EXPIRED_TIME = (long) (60 * 1000);
    public static final String TABLE_COLUNM_NUMBER = "25";

    /**
     * Column name constants used by every put in insertUserInfoRecord and by part of
     * getDefaultUserInfo. Each one must match a column declared in TABLE_CREATE_SQL.
     */
    public static final String COLUMN_TABLE_ID = "_id";
    public static final String COLUMN_AGE = "age";
    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_BIRTH = "birth";
    public static final String COLUMN_CASH = "cash";
    public static final String COLUMN_CHANCE = "chance";
    public static final String COLUMN_DW = "dw";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_EXP = "exp";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_HEAD = "head";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_USER_DOUBLE_TICKTS = "user_double_tickets";
    public static final String COLUMN_USER_CURRENT_SUBS = "user_current_subs";
    public static final String COLUMN_USER_LEFT_SUBS = "user_left_subs";

    public static final String COLUMN_IS_CHANGE = "is_change";
    public static final String COLUMN_IS_DW = "is_dw";
    public static final String COLUMN_IS_FINAL = "is_final";
    public static final String COLUMN_IS_VIP = "is_vip";
    public static final String COLUMN_IS_EXPIRED = "is_expired";
    public static final String COLUMN_LEVEL = "level";
    public static final String COLUMN_LASTTIME = "lasttime";
    public static final String COLUMN_LAST_LOGIN_TIME = "last_login_time";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PAYACCOUNT = "payaccount";
    public static final String COLUMN_PAYNAME = "payname";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_SCORE = "score";
    public static final String COLUMN_ACTIVATE = "activate";
    public static final String COLUMN_SESSION_ID = "session_id";
    public static final String COLUMN_SIGN = "sign";
    public static final String COLUMN_TIME = "time";

    /**
     * Bean waiting to be written. restoreCurrentUserInfo assigns it right before calling
     * insertUserInfoRecord, which reads all its values from here instead of from a parameter.
     */
    private UserBean userBean;

    /**
     * Every column is text, so numbers, flags and times are stored as strings. The default 'null'
     * is the four-letter string, so a column left out of an insert reads back as "null" rather
     * than as Java null.
     */
    public static final String TABLE_CREATE_SQL = "create table if not exists "
            + AppUserInfoTable.DATABASE_TABLE_NAME
            + "("
            + "_id integer primary key autoincrement,"
            + "age varchar not null default 'null',"
            + "amount varchar not null default 'null',"
            + "birth varchar not null default 'null',"
            + "cash varchar not null default 'null',"
            + "chance varchar not null default 'null',"
            + "dw varchar not null default 'null',"
            + "email varchar not null default 'null',"
            + "exp varchar not null default 'null',"
            + "gender varchar not null default 'null',"
            + "head varchar not null default 'null',"
            + "user_id varchar not null default 'null',"
            + "user_double_tickets varchar not null default 'null',"
            + "user_current_subs varchar not null default 'null',"
            + "user_left_subs varchar not null default 'null',"
            + "is_change varchar not null default 'null',"
            + "is_dw varchar not null default 'null',"
            + "is_final varchar not null default 'null',"
            + "is_vip varchar not null default 'null',"
            + "is_expired varchar not null default 'null',"
            + "lasttime varchar not null default 'null',"
            + "last_login_time varchar not null default 'null',"
            + "level varchar not null default 'null',"
            + "name varchar not null default 'null',"
            + "payaccount varchar not null default 'null',"
            + "payname varchar not null default 'null',"
            + "phone varchar not null default 'null',"
            + "password varchar not null default 'null',"
            + "score varchar not null default 'null',"
            + "activate varchar not null default 'null',"
            + "session_id varchar not null default 'null',"
            + "sign varchar not null default 'null',"
            + "time varchar not null default 'null'"
            + ")";

    public AppUserInfoTable() {
    }

    /**
     * clear the user info table.
     */
    public void clearUserInfoTable() {
        // A failure while opening the database is logged and swallowed, as is a delete failure in
        // the overload.
        try {
            SQLiteDatabase db = AppDatabaseManager.get().getDbHelper()
                    .getWritableDatabase();
            this.clearUserInfoTable(db);
        } catch (Exception e) {
            Logs.error(e.toString());
        }
    }

    /**
     * clear the user info table.
     */
    public void clearUserInfoTable(SQLiteDatabase db) {
        try {
            // A null where clause deletes every row. This public overload lets
            // restoreCurrentUserInfo clear the table on the handle that holds its transaction.
            db.delete(DATABASE_TABLE_NAME, null, null);
        } catch (Exception e) {
            Logs.error(e.toString());
        }
    }

    /**
     * create the user info table.
     */
    public void createUserTable(SQLiteDatabase db) {
        try {
            // Errors from execSQL are logged, not rethrown.
            db.execSQL(TABLE_CREATE_SQL);
        } catch (Exception e) {
            Logs.error(e.toString());
        }
    }

    /**
     * get default user info, get the latest user info.
     */
    public UserBean getDefaultUserInfo() {
        // Reads the first row only. The result is null if the database is null, if the table is
        // empty, or if an error occurs before the first bean is created.
        SQLiteDatabase db = AppDatabaseManager.get().getDbHelper()
                .getReadableDatabase();
        UserBean bean = null;
        if (db != null) {
            Cursor result = null;
            String sql = "select * from " + DATABASE_TABLE_NAME;
            try {
                result = db.rawQuery(sql, null);
                // On an empty table the cursor is already after the last row, so the loop body
                // never runs and bean stays null.
                result.moveToFirst();
                while (!result.isAfterLast()) {
                    bean = new UserBean();
                    int index = -1;
                    String value = null;
                    // 1获取session
                    index = result
                            .getColumnIndex(AppUserInfoTable.COLUMN_SESSION_ID);
                    // getColumnIndex returns -1 for a column that is absent from the table, and
                    // the read then fails into the catch below.
                    value = result.getString(index);
                    bean.getData().session_id = value;
                    // 2获取ID
                    index = result.getColumnIndex(AppUserInfoTable.COLUMN_USER_ID);
                    value = result.getString(index);
                    // The user_id column fills the data's _id field; the table's own _id key is
                    // never read.
                    bean.getData()._id = value;
                    // 3name
                    index = result.getColumnIndex("name");
                    value = result.getString(index);
                    bean.getData().name = value;
                    // 4 age
                    index = result.getColumnIndex("age");
                    value = result.getString(index);
                    bean.getData().age = value;
                    // 5birth
                    index = result.getColumnIndex("birth");
                    value = result.getString(index);
                    bean.getData().birth = value;
                    // 6amount
                    index = result.getColumnIndex("amount");
                    value = result.getString(index);
                    bean.getData().amount = value;
                    // 7cash
                    index = result.getColumnIndex("cash");
                    value = result.getString(index);
                    bean.getData().cash = value;
                    // 8chance
                    index = result.getColumnIndex("chance");
                    value = result.getString(index);
                    bean.getData().chance = value;
                    // 9dw
                    index = result.getColumnIndex("dw");
                    value = result.getString(index);
                    bean.getData().dw = value;
                    // 10email
                    index = result.getColumnIndex("email");
                    value = result.getString(index);
                    bean.getData().email = value;
                    // 11exp
                    index = result.getColumnIndex("exp");
                    value = result.getString(index);
                    bean.getData().exp = value;
                    // 12gender
                    index = result.getColumnIndex("gender");
                    value = result.getString(index);
                    bean.getData().gender = value;
                    // 13head
                    index = result.getColumnIndex("head");
                    value = result.getString(index);
                    bean.getData().head = value;
                    // is_change
                    index = result.getColumnIndex("is_change");
                    value = result.getString(index);
                    bean.getData().is_change = value;
                    // is_dw
                    index = result.getColumnIndex("is_dw");
                    value = result.getString(index);
                    bean.getData().is_dw = value;
                    // is_final
                    index = result.getColumnIndex("is_final");
                    value = result.getString(index);
                    bean.getData().is_final = value;
                    // is_vip
                    index = result.getColumnIndex("is_vip");
                    value = result.getString(index);
                    bean.getData().is_vip = value;
                    // is_expired
                    index = result.getColumnIndex("is_expired");
                    value = result.getString(index);
                    bean.getData().is_expired = value;
                    // lasttime
                    index = result.getColumnIndex("lasttime");
                    value = result.getString(index);
                    bean.getData().lasttime = value;
                    // level
                    index = result.getColumnIndex("level");
                    value = result.getString(index);
                    bean.getData().level = value;
                    // payaccount
                    index = result.getColumnIndex("payaccount");
                    value = result.getString(index);
                    bean.getData().payaccount = value;
                    // payname
                    index = result.getColumnIndex("payname");
                    value = result.getString(index);
                    bean.getData().payname = value;
                    // phone
                    index = result.getColumnIndex("phone");
                    value = result.getString(index);
                    bean.getData().phone = value;
                    // password
                    index = result.getColumnIndex("password");
                    value = result.getString(index);
                    bean.getData().password = value;
                    // score
                    index = result.getColumnIndex("score");
                    value = result.getString(index);
                    bean.getData().score = value;
                    // sign
                    index = result.getColumnIndex("sign");
                    value = result.getString(index);
                    bean.getData().sign = value;
                    // time
                    index = result.getColumnIndex("time");
                    value = result.getString(index);
                    bean.getData().time = value;
                    // activate
                    index = result.getColumnIndex("activate");
                    value = result.getString(index);
                    bean.getData().activate = value;
                    // double tickets
                    index = result
                            .getColumnIndex(AppUserInfoTable.COLUMN_USER_DOUBLE_TICKTS);
                    value = result.getString(index);
                    // The double-tickets and the two subscription columns go through setters
                    // instead of data fields. insertUserInfoRecord reads them back through the
                    // matching getters.
                    bean.setDoubleTickets(value);
                    // get the subcribes. current subs
                    index = result
                            .getColumnIndex(AppUserInfoTable.COLUMN_USER_CURRENT_SUBS);
                    value = result.getString(index);
                    bean.setCurrentSubcribes(value);
                    // get the subcribes. left subs
                    index = result
                            .getColumnIndex(AppUserInfoTable.COLUMN_USER_LEFT_SUBS);
                    value = result.getString(index);
                    bean.setLeftSubcribes(value);
                    // get the last login time and the next time to get advt
                    // data from server
                    index = result
                            .getColumnIndex(AppUserInfoTable.COLUMN_LAST_LOGIN_TIME);
                    value = result.getString(index);
                    // last_login_time is passed to setNextGetActTime. This mirrors
                    // insertUserInfoRecord, which stores nextGetActTime() in the same column.
                    bean.setNextGetActTime(value);
                    // Ends the loop after the first row. restoreCurrentUserInfo clears the table
                    // before each insert, so it writes one row per call.
                    break;
                }
            } catch (Exception e) {
                // Errors are logged, and whatever bean was built so far is still returned,
                // possibly with only some fields filled.
                Logs.error(e.toString());
            } finally {
                if (result != null) {
                    result.close();
                }
            }
        }
        return bean;
    }

    /**
     * restore the user info into database.
     */
    public void restoreCurrentUserInfo(UserBean userBean) {
        // A null bean leaves the table unchanged.
        if (userBean != null) {
            // clear table default user
            SQLiteDatabase db = AppDatabaseManager.get().getDbHelper()
                    .getWritableDatabase();
            // The old row is cleared first so only one row exists. If the insert then fails, the
            // transaction is rolled back and the old row is kept.
            db.beginTransaction();
            try {
                // The delete swallows its own errors, so the insert still runs after a failed
                // clear.
                clearUserInfoTable(db);
                this.userBean = userBean;
                // endTransaction in the finally block is called on this reference, so it has to
                // point at the same connection the transaction began on.
                db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
                // insertUserInfoRecord turns its own exceptions into -1, so this return value is
                // the only way an insert failure reaches the transaction.
                if (insertUserInfoRecord(db) != -1) {
                    db.setTransactionSuccessful();
                }
            } finally {
                // Runs on every path out of the try, so the transaction is ended whether or not it
                // was marked successful.
                db.endTransaction();
            }
        }
    }

    // insert user info
    private long insertUserInfoRecord(SQLiteDatabase db) {
        // Returns the new row id, or -1 when db is null, when insert fails, or when an exception
        // is thrown while building or inserting the values.
        long flag = -1;
        if (db != null) {
            try {
                ContentValues cv = new ContentValues();
                // Maps every bean field to its column. Note that data._id goes to user_id, not to
                // the table key.
                cv.put(AppUserInfoTable.COLUMN_AGE, userBean.getData().age);
                cv.put(AppUserInfoTable.COLUMN_AMOUNT, userBean.getData().amount);
                cv.put(AppUserInfoTable.COLUMN_BIRTH, userBean.getData().birth);
                cv.put(AppUserInfoTable.COLUMN_CASH, userBean.getData().cash);
                cv.put(AppUserInfoTable.COLUMN_CHANCE, userBean.getData().chance);
                cv.put(AppUserInfoTable.COLUMN_DW, userBean.getData().dw);
                cv.put(AppUserInfoTable.COLUMN_EMAIL, userBean.getData().email);
                cv.put(AppUserInfoTable.COLUMN_EXP, userBean.getData().exp);
                cv.put(AppUserInfoTable.COLUMN_GENDER, userBean.getData().gender);
                cv.put(AppUserInfoTable.COLUMN_HEAD, userBean.getData().head);
                cv.put(AppUserInfoTable.COLUMN_IS_CHANGE, userBean.getData().is_change);
                cv.put(AppUserInfoTable.COLUMN_IS_DW, userBean.getData().is_dw);
                cv.put(AppUserInfoTable.COLUMN_IS_FINAL, userBean.getData().is_final);
                cv.put(AppUserInfoTable.COLUMN_IS_VIP, userBean.getData().is_vip);
                cv.put(AppUserInfoTable.COLUMN_IS_EXPIRED, userBean.getData().is_expired);
                cv.put(AppUserInfoTable.COLUMN_LASTTIME, userBean.getData().lasttime);
                cv.put(AppUserInfoTable.COLUMN_LEVEL, userBean.getData().level);
                cv.put(AppUserInfoTable.COLUMN_NAME, userBean.getData().name);
                cv.put(AppUserInfoTable.COLUMN_PAYACCOUNT, userBean.getData().payaccount);
                cv.put(AppUserInfoTable.COLUMN_PAYNAME, userBean.getData().payname);
                cv.put(AppUserInfoTable.COLUMN_PHONE, userBean.getData().phone);
                cv.put(AppUserInfoTable.COLUMN_PASSWORD, userBean.getData().password);
                cv.put(AppUserInfoTable.COLUMN_SCORE, userBean.getData().score);
                cv.put(AppUserInfoTable.COLUMN_ACTIVATE, userBean.getData().activate);
                cv.put(AppUserInfoTable.COLUMN_SESSION_ID, userBean.getData().session_id);
                cv.put(AppUserInfoTable.COLUMN_USER_ID, userBean.getData()._id);
                cv.put(AppUserInfoTable.COLUMN_SIGN, userBean.getData().sign);
                cv.put(AppUserInfoTable.COLUMN_TIME, userBean.getData().time);
                cv.put(AppUserInfoTable.COLUMN_USER_DOUBLE_TICKTS, userBean.getDoubleTickets());
                cv.put(AppUserInfoTable.COLUMN_USER_CURRENT_SUBS, userBean.getCurrentSubcribes());
                cv.put(AppUserInfoTable.COLUMN_USER_LEFT_SUBS, userBean.getLeftSubcribes());
                // insert the last login time and the next time to get
                // advt data from server
                cv.put(AppUserInfoTable.COLUMN_LAST_LOGIN_TIME,
                        userBean.nextGetActTime());
                // Null values are left out so the column default applies.
                for (String key : cv.keySet().toArray(new String[0])) {
                    // The keys are copied into an array first, so entries can be removed while
                    // looping without changing the set being walked. Without this step, a null
                    // value would break the not null constraint and insert would return -1. For
                    // example, a bean with a null email inserts no email value, and a later read
                    // returns the string "null".
                    if (cv.get(key) == null) {
                        cv.remove(key);
                    }
                }
                // Android's insert reports a constraint or SQL failure as -1 instead of throwing.
                flag = db.insert(DATABASE_TABLE_NAME, null, cv);
                // insert returns -1 on failure, otherwise the new row id
                if (flag == -1) {
                    Logs.error("Occur an error wehen inserting a new user info into database");
                }
            } catch (Exception e) {
                Logs.error(e.toString());
                // Resets the flag so the caller sees -1 even if the exception came after insert
                // had returned.
                flag = -1;
            }
        }
        return flag;
    }
}
