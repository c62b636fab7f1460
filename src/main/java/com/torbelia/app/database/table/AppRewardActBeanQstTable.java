/*
 * Defines the schema of a table of question rows for reward acts: column names, the table name,
 * and a create statement that runs only if the table is absent. Each row points to its owning bean
 * through bean_id and holds four text columns named a, c, w and q.
 */
package com.torbelia.app.database.table;

public class AppRewardActBeanQstTable {
    protected static final String TAG = AppRewardActBeanQstTable.class.getName();


    public static final String COLUMN_TABLE_ID = "_id";
    public static final String COLUMN_BEAN_ID= "bean_id";
    public static final String COLUMN_A = "a";
    public static final String COLUMN_C = "c";
    public static final String COLUMN_W = "w";
    public static final String COLUMN_Q = "q";


    public static final String DATABASE_TABLE_NAME = "tb_reward_acts_qst_info";

    /**
     * The columns are created in the order a, w, bean_id, c, q, not in field order; lookups by
     * name are unaffected, but positional column indexes follow this order.
     */
    public static final String TABLE_CREATE_SQL =
        "create table if not exists "
            + DATABASE_TABLE_NAME
            + "("
            + COLUMN_TABLE_ID
            + " integer primary key autoincrement,"
            + COLUMN_A
            + " varchar not null default 'null',"
            + COLUMN_W
            + " varchar not null default 'null',"
            + COLUMN_BEAN_ID
            + " varchar not null default 'null',"
            + COLUMN_C
            + " varchar not null default 'null',"
            + COLUMN_Q
            + " varchar not null default 'null'"
            + ")";

    public AppRewardActBeanQstTable() {
    }


}
