/*
 * Defines the schema of a table that links screen values to a bean through bean_id: the column
 * names, the table name, and a create statement that runs only if the table is absent.
 */
package com.torbelia.app.database.table;

public class AppRewardActBeanScreenTable {
    protected static final String TAG = AppRewardActBeanScreenTable.class.getName();


    public static final String COLUMN_TABLE_ID = "_id";
    public static final String COLUMN_BEAN_ID= "bean_id";
    public static final String COLUMN_SCREEN = "screen";

    public static final String DATABASE_TABLE_NAME = "tb_reward_acts_screen_info";

    /**
     * Both text columns are NOT NULL and default to the literal text 'null' when an insert leaves
     * them out; "if not exists" keeps repeated creation harmless.
     */
    public static final String TABLE_CREATE_SQL =
        "create table if not exists "
            + DATABASE_TABLE_NAME
            + "("
            + COLUMN_TABLE_ID
            + " integer primary key autoincrement,"
            + COLUMN_BEAN_ID
            + " varchar not null default 'null',"
            + COLUMN_SCREEN
            + " varchar not null default 'null'"
            + ")";

    public AppRewardActBeanScreenTable() {
    }


}
