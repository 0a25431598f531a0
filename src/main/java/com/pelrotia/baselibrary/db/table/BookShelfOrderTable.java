/*
 * Records whether each book, identified by book id and server tag, is pinned to the top of the
 * shelf. setOnTop checks existBook and then either inserts a row or updates only the flag, so each
 * pair ends up with one row when set through it. isOnTop returns false when the id is empty or no
 * row matches. queryOrderList returns the flag for every stored book. The flag is stored as 1 or 0
 * and read back as nonzero meaning true.
 */
package com.pelrotia.baselibrary.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.pelrotia.baselibrary.db.DBTable;
import com.pelrotia.baselibrary.db.entity.BookShelfOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架排序表，记录书本是否置顶。
 */
public class BookShelfOrderTable extends DBTable {

    public static final String TABLE_NAME = "book_shelf_order";
    public static final String KEY_BOOK_ID = "bookid";
    public static final String KEY_IS_ON_TOP = "is_on_top";
    public static final String KEY_SERVER_TAG = "server_tag";//服务器标识


    /**
     * No unique constraint is declared on book id and server tag. setOnTop's existBook check is
     * what keeps a single row per pair.
     */
    public static final String TABLE_SCHEME = "CREATE TABLE " + TABLE_NAME + " ("
            + BaseColumns._ID + " integer primary key autoincrement, "
            + KEY_BOOK_ID + " text, " + KEY_SERVER_TAG + " text, " + KEY_IS_ON_TOP + " integer);";

    private static String[] columns() {
        return new String[]{KEY_BOOK_ID, KEY_IS_ON_TOP, KEY_SERVER_TAG};
    }

    public static BookShelfOrderTable fromContext(Context context) {
        return new BookShelfOrderTable(context);
    }

    private BookShelfOrderTable(Context context) {
        super(context);
    }

    /**
     * 设置书本置顶
     */
    public void setOnTop(String bookId, String servertag, boolean isOnTop) {
        // An empty or null book id is ignored, so no row is ever written without an id.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        ContentValues cv = new ContentValues();
        // Query-then-write: an existing pair has only its flag changed, while a new pair gets all
        // three columns.
        if (!existBook(bookId, servertag)) {
            cv.put(KEY_BOOK_ID, bookId);
            cv.put(KEY_SERVER_TAG, servertag);
            cv.put(KEY_IS_ON_TOP, isOnTop ? 1 : 0);
            db.insert(TABLE_NAME, null, cv);
        } else {
            cv.put(KEY_IS_ON_TOP, isOnTop ? 1 : 0);
            db.update(TABLE_NAME, cv, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, servertag});
        }
    }

    /**
     * 书本是否置顶
     */
    public boolean isOnTop(String bookId, String servertag) {
        // Returning false early keeps an empty id from being bound into the query.
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        boolean isOnTop = false;
        Cursor c = db.query(TABLE_NAME, columns(), KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, servertag}, null, null, null);
        if (c != null && c.moveToFirst()) {
            // Only the first matching row is read; a missing row leaves the result false.
            isOnTop = c.getInt(c.getColumnIndex(KEY_IS_ON_TOP)) != 0;
        }
        if (c != null) {
            c.close();
        }
        return isOnTop;
    }

    /**
     * 获取所有书本的置顶信息
     */
    public List<BookShelfOrder> queryOrderList() {
        List<BookShelfOrder> books = new ArrayList<BookShelfOrder>();
        Cursor c = db.query(TABLE_NAME, columns(), null, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                String bookid = c.getString(c.getColumnIndex(KEY_BOOK_ID));
                String server_tag = c.getString(c.getColumnIndex(KEY_SERVER_TAG));
                int isOnTop = c.getInt(c.getColumnIndex(KEY_IS_ON_TOP));
                BookShelfOrder bso = new BookShelfOrder();
                bso.setBookId(bookid);
                bso.setServertag(server_tag);
                // Any nonzero stored value counts as pinned, matching the 1/0 written by setOnTop.
                bso.setOnTop(isOnTop != 0);
                books.add(bso);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return books;
    }

    /***
     * 查询书本bookid是否已存在。
     */
    public boolean existBook(String bookid, String servertag) {
        boolean exist = false;
        Cursor c = db.query(TABLE_NAME, new String[]{KEY_BOOK_ID}, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?",
                new String[]{bookid, servertag}, null,
                null, null);
        if (c != null && c.moveToFirst()) {
            exist = true;
        }
        if (c != null) {
            c.close();
        }
        return exist;
    }

    /**
     * 删除 一条置顶信息。
     */
    public void deleteOrder(String bookId, String servertag) {
        // Removes the row for the pair, so isOnTop then returns false for that book.
        db.delete(TABLE_NAME, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, servertag});
    }

    /**
     * 删除所有置顶。
     */
    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
    }

}
