/*
 * Base for table accessors. Each instance keeps the application context and the shared writable
 * database from DBManager, which is opened when the instance is constructed.
 */
package com.pelrotia.baselibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBTable {
    public static final String KEY_ID = "_id";
    protected Context context;
    protected SQLiteDatabase db;


    public static DBTable with(Context context){
        return new DBTable(context);
    }

    public DBTable(Context context) {
        this.context = context.getApplicationContext();
        this.db = DBManager.getInstance(context).openDB();
    }
}
