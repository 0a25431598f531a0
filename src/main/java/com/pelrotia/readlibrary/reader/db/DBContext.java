/*
 * Context wrapper that makes SQLiteOpenHelper create and open its database file under a
 * caller-chosen directory rather than the app's default database directory. It creates that
 * directory the first time a path is resolved. Both open methods ignore the mode argument.
 */
package com.pelrotia.readlibrary.reader.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DBContext extends ContextWrapper {

    private String mDirPath;
    public DBContext(Context base, String dirPath) {
        super(base.getApplicationContext());
        mDirPath = dirPath;
    }

    @Override
    public File getDatabasePath(String name) {
        File file = new File(mDirPath + File.separator + name);
        // Missing parent directories must exist before SQLite can create the file there.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * 在自定义目录下打开或创建数据库。
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    /**
     * 在自定义目录下打开或创建数据库。
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory,
                errorHandler);
    }
}
