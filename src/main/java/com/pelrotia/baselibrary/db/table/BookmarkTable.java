/*
 * Keeps reading bookmarks in a SQLite table, any number per book, each tied to a book id and
 * server tag and identified by its own autoincrement _id. Bookmarks are inserted with a creation
 * timestamp and listed per book, oldest first. They can be removed singly by _id, per book, or all
 * at once, and deleting a shelf book calls the per-book delete. The two private converters map
 * rows to and from Bookmark objects.
 */
package com.pelrotia.baselibrary.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.pelrotia.baselibrary.db.DBTable;
import com.pelrotia.baselibrary.db.entity.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarkTable extends DBTable {
    public final static String TABLE_NAME = "bookmark";
    public final static String KEY_BOOK_ID = "bookid";
    public final static String KEY_SERVER_TAG = "server_tag";
    public final static String KEY_DIGEST = "digest";
    public final static String KEY_LASTPOSITION_CHAPTER_ID = "lastposition_chapter_id";
    public final static String KEY_LASTPOSITION_CHAPTER_TITLE = "lastposition_chapter_title";
    public final static String KEY_LASTPOSITION_BYTE_INDEX = "lastposition_byte_index";
    public final static String KEY_LASTPOSITION_CHAR_INDEX = "lastposition_char_index";
    public final static String KEY_ISNATIVE = "isnative";
    public final static String KEY_CREATE_TIME_MILLIS = "create_time_millis";

    /**
     * _ID is included because cursorToBookmark reads it and deleteBookmark needs it to remove a
     * single bookmark.
     */
    private static String[] columns() {
        return new String[]{
                BaseColumns._ID,
                KEY_BOOK_ID,
                KEY_SERVER_TAG,
                KEY_DIGEST,
                KEY_LASTPOSITION_CHAPTER_ID,
                KEY_LASTPOSITION_CHAPTER_TITLE,
                KEY_LASTPOSITION_BYTE_INDEX,
                KEY_LASTPOSITION_CHAR_INDEX,
                KEY_ISNATIVE,
                KEY_CREATE_TIME_MILLIS
        };
    }

    public final static String TABLE_SCHEME = "" +
            "CREATE TABLE " + TABLE_NAME + " ("
            + BaseColumns._ID + " integer primary key autoincrement, "
            + KEY_BOOK_ID + " text, "
            + KEY_SERVER_TAG + " text, "
            + KEY_DIGEST + " text, "
            + KEY_LASTPOSITION_CHAPTER_ID + " text, "
            + KEY_LASTPOSITION_CHAPTER_TITLE + " text, "
            + KEY_LASTPOSITION_BYTE_INDEX + " integer, "
            + KEY_LASTPOSITION_CHAR_INDEX + " integer, "
            + KEY_ISNATIVE + " integer, "
            + KEY_CREATE_TIME_MILLIS + " integer"
            + ");";

    public static BookmarkTable fromContext(Context context) {
        return new BookmarkTable(context);
    }

    private BookmarkTable(Context context) {
        super(context);
    }

    /**
     * There is no duplicate check, so each call adds a new row even for the same position. The
     * creation time is stamped here because bookmarkToContentValues leaves it out.
     */
    public void insertBookmark(Bookmark bookmark) {
        ContentValues values = bookmarkToContentValues(bookmark);
        values.put(KEY_CREATE_TIME_MILLIS, System.currentTimeMillis());
        db.insert(TABLE_NAME, null, values);
    }

    public List<Bookmark> queryBookmarkList(String bookId, String serverTag) {
        // An empty or null tag is queried as "server". Insert and the delete methods use the tag
        // exactly as given, so rows stored with an empty or null tag are not returned here.
        serverTag = TextUtils.isEmpty(serverTag) ? "server" : serverTag;
        List<Bookmark> bookmarkList = new ArrayList<Bookmark>();
        // Oldest bookmark first; if nothing matches, the list is empty.
        Cursor cursor = db.query(TABLE_NAME, columns(), KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag}, null, null, KEY_CREATE_TIME_MILLIS + " ASC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Bookmark bookmark = cursorToBookmark(cursor);
                bookmarkList.add(bookmark);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return bookmarkList;
    }

    /**
     * id is the _id read by cursorToBookmark; an unknown id deletes nothing.
     */
    public void deleteBookmark(int id) {
        db.delete(TABLE_NAME, BaseColumns._ID + "=?", new String[]{Integer.toString(id)});
    }

    /**
     * BookShelfTable.deleteBook calls this to drop every bookmark of a removed book.
     */
    public void deleteBookmarkByBookId(String bookId, String serverTag) {
        db.delete(TABLE_NAME, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag});
    }

    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * The cursor must project every column in columns(), including _ID.
     */
    private Bookmark cursorToBookmark(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        String bookId = cursor.getString(cursor.getColumnIndex(KEY_BOOK_ID));
        String serverTag = cursor.getString(cursor.getColumnIndex(KEY_SERVER_TAG));
        String digest = cursor.getString(cursor.getColumnIndex(KEY_DIGEST));
        String lastPositionChapterId = cursor.getString(cursor.getColumnIndex(KEY_LASTPOSITION_CHAPTER_ID));
        String lastPositionChapterTitle = cursor.getString(cursor.getColumnIndex(KEY_LASTPOSITION_CHAPTER_TITLE));
        int lastPositonByteIndex = cursor.getInt(cursor.getColumnIndex(KEY_LASTPOSITION_BYTE_INDEX));
        int lastPositonCharIndex = cursor.getInt(cursor.getColumnIndex(KEY_LASTPOSITION_CHAR_INDEX));
        int isNative = cursor.getInt(cursor.getColumnIndex(KEY_ISNATIVE));
        long createTimeMillis = cursor.getLong(cursor.getColumnIndex(KEY_CREATE_TIME_MILLIS));
        Bookmark bookmark = new Bookmark();
        bookmark.setId(id);
        bookmark.setBookid(bookId);
        bookmark.setServertag(serverTag);
        bookmark.setDigest(digest);
        bookmark.setLastpositionChapterId(lastPositionChapterId);
        bookmark.setLastpositionChapterTitle(lastPositionChapterTitle);
        bookmark.setLastpositionByteIndex(lastPositonByteIndex);
        bookmark.setLastpositionCharIndex(lastPositonCharIndex);
        bookmark.setIsnative(isNative);
        bookmark.setCreateTimeMillis(createTimeMillis);
        return bookmark;
    }

    private ContentValues bookmarkToContentValues(Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put(KEY_BOOK_ID, bookmark.getBookid());
        values.put(KEY_SERVER_TAG, bookmark.getServertag());
        values.put(KEY_DIGEST, bookmark.getDigest());
        values.put(KEY_LASTPOSITION_CHAPTER_ID, bookmark.getLastpositionChapterId());
        values.put(KEY_LASTPOSITION_CHAPTER_TITLE, bookmark.getLastpositionChapterTitle());
        values.put(KEY_LASTPOSITION_BYTE_INDEX, bookmark.getLastpositionByteIndex());
        values.put(KEY_LASTPOSITION_CHAR_INDEX, bookmark.getLastpositionCharIndex());
        // isnative is stored as 1 or 0 and read back as an int by cursorToBookmark.
        values.put(KEY_ISNATIVE, bookmark.getIsnative() ? 1 : 0);
        return values;
    }
}
