/*
 * Keeps a reading history of books, one row per book id and server tag, capped at MAX_SIZE rows.
 * insertBook stamps the row with the current time. An existing book is updated in place, which
 * moves it to the front of queryBooks' newest-first order. A new book is inserted and then
 * trimToSize is called. trimToSize reads the sorted list, drops the oldest entries beyond the cap,
 * empties the table and re-inserts the survivors with their original timestamps. cursorToBook and
 * bookToContentValues convert between ShopBookEntity and the columns in both directions.
 */
package com.pelrotia.baselibrary.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.pelrotia.baselibrary.db.DBTable;
import com.pelrotia.baselibrary.entity.ShopBookEntity;

import java.util.ArrayList;
import java.util.List;

/***
 * 书本历史表。保存本地免费阅读过的或者是从书架上阅读过的书。
 */
public class BookHistoryTable extends DBTable {
    public static final String TABLE_NAME = "book_history";
    public static final String KEY_BOOK_ID = "bookid";
    public static final String KEY_TITLE = "title";
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_FINISHFLAG = "finishflag";
    public static final String KEY_CATEGORYNAME = "categoryname";
    public static final String KEY_STAR = "star";
    public static final String KEY_TOTALVIEWS = "totalviews";
    public static final String KEY_WORDTOTAL = "wordtotal";
    public static final String KEY_LASTUPDATE = "lastupdate";
    public static final String KEY_SERVER_TAG = "server_tag";//服务器标识
    public static final String KEY_SIDCODE = "sidcode";//sidcode,跳转详情用
    public static final String KEY_COMMENTS = "comments";//评论数
    public static final String KEY_LAST_MODIFY = "lastmodify";
    /**
     * The limit trimToSize is called with after each new insert.
     */
    public static final int MAX_SIZE = 200;

    /**
     * The _ID column is generated on insert but is neither in columns() nor read back. Rows are
     * identified by book id and server tag instead.
     */
    public static final String TABLE_SCHEME = "CREATE TABLE " + TABLE_NAME + " ("
            + BaseColumns._ID + " integer primary key autoincrement, "
            + KEY_BOOK_ID + " text, " + KEY_TITLE + " text, " + KEY_AUTHOR
            + " text, " + KEY_DESCRIPTION + " text, " + KEY_IMAGE + " text, "
            + KEY_FINISHFLAG + " integer, "
            + KEY_CATEGORYNAME + " text, " + KEY_STAR
            + " integer, " + KEY_TOTALVIEWS + " integer, " + KEY_WORDTOTAL
            + " text, " + KEY_LASTUPDATE + " text, " + KEY_SERVER_TAG + " text, " + KEY_SIDCODE + " text, " + KEY_COMMENTS + " text, "
            + KEY_LAST_MODIFY + " integer);";

    private static String[] columns() {
        return new String[]{KEY_BOOK_ID, KEY_TITLE, KEY_AUTHOR,
                KEY_DESCRIPTION, KEY_IMAGE, KEY_FINISHFLAG, KEY_CATEGORYNAME,
                KEY_STAR, KEY_TOTALVIEWS, KEY_WORDTOTAL, KEY_LASTUPDATE, KEY_SERVER_TAG, KEY_SIDCODE, KEY_COMMENTS, KEY_LAST_MODIFY};
    }

    public static BookHistoryTable fromContext(Context context) {
        return new BookHistoryTable(context);
    }

    private BookHistoryTable(Context context) {
        super(context);
    }

    /**
     * 插入一条历史数据。
     */
    public void insertBook(ShopBookEntity book) {
        ContentValues cv = bookToContentValues(book);
        // The timestamp is set on both the insert and the update path, so reading a book again
        // moves it to the top of queryBooks.
        cv.put(KEY_LAST_MODIFY, System.currentTimeMillis());
        // existBook returns false for a null id, so a book with a null id always takes the insert
        // branch.
        if (!existBook(book.getId(), book.getServertag())) {
            db.insert(TABLE_NAME, null, cv);
            // Trimming only follows an insert, because an update does not change the row count.
            // With 200 rows, a new book makes 201 and trimming removes the one with the smallest
            // lastmodify.
            trimToSize(MAX_SIZE);
        } else {
            db.update(TABLE_NAME, cv,
                    KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{book.getId(), book.getServertag()});
        }
    }

    /**
     * 查询所有免费书籍的历史。
     */
    public List<ShopBookEntity> queryBooks() {
        List<ShopBookEntity> books = new ArrayList<ShopBookEntity>();
        // Sorting by lastmodify descending puts the most recently touched book first. trimToSize
        // depends on this order.
        Cursor c = db.query(TABLE_NAME, columns(), null, null, null, null,
                KEY_LAST_MODIFY + " DESC");
        if (c != null && c.moveToFirst()) {
            do {
                ShopBookEntity book = cursorToBook(c);
                books.add(book);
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
        // A null id returns false before any query is built, since a null value cannot be bound as
        // a selection argument.
        if (bookid == null) {
            return false;
        }
        boolean exist = false;
        Cursor c = db.query(TABLE_NAME, new String[]{KEY_BOOK_ID}, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?",
                new String[]{bookid, servertag}, null, null, null);
        if (c != null && c.moveToFirst()) {
            exist = true;
        }
        if (c != null) {
            c.close();
        }
        return exist;
    }


    /**
     * 如果记录的个数超过了maxSize，那么删除很早插入的数据。因为后插入的是展示在最前面的。
     */
    public void trimToSize(int maxSize) {
        // The list is newest first, so its tail holds the oldest entries.
        List<ShopBookEntity> books = queryBooks();//这里已经按照时间排好序的。
        if (books != null && books.size() > maxSize) {
            while (books.size() > maxSize) {
                // Removing from the end drops the oldest entries until exactly maxSize remain. For
                // example, 203 rows with maxSize 200 lose their last three.
                books.remove(books.size() - 1);
            }
            // The table is rebuilt from the kept list rather than deleting the dropped rows one by
            // one.
            deleteAll();
            db.beginTransaction();
            try {
                for (int i = 0; i < books.size(); i++) {
                    ShopBookEntity book = books.get(i);
                    ContentValues cv = bookToContentValues(book);
                    // bookToContentValues leaves out lastmodify, so the original value is put back
                    // here. This keeps the relative order instead of giving every survivor the
                    // same new time.
                    cv.put(BookHistoryTable.KEY_LAST_MODIFY,
                            book.getLastmodify());
                    db.insert(BookHistoryTable.TABLE_NAME, null, cv);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
            }
            // endTransaction commits the inserts only if setTransactionSuccessful was reached
            // inside the try block.
            db.endTransaction();
        }
    }


    /**
     * 删除bookid等于book_id的书本。
     */
    public void deleteBook(String book_id, String servertag) {
        db.delete(TABLE_NAME, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{book_id, servertag});
    }


    /**
     * 删除所有历史书籍。
     */
    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
    }


    private ShopBookEntity cursorToBook(Cursor c) {
        String bookid = c.getString(c.getColumnIndex(KEY_BOOK_ID));
        String title = c.getString(c.getColumnIndex(KEY_TITLE));
        String author = c.getString(c.getColumnIndex(KEY_AUTHOR));
        String description = c.getString(c.getColumnIndex(KEY_DESCRIPTION));
        String image = c.getString(c.getColumnIndex(KEY_IMAGE));
        int finishflag = c.getInt(c.getColumnIndex(KEY_FINISHFLAG));
        String categoryname = c.getString(c.getColumnIndex(KEY_CATEGORYNAME));
        int star = c.getInt(c.getColumnIndex(KEY_STAR));
        int totalviews = c.getInt(c.getColumnIndex(KEY_TOTALVIEWS));
        String wordtotal = c.getString(c.getColumnIndex(KEY_WORDTOTAL));
        String lastupdate = c.getString(c.getColumnIndex(KEY_LASTUPDATE));
        String servertag = c.getString(c.getColumnIndex(KEY_SERVER_TAG));
        String sidcode = c.getString(c.getColumnIndex(KEY_SIDCODE));
        long lastmodify = c.getLong(c.getColumnIndex(KEY_LAST_MODIFY));
        // comments is declared as a text column but is read as an int here.
        int comments = c.getInt(c.getColumnIndex(KEY_COMMENTS));


        ShopBookEntity book = new ShopBookEntity();
        book.setId(bookid);
        book.setName(title);
        book.setAuthor(author);
        book.setIntro(description);
        book.setCoverUrl(image);
        // Any nonzero finishflag maps to true, matching the 1/0 written by bookToContentValues.
        boolean full = false;
        if (finishflag != 0) {
            full = true;
        }
        book.setFull(full);
        book.setCategory(categoryname);
        book.setGrades(star);
        book.setReads(totalviews);
        // wordtotal is stored as text. Null or empty gives 0; otherwise it is parsed, so "12000"
        // becomes 12000.
        int wordCount = 0;
        if (!TextUtils.isEmpty(wordtotal)) {
            wordCount = Integer.valueOf(wordtotal);
        }
        book.setWords(wordCount);
        book.setLastUpdateTime(lastupdate);
        book.setServertag(servertag);
        book.setSidCode(sidcode);
        book.setLastmodify(lastmodify);
        book.setComments(comments);
        return book;
    }

    /**
     * lastmodify is not set here. Each caller adds it: insertBook uses the current time and
     * trimToSize uses the stored value.
     */
    private ContentValues bookToContentValues(ShopBookEntity book) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_BOOK_ID, book.getId());
        cv.put(KEY_TITLE, book.getName());
        cv.put(KEY_AUTHOR, book.getAuthor());
        cv.put(KEY_DESCRIPTION, book.getIntro());
        cv.put(KEY_IMAGE, book.getCoverUrl());
        int full = 0;
        if (book.isFull()) {
            full = 1;
        }
        cv.put(KEY_FINISHFLAG, full);
        cv.put(KEY_CATEGORYNAME, book.getCategory());
        cv.put(KEY_STAR, book.getGrades());
        cv.put(KEY_TOTALVIEWS, book.getReads());
        // The int word count is stored in a text column, which is why cursorToBook reads it with
        // getString and parses it.
        cv.put(KEY_WORDTOTAL, book.getWords());
        cv.put(KEY_LASTUPDATE, book.getLastUpdateTime());
        cv.put(KEY_SERVER_TAG, book.getServertag());
        cv.put(KEY_SIDCODE, book.getSidCode());
        cv.put(KEY_COMMENTS, book.getComments());
        return cv;
    }


}
