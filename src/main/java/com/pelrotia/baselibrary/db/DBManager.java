/*
 * Keeps one process-wide SQLiteOpenHelper for main.db and hands out a single cached writable
 * connection to it. getInstance builds the manager lazily from the application context. openDB
 * opens or reopens the writable database and caches it. closeDB closes that handle and clears it,
 * so the next openDB opens a new one. The nested helper creates six book tables on first open, and
 * on any version change it drops and recreates all of them.
 */
package com.pelrotia.baselibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrotia.baselibrary.utils.LogUtils;

class DBManager {
    private SQLiteDatabase db;
    /**
     * Created on the first getInstance call and kept for the life of the process; no method ever
     * replaces it.
     */
    private static DBManager sInstance;// 单例模式

    /**
     * Stores the application context rather than the caller's context, so the long-lived singleton
     * does not keep an activity alive.
     */
    public static DBManager getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new DBManager(ctx.getApplicationContext());
        }
        return sInstance;
    }

    private DBHelper dbHelper;

    private DBManager(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * 打开读写数据[一般用于增删改]<br/>
     * open database,use for <b>insert</b>,<b>delete</b>,<b>update</b><br/>
     * <p>
     *
     * @return SQLiteDatabase
     */
    public SQLiteDatabase openDB() {
        // Reopens when the cached handle is null, as on first use or after closeDB, or when it has
        // been closed elsewhere; otherwise it returns the same open handle to every caller.
        if (db == null) {
            db = dbHelper.getWritableDatabase();
        } else if (!db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }
         return db;
    }

    /**
     * Clearing the field after closing means a later openDB gets a fresh writable database instead
     * of the closed handle.
     */
    public void closeDB() {
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
            db = null;
        }
    }

    /**
     * Static nested class, so it does not hold a reference to the outer manager.
     */
    static class DBHelper extends SQLiteOpenHelper {
        Context context;

        public DBHelper(Context context) {
            // Fixed at version 200. If an existing file has a different version, onUpgrade runs
            // before the first handle is returned.
            super(context, "main.db", null, DBConst.DB_VERSION_200);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when main.db has no tables yet, or when onUpgrade calls it after dropping
            // them. Each table except book_category_relation gets an autoincrement integer key.
            db.execSQL(
                    "CREATE TABLE book_shelf (_id integer primary key autoincrement, bookid text, title text, author text, "
                            + "description text, image text, finishflag integer, categoryname text, star integer, totalviews integer, "
                            + "wordtotal text, lastupdate text, path text, catalog_content text, lastposition_chapter_id text, "
                            + "lastposition_byte_index integer, lastposition_char_index integer, isnative integer, hasnew text, "
                            + "lastposition_chapter_title text, last_chapter_title text, chapter_count_remain text, "
                            + "server_tag text, sidcode text, hide integer, comments integer, chapters integer, "
                            + "lastmodify integer);");
            db.execSQL(
                    "CREATE TABLE book_shelf_order (_id integer primary key autoincrement, bookid text, server_tag text, is_on_top integer);");
            db.execSQL(
                    "CREATE TABLE book_history (_id integer primary key autoincrement, bookid text, title text, author text, "
                            + "description text, image text, finishflag integer, categoryname text, star integer, "
                            + "totalviews integer, wordtotal text, lastupdate text, server_tag text, sidcode text, comments text, "
                            + "lastmodify integer);");
            db.execSQL(
                    "CREATE TABLE book_category (cate_id integer primary key autoincrement, name text);");
            // Has no key column, so the same category and book pair can be inserted twice.
            db.execSQL(
                    "CREATE TABLE book_category_relation (cate_id integer, book_id text, server_tag text);");
            db.execSQL("CREATE TABLE bookmark (_id integer primary key autoincrement, bookid text, server_tag text, "
                    + "digest text, lastposition_chapter_id text, lastposition_chapter_title text, "
                    + "lastposition_byte_index integer, lastposition_char_index integer, isnative integer, "
                    + "create_time_millis integer);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.i("DBManager", "onUpgrade from " + oldVersion + " to " + newVersion);
            // Guards against a no-op call so that an unchanged version never wipes data.
            if (oldVersion == newVersion) {
                return;
            }
            // 删除所有表后重建
            db.execSQL("DROP TABLE IF EXISTS book_shelf");
            db.execSQL("DROP TABLE IF EXISTS book_shelf_order");
            db.execSQL("DROP TABLE IF EXISTS book_history");
            db.execSQL("DROP TABLE IF EXISTS book_category");
            db.execSQL("DROP TABLE IF EXISTS book_category_relation");
            db.execSQL("DROP TABLE IF EXISTS bookmark");
            // Rebuilds the empty schema so the version change leaves the same six tables onCreate
            // makes.
            onCreate(db);
        }
    }
}
