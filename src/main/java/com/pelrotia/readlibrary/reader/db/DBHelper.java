/*
 * Open helper for one chapter database file, reference-counted and registered in DBManager under
 * its full path as soon as it is constructed. Callers pair retain() with release(); the release
 * that brings the count to zero or below closes the helper and drops it from the registry. Raising
 * VERSION drops and recreates the chapter table, which discards all cached content.
 */
package com.pelrotia.readlibrary.reader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

class DBHelper extends SQLiteOpenHelper {

	private static final int VERSION = 10;
		
	private int useCount;
	private String path;
	
	private DBManager dbManager;
	
	public DBHelper(Context context, String dirPath, String fileName) {
		super(new DBContext(context, dirPath), fileName, null, VERSION);
		path = dirPath + File.separator + fileName;
		useCount = 0;
		dbManager = DBManager.with(context);
		dbManager.put(path, this);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ChapterTable.TABLE_SCHEME);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + ChapterTable.TABLE_NAME);
		onCreate(db);
	}
	
	public void retain() {
		useCount++;
	}
	
	public void release() {
		useCount--;
		
		if (useCount <= 0) {
			close();
			dbManager.remove(path);
		}
	}

}
