/*
 * Stores reward-activity beans for a user in SQLite: a parent table with one row per bean_id and
 * user_id, plus two child tables keyed only by bean_id, one for question rows and one for screen
 * strings. Writes insert the child rows first and then the parent row, stamped with a "reward day"
 * date in ctime. Reads rebuild a bean from the parent row and then attach its questions and
 * screens. getRewardActBeansByLimit first returns the current reward day's beans and may add beans
 * from other days whose is_get_reward is 2. Every database handle comes from AppDatabaseManager's
 * helper, except in createTable, which uses the handle passed in.
 */
package com.torbelia.app.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.go.core.logging.Logs;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.RewardActQuestionBean;
import com.torbelia.app.database.AppDatabaseManager;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AppRewardActBeansTable
{
    /**
     * These constants match the column names, but the SQL strings in this class spell the names
     * out as literals, so a renamed constant won't rename the column or the queries that use it.
     */
    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_APPNAME = "appname";
    public static final String COLUMN_BEAN_ID = "bean_id";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_DURL = "durl";
    public static final String COLUMN_FEATURE = "feature";
    public static final String COLUMN_FID = "fid";
    public static final String COLUMN_FNAME = "fname";
    public static final String COLUMN_GAME_ICON = "game_icon";
    public static final String COLUMN_GAME_SIZE = "game_size";
    public static final String COLUMN_GAME_TYPE = "game_type";
    public static final String COLUMN_IS_GET_REWARD = "is_get_reward";
    public static final String COLUMN_LAST_QST_NUM = "last_qst_num";
    public static final String COLUMN_POST_URL = "post_url";
    /**
     * stime is the sort key for getRewardActBeansByLimit, taken in descending order; since the
     * column is varchar, the order is by text, not by number.
     */
    public static final String COLUMN_STIME = "stime";
    /**
     * ctime holds the reward day as "yyyy-MM-dd", written only by insertRewardActBeanIntoDb;
     * getRewardActBeansByLimit compares it for equality with a date string it builds the same way.
     */
    public static final String COLUMN_CTIME = "ctime";
    public static final String COLUMN_TABLE_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String DATABASE_TABLE_NAME = "tb_reward_acts_info";
    /**
     * Every column but _id is NOT NULL with the text default 'null', so a field that was never
     * written reads back through getString as the four-letter string "null", not as Java null.
     */
    public static final String TABLE_CREATE_SQL = "create table if not exists " + "tb_reward_acts_info" + "(" 
            + "_id" + " integer primary key autoincrement," 
            + "amount" + " varchar not null default 'null'," 
            + "appname" + " varchar not null default 'null'," 
            + "bean_id" + " varchar not null default 'null'," 
            + "content" + " varchar not null default 'null'," 
            + "desc" + " varchar not null default 'null'," 
            + "durl" + " varchar not null default 'null'," 
            + "feature" + " varchar not null default 'null'," 
            + "fid" + " varchar not null default 'null'," 
            + "fname" + " varchar not null default 'null'," 
            + "game_icon" + " varchar not null default 'null'," 
            + "game_size" + " varchar not null default 'null'," 
            + "game_type" + " varchar not null default 'null'," 
            + "is_get_reward" + " varchar not null default 'null'," 
            + "last_qst_num" + " varchar not null default 'null'," 
            + "post_url" + " varchar not null default 'null'," 
            + "stime" + " varchar not null default 'null'," 
            + "ctime" + " varchar not null default 'null'," 
            + "title" + " varchar not null default 'null'," 
            + "url" + " varchar not null default 'null'," 
            + "user_id" + " varchar not null default 'null'" + ")";
    /**
     * This is the log tag for the Log.e calls in this class; the Logs.error calls don't use it.
     */
    protected static final String TAG = AppRewardActBeansTable.class.getName();
    RewardActBean beanType;
    ArrayList<RewardActBean> beansType;

    public AppRewardActBeansTable()
    {
        this.beanType = new RewardActBean();
        this.beansType = new ArrayList();
    }

    /**
     * The three deletes run in one try, so if the first one throws, the two child tables keep
     * their rows and the error is only logged.
     */
    private void clearTable(SQLiteDatabase db)
    {
        try
        {
            db.delete("tb_reward_acts_info", null, null);
            db.delete("tb_reward_acts_qst_info", null, null);
            db.delete("tb_reward_acts_screen_info", null, null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Opens the manager's writable database and empties all three tables, parent and children, for
     * every user.
     */
    public void clearTable()
    {
        SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
        clearTable(db);
    }

    /**
     * "if not exists" makes repeated calls do nothing once the tables exist; a failure stops the
     * later statements and is only logged, with no rethrow.
     */
    public void createTable(SQLiteDatabase db)
    {
        try {
            db.execSQL(TABLE_CREATE_SQL);
            // The question table has no user_id column, so question rows for a bean_id are shared
            // by every user that has a parent row with that bean_id.
            String qstsql="create table if not exists " + "tb_reward_acts_qst_info" + "(" 
                    + "_id" + " integer primary key autoincrement," 
                    + "a" + " varchar not null default 'null'," 
                    + "w" + " varchar not null default 'null'," 
                    + "bean_id" + " varchar not null default 'null'," 
                    + "c" + " varchar not null default 'null'," 
                    + "q" + " varchar not null default 'null'" + ")";
            db.execSQL(qstsql);
            // Screen rows are plain strings tied to a bean_id; getScreensForRewardActBean reads
            // them back in whatever order the query returns.
            String screensql= "create table if not exists " + "tb_reward_acts_screen_info" + "(" 
                    + "_id" + " integer primary key autoincrement," 
                    + "bean_id" + " varchar not null default 'null'," 
                    + "screen" + " varchar not null default 'null'" + ")";
            db.execSQL(screensql);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns the bean as it was read before its rows were removed, or null if no parent row
     * matched or something threw; the caller can use the result to tell whether a parent row
     * existed.
     */
    public RewardActBean deleteRewardActBeanFromDb(String beanId, String userId, String ctime)
    {
        RewardActBean bean = null;
        try {
            // The lookup matches by bean_id and user_id and also loads the bean's child rows, so
            // the returned bean keeps its questions and screens after they are deleted.
            bean = getRewardActBeanById(beanId, userId, ctime);
            if (bean != null) {
                deleteRewardActBeanDatas(bean);
            }
            // Child rows are deleted even when no parent row was found, and since they are keyed
            // by bean_id alone, this removes them for every user with that bean_id.
            deleteRewardActBeanQsts(beanId);
            deleteRewardActBeanScreens(beanId);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // A failed lookup or delete gives null, the same as "not found", so the caller can't
            // tell the two apart.
            bean = null;
        }
        return bean;
    }

    /**
     * Removes only the parent row; the key comes from the bean's own get_id() and getUserId(), not
     * from the caller's arguments.
     */
    private void deleteRewardActBeanDatas(RewardActBean bean)
    {
        SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
        try {
            String beanId = bean.get_id();
            String userId = bean.getUserId();
            db.delete("tb_reward_acts_info", "bean_id=? and user_id=?", new String[] { beanId, userId });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Deletes every question row for the bean_id; an error is logged, not thrown, so
     * deleteRewardActBeanFromDb still goes on to the screens.
     */
    private void deleteRewardActBeanQsts(String beanId)
    {
        SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
        try {
            db.delete("tb_reward_acts_qst_info", "bean_id=?", new String[] { beanId });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Deletes every screen row for the bean_id; like the other deletes, it logs errors and doesn't
     * rethrow.
     */
    private void deleteRewardActBeanScreens(String beanId)
    {
        SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();
        try {
            db.delete("tb_reward_acts_screen_info", "bean_id=?", new String[] { beanId });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Reads the question rows for bean.get_id() into new RewardActQuestionBean objects, copying
     * only c, q and w, and replaces bean.getData().qst with that list.
     */
    private void getQstsForRewardActBean(RewardActBean bean)
    {
        ArrayList<RewardActQuestionBean> qstBeans = new ArrayList();
        Cursor cursor = null;
        SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getReadableDatabase();
        try {
            String sql = "select * from tb_reward_acts_qst_info where bean_id=?";

            cursor = db.rawQuery(sql, new String[] { bean.get_id() });

            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body doesn't run and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                RewardActQuestionBean qstbean = new RewardActQuestionBean();
                int index = cursor.getColumnIndex("c");
                String value = cursor.getString(index);
                qstbean.setC(value);
                index = cursor.getColumnIndex("q");
                value = cursor.getString(index);
                qstbean.setQ(value);
                index = cursor.getColumnIndex("w");
                value = cursor.getString(index);
                qstbean.setW(value);
                qstBeans.add(qstbean);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logs.error(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // This is set in finally, so the bean always gets a non-null list: empty when there
            // are no rows, or partial if an exception stopped the loop partway through.
            bean.getData().qst = qstBeans;
        }
    }

    /**
     * Reads the screen strings for bean.get_id() and replaces bean.getData().screen with them, in
     * the same way as the question loader.
     */
    private void getScreensForRewardActBean(RewardActBean bean)
    {
        ArrayList<String> screens = new ArrayList();
        Cursor cursor = null;
        SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getReadableDatabase();
        try {
            String sql = "select * from tb_reward_acts_screen_info where bean_id=?";

            cursor = db.rawQuery(sql, new String[] { bean.get_id() });

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int index = cursor.getColumnIndex("screen");
                String value = cursor.getString(index);
                String screen = value;
                screens.add(screen);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logs.error(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // As with the questions, setting this in finally means screen is always a list,
            // possibly empty or partial, never left as it was.
            bean.getData().screen = screens;
        }
    }

    /**
     * Returns null when no parent row matches beanId and userId or when the query throws; the
     * ctime argument plays no part in the SQL.
     */
    public RewardActBean getRewardActBeanById(String beanId, String userId, String ctime)
    {
        RewardActBean bean = null;
        Cursor cursor = null;

        SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getReadableDatabase();
        try {
            String sql = "select * from tb_reward_acts_info where bean_id=? and user_id=?";

            cursor = db.rawQuery(sql, new String[] { beanId, userId });
            
            cursor.moveToFirst();
            // Only the first matching row is read. Because insertRewardActBeanIntoDb doesn't
            // delete, a bean_id and user_id pair can have several rows, and then this takes
            // whichever one SQLite returns first.
            if (!cursor.isAfterLast()) {
                bean = new RewardActBean();

                // Column mapping: bean_id goes into data._id, is_get_reward, last_qst_num and
                // user_id go through setters on the bean, and every other column goes into the
                // data field of the same name; ctime isn't read back.
                int index = cursor.getColumnIndex("bean_id");
                String value = cursor.getString(index);
                String strBeanId = value;
                bean.getData()._id = strBeanId;
                index = cursor.getColumnIndex("amount");
                value = cursor.getString(index);
                String amount = value;
                bean.getData().amount = amount;
                index = cursor.getColumnIndex("appname");
                value = cursor.getString(index);
                String appname = value;
                bean.getData().appname = appname;
                index = cursor.getColumnIndex("content");
                value = cursor.getString(index);
                String content = value;
                bean.getData().content = content;
                index = cursor.getColumnIndex("desc");
                value = cursor.getString(index);
                String strDesc = value;
                bean.getData().desc = strDesc;
                index = cursor.getColumnIndex("durl");
                value = cursor.getString(index);
                String durl = value;
                bean.getData().durl = durl;
                index = cursor.getColumnIndex("feature");
                value = cursor.getString(index);
                String feature = value;
                bean.getData().feature = feature;
                index = cursor.getColumnIndex("fid");
                value = cursor.getString(index);
                String fid = value;
                bean.getData().fid = fid;
                index = cursor.getColumnIndex("fname");
                value = cursor.getString(index);
                String fname = value;
                bean.getData().fname = fname;
                index = cursor.getColumnIndex("game_icon");
                value = cursor.getString(index);
                String game_icon = value;
                bean.getData().game_icon = game_icon;
                index = cursor.getColumnIndex("game_size");
                value = cursor.getString(index);
                String game_size = value;
                bean.getData().game_size = game_size;
                index = cursor.getColumnIndex("game_type");
                value = cursor.getString(index);
                String game_type = value;
                bean.getData().game_type = game_type;
                index = cursor.getColumnIndex("is_get_reward");
                value = cursor.getString(index);
                String strIsgetReward = value;
                bean.setIsGetRewards(strIsgetReward);
                index = cursor.getColumnIndex("last_qst_num");
                value = cursor.getString(index);
                String strLastQstNum = value;
                bean.setLastQstNum(strLastQstNum);
                index = cursor.getColumnIndex("post_url");
                value = cursor.getString(index);
                String strPostUrl = value;
                bean.getData().post_url = strPostUrl;
                index = cursor.getColumnIndex("stime");
                value = cursor.getString(index);
                String stime = value;
                bean.getData().stime = stime;
                index = cursor.getColumnIndex("title");
                value = cursor.getString(index);
                String strTitle = value;
                bean.getData().title = strTitle;
                index = cursor.getColumnIndex("url");
                value = cursor.getString(index);
                String strUrl = value;
                bean.getData().url = strUrl;
                index = cursor.getColumnIndex("user_id");
                value = cursor.getString(index);
                String strUserId = value;
                bean.setUserId(strUserId);
                // The child loaders run only after a parent row is found, each opening its own
                // cursor while this one is still open, and they attach their lists to this bean.
                getQstsForRewardActBean(bean);
                getScreensForRewardActBean(bean);
            }
        }
        catch (Exception e) {
            Logs.error(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Builds the list in two passes, both with userId bound as a parameter: first the rows whose
     * ctime is the current reward day, then, if fewer than limits came back, rows from other days
     * with is_get_reward equal to 2. Each bean gets its questions and screens loaded.
     */
    public List<RewardActBean> getRewardActBeansByLimit(int limits, String userId)  
    {  
        ArrayList<RewardActBean> beans = new ArrayList<RewardActBean>();  
        Cursor cursor = null;  
      
        SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getReadableDatabase();  
        // strDate is today's local date as "yyyy-MM-dd", in the same format
        // insertRewardActBeanIntoDb uses for ctime.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");      
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间      
        String strDate = formatter.format(curDate); 
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH");     
        Date curDate1 = new Date(System.currentTimeMillis());//获取当前时间      
        String nowTime = formatter1.format(curDate1); 
        // The last two characters of "yyyy-MM-dd HH" are the hour, "00" to "23"; for example, "...
        // 03" gives now = "03", which parses to 3.
        String now=nowTime.substring(nowTime.length()-2,nowTime.length());
        long sTime = curDate.getTime();
        // 24*60*60*1000 = 86,400,000 ms; subtracting it from the current time and formatting the
        // result gives the previous calendar date as strYesterdayDate.
        long oneDayTime=24*60*60*1000;
        Date yesTime=new Date(sTime-oneDayTime);
        String strYesterdayDate=formatter.format(yesTime);
        try {  
   
            String sql;
            
            // From 00:00 to 03:59 the reward day is the previous date, which matches how
            // insertRewardActBeanIntoDb stamps ctime, so rows written after midnight but before
            // 04:00 are still found. For example, hour 3 selects strYesterdayDate and hour 4
            // selects strDate.
            if(Integer.parseInt(now)>=0&&Integer.parseInt(now)<4){
            	// The date is built into the SQL text, but it contains only digits and hyphens
            	// from the formatter, and limits is an int, so only userId needs binding.
            	sql = "select * from " + "tb_reward_acts_info" + " where " 
                        + "user_id" + "=? and " 
                        + "ctime" + "='" 
                        + strYesterdayDate + "' ORDER BY " + "stime" + " Desc Limit " + String.valueOf(limits);
            }else{
            	sql = "select * from " + "tb_reward_acts_info" + " where " 
                        + "user_id" + "=? and " 
                        + "ctime" + "='" 
                        + strDate + "' ORDER BY " + "stime" + " Desc Limit " + String.valueOf(limits);
            }
            
            Log.e("sqlsss11111111", sql);
            // The single ? in the SQL is user_id; a null userId in the array would make rawQuery
            // throw, and the catch only logs it, leaving beans empty.
            cursor = db.rawQuery(sql, new String[] { userId });  
            
            cursor.moveToFirst();  
            // Each row becomes a fresh RewardActBean, filled with the same column mapping as
            // getRewardActBeanById, and is added in stime-descending order.
            while (!cursor.isAfterLast()) {  
                RewardActBean bean = new RewardActBean();  
                int index = cursor.getColumnIndex(COLUMN_BEAN_ID);  
                String value = cursor.getString(index);  
                  
                String strBeanId = value;  
                bean.getData()._id = strBeanId;  
                  
                index = cursor.getColumnIndex(COLUMN_AMOUNT);  
                value = cursor.getString(index);  
                  
                String amount = value;  
                bean.getData().amount = amount;  
                  
                index = cursor.getColumnIndex(COLUMN_APPNAME);  
                value = cursor.getString(index);  
                  
                String appname = value;  
                bean.getData().appname = appname;  
                  
                index = cursor.getColumnIndex(COLUMN_CONTENT);  
                value = cursor.getString(index);  
                  
                String content = value;  
                bean.getData().content = content;  
                  
                index = cursor.getColumnIndex(COLUMN_DESC);  
                value = cursor.getString(index);  
                  
                String strDesc = value;  
                bean.getData().desc = strDesc;  
                  
                index = cursor.getColumnIndex(COLUMN_DURL);  
                value = cursor.getString(index);  
                  
                String durl = value;  
                bean.getData().durl = durl;  
                  
                index = cursor.getColumnIndex(COLUMN_FEATURE);  
                value = cursor.getString(index);  
                  
                String feature = value;  
                bean.getData().feature = feature;  
                  
                index = cursor.getColumnIndex(COLUMN_FID);  
                value = cursor.getString(index);  
                  
                String fid = value;  
                bean.getData().fid = fid;  
                  
                index = cursor.getColumnIndex(COLUMN_FNAME);  
                value = cursor.getString(index);  
                  
                String fname = value;  
                bean.getData().fname = fname;  
                  
                index = cursor.getColumnIndex(COLUMN_GAME_ICON);  
                value = cursor.getString(index);  
                  
                String game_icon = value;  
                bean.getData().game_icon = game_icon;  
                  
                index = cursor.getColumnIndex(COLUMN_GAME_SIZE);  
                value = cursor.getString(index);  
                  
                String game_size = value;  
                bean.getData().game_size = game_size;  
                  
                index = cursor.getColumnIndex(COLUMN_GAME_TYPE);  
                value = cursor.getString(index);  
                  
                String game_type = value;  
                bean.getData().game_type = game_type;  
                  
                index = cursor.getColumnIndex(COLUMN_IS_GET_REWARD);  
                value = cursor.getString(index);  
                  
                String strIsgetReward = value;  
                bean.setIsGetRewards(strIsgetReward);  
                  
                index = cursor.getColumnIndex(COLUMN_LAST_QST_NUM);  
                value = cursor.getString(index);  
                  
                String strLastQstNum = value;  
                bean.setLastQstNum(strLastQstNum);  
                  
                index = cursor.getColumnIndex(COLUMN_POST_URL);  
                value = cursor.getString(index);  
                  
                String strPostUrl = value;  
                bean.getData().post_url = strPostUrl;  
                  
                index = cursor.getColumnIndex(COLUMN_STIME);  
                value = cursor.getString(index);  
                  
                String stime = value;  
                bean.getData().stime = stime;  
                  
                index = cursor.getColumnIndex(COLUMN_TITLE);  
                value = cursor.getString(index);  
                  
                String strTitle = value;  
                bean.getData().title = strTitle;  
                  
                index = cursor.getColumnIndex(COLUMN_URL);  
                value = cursor.getString(index);  
                  
                String strUrl = value;  
                bean.getData().url = strUrl;  
                  
                index = cursor.getColumnIndex(COLUMN_USER_ID);  
                value = cursor.getString(index);  
                  
                String strUserId = value;  
                bean.setUserId(strUserId);  
                  
                getQstsForRewardActBean(bean);  
                getScreensForRewardActBean(bean);  
                  
                beans.add(bean);  
                  
                cursor.moveToNext();  
            }  
        } catch (Exception e) {  
            // An exception here ends the first pass early but keeps the beans built so far, so the
            // second pass can still add to them.
            Log.e(TAG, e.getMessage());  
        } finally {  
            if (cursor != null)  
                cursor.close();   
        }
        
        // num is how many more beans are needed to reach limits; for example, limits = 10 with 7
        // beans from the first pass gives num = 3, which triggers the second query.
        int num=limits-beans.size();
        Log.e("xbshhhhhhhhhhhhhhhhhhhhhhhhhhhhh", beans.size()+"");
        // a null user id matches no rows
        if(num>0 && userId != null){
        	 String sqlother;
             if(Integer.parseInt(now)>=0&&Integer.parseInt(now)<4){
            	 // The ctime != filter leaves out exactly the rows the first pass could have
            	 // returned, so the two passes never return the same row; rows from every other
            	 // day are eligible.
            	 sqlother = "select * from " + "tb_reward_acts_info" + " where " 
                         + "user_id" + "=? and " 
                         + "ctime" + "!='" 
                         + strYesterdayDate + "' and "
                         + "is_get_reward" + " ==2 " 
                         + " ORDER BY " + "stime" + " Desc Limit " + String.valueOf(limits);
             }else{
            	 sqlother = "select * from " + "tb_reward_acts_info" + " where " 
                         + "user_id" + "=? and " 
                         + "ctime" + "!='" 
                         + strDate + "' and "
                         + "is_get_reward" + " ==2 " 
                         + " ORDER BY " + "stime" + " Desc Limit " + String.valueOf(limits);
             }
             // The cursor variable is reused for the second query. This part runs outside the try
             // block, so an exception here leaves the method rather than being logged.
             cursor = db.rawQuery(sqlother, new String[] { userId });  
             
             cursor.moveToFirst();  
             // The loop appends after the first pass's beans, so today's beans always come first,
             // followed by the other days' beans in stime-descending order.
             while (!cursor.isAfterLast()) {  
            	 RewardActBean bean = new RewardActBean();  
                 int index = cursor.getColumnIndex(COLUMN_BEAN_ID);  
                 String value = cursor.getString(index);  
                   
                 String strBeanId = value;  
                 bean.getData()._id = strBeanId;  
                   
                 index = cursor.getColumnIndex(COLUMN_AMOUNT);  
                 value = cursor.getString(index);  
                   
                 String amount = value;  
                 bean.getData().amount = amount;  
                   
                 index = cursor.getColumnIndex(COLUMN_APPNAME);  
                 value = cursor.getString(index);  
                   
                 String appname = value;  
                 bean.getData().appname = appname;  
                   
                 index = cursor.getColumnIndex(COLUMN_CONTENT);  
                 value = cursor.getString(index);  
                   
                 String content = value;  
                 bean.getData().content = content;  
                   
                 index = cursor.getColumnIndex(COLUMN_DESC);  
                 value = cursor.getString(index);  
                   
                 String strDesc = value;  
                 bean.getData().desc = strDesc;  
                   
                 index = cursor.getColumnIndex(COLUMN_DURL);  
                 value = cursor.getString(index);  
                   
                 String durl = value;  
                 bean.getData().durl = durl;  
                   
                 index = cursor.getColumnIndex(COLUMN_FEATURE);  
                 value = cursor.getString(index);  
                   
                 String feature = value;  
                 bean.getData().feature = feature;  
                   
                 index = cursor.getColumnIndex(COLUMN_FID);  
                 value = cursor.getString(index);  
                   
                 String fid = value;  
                 bean.getData().fid = fid;  
                   
                 index = cursor.getColumnIndex(COLUMN_FNAME);  
                 value = cursor.getString(index);  
                   
                 String fname = value;  
                 bean.getData().fname = fname;  
                   
                 index = cursor.getColumnIndex(COLUMN_GAME_ICON);  
                 value = cursor.getString(index);  
                   
                 String game_icon = value;  
                 bean.getData().game_icon = game_icon;  
                   
                 index = cursor.getColumnIndex(COLUMN_GAME_SIZE);  
                 value = cursor.getString(index);  
                   
                 String game_size = value;  
                 bean.getData().game_size = game_size;  
                   
                 index = cursor.getColumnIndex(COLUMN_GAME_TYPE);  
                 value = cursor.getString(index);  
                   
                 String game_type = value;  
                 bean.getData().game_type = game_type;  
                   
                 index = cursor.getColumnIndex(COLUMN_IS_GET_REWARD);  
                 value = cursor.getString(index);  
                   
                 String strIsgetReward = value;  
                 bean.setIsGetRewards(strIsgetReward);  
                   
                 index = cursor.getColumnIndex(COLUMN_LAST_QST_NUM);  
                 value = cursor.getString(index);  
                   
                 String strLastQstNum = value;  
                 bean.setLastQstNum(strLastQstNum);  
                   
                 index = cursor.getColumnIndex(COLUMN_POST_URL);  
                 value = cursor.getString(index);  
                   
                 String strPostUrl = value;  
                 bean.getData().post_url = strPostUrl;  
                   
                 index = cursor.getColumnIndex(COLUMN_STIME);  
                 value = cursor.getString(index);  
                   
                 String stime = value;  
                 bean.getData().stime = stime;  
                   
                 index = cursor.getColumnIndex(COLUMN_TITLE);  
                 value = cursor.getString(index);  
                   
                 String strTitle = value;  
                 bean.getData().title = strTitle;  
                   
                 index = cursor.getColumnIndex(COLUMN_URL);  
                 value = cursor.getString(index);  
                   
                 String strUrl = value;  
                 bean.getData().url = strUrl;  
                   
                 index = cursor.getColumnIndex(COLUMN_USER_ID);  
                 value = cursor.getString(index);  
                   
                 String strUserId = value;  
                 bean.setUserId(strUserId);  
                   
                 getQstsForRewardActBean(bean);  
                 getScreensForRewardActBean(bean);  
                   
                 beans.add(bean);  
                   
                 cursor.moveToNext();  
               } 
             // The cursor is closed before returning in this branch; the else branch has no cursor
             // left open to close.
             cursor.close();
        	 return beans;
        }else{
        	return beans;
        }
        
       
    }  
    
    /**
     * Child rows are inserted before the parent row, and all three inserts sit in one try. A null
     * qst or screen list throws in its loop, the catch logs it, and no parent row is written.
     */
    private void insertRewardActBeanIntoDb(RewardActBean bean)
    {
        try {
            // The handle opened here is passed to both child inserters, so all three inserts use
            // the same database object.
            SQLiteDatabase db = AppDatabaseManager.get().getDbHelper().getWritableDatabase();

            insertRewardActQsts(db, bean);
            insertRewardActScreens(db, bean);
            // The parent row takes the bean_id from data._id, while the child inserters use
            // bean.get_id().
            ContentValues newValues = new ContentValues();
            newValues.put("amount", bean.getData().amount);
            newValues.put("appname", bean.getData().appname);
            newValues.put("bean_id", bean.getData()._id);
            newValues.put("content", bean.getData().content);
            newValues.put("desc", bean.getData().desc);
            newValues.put("durl", bean.getData().durl);
            newValues.put("feature", bean.getData().feature);
            newValues.put("fid", bean.getData().fid);
            newValues.put("fname", bean.getData().fname);
            newValues.put("game_icon", bean.getData().game_icon);
            newValues.put("game_size", bean.getData().game_size);
            newValues.put("game_type", bean.getData().game_type);
            newValues.put("is_get_reward", bean.getIsGetRewards());
            newValues.put("last_qst_num", bean.getLastQstNum());
            newValues.put("post_url", bean.getData().post_url);
            newValues.put("stime", bean.getData().stime);
            newValues.put("title", bean.getData().title);
            newValues.put("url", bean.getData().url);
            newValues.put("user_id", bean.getUserId());
            // A column left out takes its 'null' default, where an explicit null fails the insert.
            for (String key : new ArrayList<String>(newValues.keySet())) {
                if (newValues.get(key) == null) {
                    newValues.remove(key);
                }
            }
           
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");      
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间      
            // ctime is the local "reward day" in "yyyy-MM-dd": before 04:00 the previous day's
            // date, as getRewardActBeansByLimit looks it up.
            if (Integer.parseInt(new SimpleDateFormat("HH").format(curDate)) < 4) {
                // Going back 86,400,000 ms from a time before 04:00 always lands on the previous
                // calendar date, and formatting that gives the reward day.
                curDate = new Date(curDate.getTime() - 24 * 60 * 60 * 1000);
            }
            String ctime = formatter.format(curDate); 
            
            newValues.put("ctime", ctime);
            // SQLiteDatabase.insert reports a failed insert by returning -1 instead of throwing,
            // and that return value is ignored here, so a failed parent insert leaves the child
            // rows already written.
            db.insert("tb_reward_acts_info", null, newValues);
        } catch (Exception e) {
            Logs.error(e.toString());
        }
    }

    /**
     * Writes one row per question with bean_id, c, q and w; an empty list writes nothing, and a
     * null list throws through to insertRewardActBeanIntoDb's catch.
     */
    private void insertRewardActQsts(SQLiteDatabase db, RewardActBean bean)
    {
        String beanId = bean.get_id();
        List<RewardActQuestionBean> qstBeans = bean.getData().qst;
        for (RewardActQuestionBean rewardActQuestionBean : qstBeans) {
            String c = rewardActQuestionBean.getC();
            String q = rewardActQuestionBean.getQ();
            String w = rewardActQuestionBean.getW();

            ContentValues newValues = new ContentValues();
            newValues.put("bean_id", beanId);
            newValues.put("c", c);
            newValues.put("q", q);
            newValues.put("w", w);
            // Null fields aren't removed here, so a question with a null c, q or w breaks the NOT
            // NULL rule and insert returns -1 for that row, while the loop continues.
            db.insert("tb_reward_acts_qst_info", null, newValues);
        }
    }

    /**
     * Writes one row per screen string; a null entry in the list makes only that row's insert
     * fail, because of the NOT NULL column.
     */
    private void insertRewardActScreens(SQLiteDatabase db, RewardActBean bean)
    {
        String beanId = bean.get_id();
        List<String> screens = bean.getData().screen;
        for (String screen : screens) {
            ContentValues newValues = new ContentValues();
            newValues.put("bean_id", beanId);
            newValues.put("screen", screen);
            db.insert("tb_reward_acts_screen_info", null, newValues);
        }
    }

    /**
     * This works as a replace: the existing row for this bean_id and user_id, plus all child rows
     * for the bean_id, are deleted, then the bean is inserted fresh. The new row gets the current
     * reward day's ctime, whatever its old one was.
     */
    public void restoreRewardActBeanIntoDb(RewardActBean bean)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");      
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间      
        String ctime = formatter.format(curDate); 
        // The delete has to run before the insert: the insert never removes older rows, so without
        // it the parent and child tables would end up with duplicate rows for this bean.
        deleteRewardActBeanFromDb(bean.get_id(), bean.getUserId(), ctime);
        insertRewardActBeanIntoDb(bean);
    }
}
