/*
 * Stores chapter text in one SQLite table, with rows looked up by a chapter id string and one
 * ChapterTable per database file. Opening goes through DBManager, so instances on the same path
 * share one DBHelper; the constructor raises its use count and close() lowers it. When external
 * storage is not mounted, or after close(), db is null and every method returns early or gives its
 * empty default. The bookId arguments are never stored; they are only matched against chapter_id
 * in queryContent's fallback and in delete.
 */
package com.pelrotia.readlibrary.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelrotia.readlibrary.reader.entity.ChapterInfo;
import com.pelrotia.readlibrary.utils.APUtil;
import com.pelrotia.readlibrary.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChapterTable {

	public static final String TABLE_NAME = "chapter";

	public static final String KEY_ID = "_id";
	public static final String KEY_CHAPTER_ID = "chapter_id";
	public static final String KEY_CONTENT = "content";

	public static final String TABLE_SCHEME = "CREATE TABLE " + TABLE_NAME
			+ " (_id integer primary key autoincrement, " + KEY_CHAPTER_ID
			+ " text, " + KEY_CONTENT + " text);";

	private DBHelper dbHelper;

	private SQLiteDatabase db;

	private static String[] columns() {
		return new String[] { KEY_CHAPTER_ID, KEY_CONTENT };
	}

	public static ChapterTable from(Context context, String dirPath,
			String fileName) {
		return new ChapterTable(context, dirPath, fileName);
	}

	private ChapterTable(Context context, String dirPath, String fileName) {
		if (!APUtil.isSDCardMounted())
			return;

		// Helpers are cached by this full path, so ChapterTable instances for the same file reuse
		// one open connection instead of building a new helper.
		String dbPath = dirPath + File.separator + fileName;
		DBManager dbManager = DBManager.with(context);
		dbHelper = dbManager.get(dbPath);
		if (dbHelper == null)
			dbHelper = new DBHelper(context, dirPath, fileName);

		// Each instance that obtains a helper counts once. close() must be called to release it,
		// and the helper closes itself when the count reaches zero.
		dbHelper.retain();
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Inserts or updates by chapter id, using exist() to choose. The method is synchronized, so
	 * two calls on this instance cannot both see a missing row and both insert. The update
	 * rewrites every row that shares the chapter id.
	 */
	public synchronized void insertOrUpdate(String bookId, String chapterId,
			String content) {
		if (db == null || !db.isOpen())
			return;
		if (!exist(bookId, chapterId)) {
			ContentValues values = new ContentValues();
			values.put(KEY_CHAPTER_ID, chapterId);
			values.put(KEY_CONTENT, content);
			db.insert(TABLE_NAME, null, values);
		} else {
			ContentValues values = new ContentValues();
			values.put(KEY_CHAPTER_ID, chapterId);
			values.put(KEY_CONTENT, content);
			db.update(TABLE_NAME, values, KEY_CHAPTER_ID + "=?",
					new String[] { chapterId });
		}
	}

	public void insertChapterList(List<ChapterInfo> chapter) {
		if (chapter == null || chapter.size() <= 0)
			return;
		if (db == null || !db.isOpen())
			return;

		db.beginTransaction();
		try {
			db.setTransactionSuccessful();
		} catch (Exception e) {
		}
		db.endTransaction();
	}

	public String queryContent(String bookId, String chapterId) {
		String content = null;
		if (db == null || !db.isOpen())
			return content;
		Cursor c = db.query(TABLE_NAME, columns(), KEY_CHAPTER_ID + "=?",
				new String[] { chapterId }, null, null, null);
		// Only the first matching row is read. A null or empty content is treated like no row,
		// which triggers the fallback below.
		if (c != null && c.moveToFirst()) {
			int idxContent = c.getColumnIndex(KEY_CONTENT);
			content = c.getString(idxContent);
		}
		if (c != null) {
			c.close();
		}

		// 按章节ID查不到内容时，再按书籍ID查询
		if (TextUtils.isEmpty(content)) {
			c = db.query(TABLE_NAME, columns(), KEY_CHAPTER_ID + "=?",
					new String[] { bookId }, null, null, null);
			if (c != null && c.moveToFirst()) {
				int idxContent = c.getColumnIndex(KEY_CONTENT);
				content = c.getString(idxContent);
			}
			if (c != null) {
				c.close();
			}
		}
		return content;
	}

	/**
	 * Reads SQLite's length() of the content instead of the text itself. No row, a zero length, or
	 * a null content all report empty; a null content gives a null length, so parseInt throws and
	 * the exception is logged.
	 */
	public boolean isContentEmpty(String bookId, String chapterId) {
		boolean isEmpty = true;
		if (db == null || !db.isOpen())
			return isEmpty;
		try {
			String[] columns = new String[] { KEY_CHAPTER_ID,
					"length(" + KEY_CONTENT + ")" };
			Cursor c = db.query(TABLE_NAME, columns, KEY_CHAPTER_ID + "=?",
					new String[] { chapterId }, null, null, null);
			if (c != null && c.moveToFirst()) {
				int idxContent = c.getColumnIndex("length(" + KEY_CONTENT + ")");
				String length = c.getString(idxContent);
				try {
					if (Integer.parseInt(length) > 0) {
						isEmpty = false;
					}
				} catch (Exception e) {
					LogUtil.x(e);
				}
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			LogUtil.x(e);
		}
		return isEmpty;
	}

	/**
	 * Returns one state per row. Rows whose content is null are skipped, because their null length
	 * fails parseInt and is only logged.
	 */
	public List<ChapterState> queryContentState() {
		List<ChapterState> stateList = new ArrayList<ChapterState>();
		if (db == null || !db.isOpen())
			return stateList;
		try {
			String querySql = "SELECT " + KEY_CHAPTER_ID + ", " + "length("
					+ KEY_CONTENT + ")" + " from " + TABLE_NAME + ";";
			Cursor c = db.rawQuery(querySql, null);
			if (c != null && c.moveToFirst()) {
				do {
					int idxChapterId = c.getColumnIndex(KEY_CHAPTER_ID);
					String chapterId = c.getString(idxChapterId);
					int idxContent = c.getColumnIndex("length(" + KEY_CONTENT
							+ ")");
					String length = c.getString(idxContent);
					try {
						int contentLength = Integer.parseInt(length);
						stateList
								.add(new ChapterState(chapterId, contentLength));
					} catch (Exception e) {
						LogUtil.x(e);
					}
				} while (c.moveToNext());
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			LogUtil.x(e);
		}
		return stateList;
	}

	/**
	 * Tests existence by chapter id alone and returns true if at least one row matches.
	 */
	public boolean exist(String bookId, String chapterId) {
		boolean exist = false;
		if (db == null || !db.isOpen())
			return false;
		Cursor c = db.query(TABLE_NAME, new String[] { KEY_CHAPTER_ID },
				KEY_CHAPTER_ID + "=?", new String[] { chapterId }, null, null,
				null);
		if (c != null && c.moveToFirst()) {
			exist = true;
		}
		if (c != null) {
			c.close();
		}
		return exist;
	}

	public void delete(String bookId, String chapterId) {
		if (db == null || !db.isOpen())
			return;

		// Removes rows whose chapter_id equals either the chapter id or the book id, so content
		// that queryContent's fallback finds under the book id is removed too.
		db.delete(TABLE_NAME, KEY_CHAPTER_ID + "=? OR " + KEY_CHAPTER_ID + "=?",
				new String[] { chapterId, bookId });
	}

	/**
	 * Deletes by chapter id inside one transaction. If any deletion throws, the exception is
	 * logged, the transaction is never marked successful, and endTransaction rolls every deletion
	 * back. The loop runs bookIds.size() times, so chapterIds needs at least that many entries.
	 */
	public void deleteList(List<String> bookIds, List<String> chapterIds) {
		if (db == null || !db.isOpen())
			return;
		db.beginTransaction();
		try {
			for (int i = 0; i < bookIds.size(); i++) {
				db.delete(TABLE_NAME, KEY_CHAPTER_ID + "=?",
						new String[] { chapterIds.get(i) });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.x(e);
		}
		db.endTransaction();
	}

	public void deleteAll() {
		if (db == null || !db.isOpen())
			return;

		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Releases the shared helper once and nulls db, so a second close() returns early instead of
	 * lowering the use count again.
	 */
	public void close() {
		if (db == null)
			return;

		dbHelper.release();
		db = null;
	}

}
