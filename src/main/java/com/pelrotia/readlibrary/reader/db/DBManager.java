/*
 * Process-wide registry that maps database file paths to their shared DBHelper. It is created
 * lazily on the first with() call and holds only the application context. put() keeps the first
 * helper registered for a path, and remove() closes that helper before dropping it.
 */
package com.pelrotia.readlibrary.reader.db;

import android.content.Context;

import java.util.HashMap;

public class DBManager {

	public static DBManager sInstance;
	protected Context context;
	private HashMap<String, DBHelper> dbMap;
	
	public static DBManager with(Context context) {
		if (sInstance == null) {
			sInstance = new DBManager(context);
		}
		return sInstance;
	}
	
	private DBManager(Context context) {
		this.context = context.getApplicationContext();
		dbMap = new HashMap<String, DBHelper>();
	}
	
	public void put(String path, DBHelper dbHelper) {
		if (!dbMap.containsKey(path)) {
			dbMap.put(path, dbHelper);
		}
	}
	
	public boolean contains(String path) {
		return dbMap.containsKey(path);
	}
	
	public DBHelper get(String path) {
		if (!dbMap.containsKey(path)) return null;
		return dbMap.get(path);
	}

	public void remove(String path) {
		if (dbMap.containsKey(path)) {
			dbMap.get(path).close();
			dbMap.remove(path);
		}
	}
	
}
