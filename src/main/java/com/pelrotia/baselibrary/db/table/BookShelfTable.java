/*
 * Stores books on the reading shelf in a SQLite table where a book is addressed by the pair of
 * book id and server tag, and converts rows to and from ShelfBookEntity. Inserts go through
 * existBook so that each pair is written once, full-book reads use columns() with cursorToBook,
 * and each update method changes a few columns of the matching row. The lastmodify timestamp is
 * set on insert and by the position, hasnew and touch updates, and queryBooks sorts by it, newest
 * first. Deleting books also clears the matching rows in the order, category relation and bookmark
 * tables.
 */
package com.pelrotia.baselibrary.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrotia.baselibrary.db.DBTable;
import com.pelrotia.baselibrary.db.entity.BookCatalog;
import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BookShelfTable extends DBTable {
    public final static String TABLE_NAME = "book_shelf";
    public final static String KEY_BOOK_ID = "bookid";
    public final static String KEY_TITLE = "title";
    public final static String KEY_AUTHOR = "author";
    public final static String KEY_DESCRIPTION = "description";
    public final static String KEY_IMAGE = "image";
    public final static String KEY_FINISHFLAG = "finishflag";
    public final static String KEY_CATEGORYNAME = "categoryname";
    public final static String KEY_STAR = "star";
    public final static String KEY_TOTALVIEWS = "totalviews";
    public final static String KEY_WORDTOTAL = "wordtotal";
    public final static String KEY_LASTUPDATE = "lastupdate";
    public final static String KEY_PATH = "path";
    public final static String KEY_LAST_CHAPTER_TITLE = "last_chapter_title";
    public final static String KEY_CHAPTER_COUNT_REMAIN = "chapter_count_remain";
    public final static String KEY_LASTPOSITION_CHAPTER_ID = "lastposition_chapter_id";
    public final static String KEY_LASTPOSITION_CHAPTER_TITLE = "lastposition_chapter_title";
    public final static String KEY_LASTPOSITION_BYTE_INDEX = "lastposition_byte_index";
    public final static String KEY_LASTPOSITION_CHAR_INDEX = "lastposition_char_index";
    public final static String KEY_ISNATIVE = "isnative";
    public final static String KEY_CATALOG_CONTENT = "catalog_content";
    public final static String KEY_LAST_MODIFY = "lastmodify";
    public final static String KEY_HASNEW = "hasnew";
    public final static String KEY_COMMENTS = "comments";
    public final static String KEY_CHAPTERS = "chapters";
    public final static String KEY_HIDE = "hide";
    public final static String KEY_SERVER_TAG = "server_tag";
    public final static String KEY_SIDCODE = "sidcode";

    /**
     * Projection for full-book reads. cursorToBook looks up each column by name, so any column it
     * reads must be listed here. The catalog JSON is left out, so queried books never carry it;
     * only queryCatalogContent reads it.
     */
    private static String[] columns() {
        return new String[]{
                KEY_BOOK_ID,
                KEY_TITLE,
                KEY_AUTHOR,
                KEY_DESCRIPTION,
                KEY_IMAGE,
                KEY_FINISHFLAG,
                KEY_CATEGORYNAME,
                KEY_STAR,
                KEY_TOTALVIEWS,
                KEY_WORDTOTAL,
                KEY_LASTUPDATE,
                KEY_HASNEW,
                KEY_PATH,
                KEY_LASTPOSITION_CHAPTER_ID,
                KEY_LASTPOSITION_BYTE_INDEX,
                KEY_LASTPOSITION_CHAR_INDEX,
                KEY_ISNATIVE,
                KEY_LAST_MODIFY,
                KEY_LASTPOSITION_CHAPTER_TITLE,
                KEY_LAST_CHAPTER_TITLE,
                KEY_CHAPTER_COUNT_REMAIN,
                KEY_SERVER_TAG,
                KEY_SIDCODE,
                KEY_COMMENTS,
                KEY_CHAPTERS,
                KEY_HIDE
        };
    }

    /**
     * The schema has no unique constraint on bookid and server_tag, so keeping one row per pair
     * relies on the existBook checks in the insert methods. hasnew has text affinity, so SQLite
     * stores the integer 1 written by bookToContentValues as the text "1" that queryHasnew and
     * cursorToBook compare against.
     */
    public final static String TABLE_SCHEME = "" +
            "CREATE TABLE " + TABLE_NAME + " ("
            + BaseColumns._ID + " integer primary key autoincrement, "
            + KEY_BOOK_ID + " text, "
            + KEY_TITLE + " text, "
            + KEY_AUTHOR + " text, "
            + KEY_DESCRIPTION + " text, "
            + KEY_IMAGE + " text, "
            + KEY_FINISHFLAG + " integer, "
            + KEY_CATEGORYNAME + " text, "
            + KEY_STAR + " integer, "
            + KEY_TOTALVIEWS + " integer, "
            + KEY_WORDTOTAL + " text, "
            + KEY_LASTUPDATE + " text, "
            + KEY_PATH + " text, "
            + KEY_CATALOG_CONTENT + " text, "
            + KEY_LASTPOSITION_CHAPTER_ID + " text, "
            + KEY_LASTPOSITION_BYTE_INDEX + " integer, "
            + KEY_LASTPOSITION_CHAR_INDEX + " integer, "
            + KEY_ISNATIVE + " integer, "
            + KEY_HASNEW + " text, "
            + KEY_LASTPOSITION_CHAPTER_TITLE + " text, "
            + KEY_LAST_CHAPTER_TITLE + " text, "
            + KEY_CHAPTER_COUNT_REMAIN + " text, "
            + KEY_SERVER_TAG + " text, "
            + KEY_SIDCODE + " text, "
            + KEY_HIDE + " integer, "
            + KEY_COMMENTS + " integer, "
            + KEY_CHAPTERS + " integer, "
            + KEY_LAST_MODIFY + " integer"
            + ");";

    /**
     * Returns a new instance on each call; the db and context fields used throughout are inherited
     * from DBTable.
     */
    public static BookShelfTable fromContext(Context context) {
        return new BookShelfTable(context);
    }

    private BookShelfTable(Context context) {
        super(context);
    }

    /**
     * insert a book item to BookShelfTable
     *
     * @param book
     */
    public void insertBook(ShelfBookEntity book) {
        // An existing pair is left untouched, so adding a book again does not overwrite its stored
        // reading position or any other column.
        if (existBook(book.getId(), book.getServertag())) {
            return;
        }
        ContentValues values = bookToContentValues(book);
        // bookToContentValues does not set lastmodify, so the insert stamps it here, which puts
        // the new book first in queryBooks.
        values.put(KEY_LAST_MODIFY, System.currentTimeMillis());
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * insert book list
     *
     * @param books
     */
    public void insertBookList(List<ShelfBookEntity> books) {
        if (books == null) {
            return;
        }

        // All inserts share one transaction. If any step throws, the exception is swallowed,
        // setTransactionSuccessful is skipped and endTransaction rolls back every insert from this
        // call.
        db.beginTransaction();
        try {
            for (int i = 0; i < books.size(); i++) {
                ShelfBookEntity book = books.get(i);
                ContentValues values = bookToContentValues(book);
                values.put(KEY_LAST_MODIFY, System.currentTimeMillis());
                // Books already on the shelf are skipped. A pair repeated within the list is also
                // inserted only once, because existBook sees the earlier insert inside the same
                // transaction.
                if (existBook(book.getId(), book.getServertag())) {
                    continue;
                }
                db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        }
        db.endTransaction();
    }

    public ShelfBookEntity queryBook(String bookId, String serverTag) {
        // An empty or null id returns null without touching the database.
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }

        Cursor cursor = db.query(TABLE_NAME, columns(), KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag}, null, null, null);
        ShelfBookEntity book = null;
        // If several rows match, only the first one is read.
        if (cursor != null && cursor.moveToFirst()) {
            book = cursorToBook(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return book;
    }

    /**
     * query all books
     *
     * @return
     */
    public List<ShelfBookEntity> queryBooks() {
        List<ShelfBookEntity> lstBooks = new ArrayList<ShelfBookEntity>();
        // Sorted by lastmodify, newest first, so recently inserted, read or flagged books lead the
        // list. An empty table gives an empty list, never null.
        Cursor cursor = db.query(TABLE_NAME, columns(), null, null, null, null, KEY_LAST_MODIFY + " DESC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ShelfBookEntity book = cursorToBook(cursor);
                lstBooks.add(book);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return lstBooks;
    }

    /**
     * Saving a reading position also bumps lastmodify, which moves the book to the top of
     * queryBooks. If no row matches the pair, nothing changes.
     */
    public void updateLastPosition(String bookId, String serverTag, String chapterId, String chapterTitle, int byteIndex, int charIndex) {
        ContentValues values = new ContentValues();
        values.put(KEY_LASTPOSITION_CHAPTER_ID, chapterId);
        values.put(KEY_LASTPOSITION_CHAPTER_TITLE, chapterTitle);
        values.put(KEY_LASTPOSITION_BYTE_INDEX, byteIndex);
        values.put(KEY_LASTPOSITION_CHAR_INDEX, charIndex);
        values.put(KEY_LAST_MODIFY, System.currentTimeMillis());
        db.update(TABLE_NAME, values, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag});
    }

    /**
     * Touches only the timestamp, which moves the book to the front of queryBooks.
     */
    public void updateLastModify(String bookId, String serverTag) {
        ContentValues values = new ContentValues();
        values.put(KEY_LAST_MODIFY, System.currentTimeMillis());
        db.update(TABLE_NAME, values, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag});
    }

    public void updateLastModify(List<String> listBookId, List<String> listServerTag) {
        // Ids and tags are paired by index, so null or unequal-length lists do nothing.
        if (listBookId == null || listServerTag == null || listBookId.size() != listServerTag.size()) {
            return;
        }

        // As in insertBookList, any exception rolls back every update made by this call.
        db.beginTransaction();
        try {
            // Iterates from last to first, so earlier entries get a later or equal timestamp. For
            // ids [a, b, c], c is stamped first and a last, so in the descending order of
            // queryBooks a sorts no later than b or c.
            for (int i = listBookId.size() - 1; i >= 0; i--) {
                String bookId = listBookId.get(i);
                String serverTag = listServerTag.get(i);
                ContentValues values = new ContentValues();
                values.put(KEY_LAST_MODIFY, System.currentTimeMillis());
                db.update(TABLE_NAME, values, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        }
        db.endTransaction();
    }

    /**
     * Stores, as text, how many chapters follow the chapter identified by chapterId.
     */
    public void updateChapterCountRemainByCatalog(String bookId, String serverTag, String chapterId, BookCatalog catalog) {
        // Stays empty when there is no catalog or chapter list, which clears the stored count.
        String countRemain = "";
        if (catalog != null && catalog.getChapterList() != null) {
            List<BookChapterEntity> chapters = catalog.getChapterList();
            // This is the default when chapterId is empty or not found: every chapter counts as
            // remaining.
            countRemain = Integer.toString(chapters.size());
            if (!TextUtils.isEmpty(chapterId)) {
                for (int i = 0; i < chapters.size(); i++) {
                    BookChapterEntity chapter = chapters.get(i);
                    // Ids are compared as strings, so the chapter's id is turned into text first.
                    if (chapterId.equals(chapter.getId() + "")) {
                        // The chapters after index i remain. With 10 chapters and a match at index
                        // 3, the count is 10 - 3 - 1 = 6; a match on the last chapter gives 0.
                        countRemain = Integer.toString(chapters.size() - i - 1);
                        break;
                    }
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put(KEY_CHAPTER_COUNT_REMAIN, countRemain);
        db.update(TABLE_NAME, values, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag});
    }

    /**
     * Derives the remaining count from the catalog JSON saved by updateCatalogContent, so that
     * method must have run for the result to be non-empty.
     */
    public void updateChapterCountRemainAuto(String bookId, String serverTag, String chapterId) {
        BookCatalog bookCatalog = null;
        String catalogContent = queryCatalogContent(bookId, serverTag);
        if (!TextUtils.isEmpty(catalogContent)) {
            // Unparsable JSON is swallowed and leaves bookCatalog null, which stores an empty
            // count.
            try {
                Gson gson = new Gson();
                bookCatalog = gson.fromJson(catalogContent, BookCatalog.class);
            } catch (Exception e) {
            }
        }
        updateChapterCountRemainByCatalog(bookId, serverTag, chapterId, bookCatalog);
    }

    /**
     * Replaces the stored catalog JSON together with the last chapter title and the chapter total.
     * updateChapterCountRemainAuto later parses this JSON as a BookCatalog.
     */
    public void updateCatalogContent(String bookId, String serverTag, String catalog, String lastChapterName, int chapters) {
        ContentValues values = new ContentValues();
        values.put(KEY_CATALOG_CONTENT, catalog);
        values.put(KEY_LAST_CHAPTER_TITLE, lastChapterName);
        values.put(KEY_CHAPTERS, chapters);
        db.update(TABLE_NAME, values, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag});
    }

    /**
     * Returns null when no row matches, when the column is null, or when the query throws; errors
     * are logged through LogUtils.
     */
    public String queryCatalogContent(String bookId, String serverTag) {
        String catalog = null;
        try {
            Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_CATALOG_CONTENT}, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                catalog = cursor.getString(cursor.getColumnIndex(KEY_CATALOG_CONTENT));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.x(e);
        }
        return catalog;
    }

    public void updateLastUpdate(String bookId, String serverTag, String lastupdate) {
        ContentValues values = new ContentValues();
        values.put(KEY_LASTUPDATE, lastupdate);
        db.update(TABLE_NAME, values, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag});
    }

    public void updateHasnew(String bookId, String serverTag, boolean hasnew) {
        ContentValues values = new ContentValues();
        values.put(KEY_HASNEW, hasnew ? "1" : "0");
        // Only setting the flag to true bumps lastmodify. A book with new content therefore rises
        // to the top of queryBooks, while clearing the flag keeps the book where it is.
        if (hasnew) {
            values.put(KEY_LAST_MODIFY, System.currentTimeMillis());
        }
        db.update(TABLE_NAME, values, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag});
    }

    public boolean queryHasnew(String bookId, String serverTag) {
        boolean ret = false;
        Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_HASNEW}, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String hasnew = cursor.getString(cursor.getColumnIndex(KEY_HASNEW));
            // Any value other than "1", and also a missing row, reads as false.
            ret = "1".equals(hasnew);
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;
    }

    /**
     * key must be a column name of this table. The value is written as given and any exception is
     * swallowed, so an unknown key silently changes nothing.
     */
    public void updateTextValueByKey(String bookId, String serverTag, String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(key, value);
            db.update(TABLE_NAME, values, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag});
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when no row matches, when the stored value is null, or when the query fails,
     * for example because key is not a column.
     */
    public String queryTextValueByKey(String bookId, String serverTag, String key) {
        String value = null;
        try {
            Cursor cursor = db.query(TABLE_NAME, new String[]{key}, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex(key));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return value;
    }

    public void updateHideState(String bookId, String serverTag, int hideState) {
        ContentValues values = new ContentValues();
        values.put(KEY_HIDE, hideState);
        db.update(TABLE_NAME, values, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag});
    }

    /**
     * Both insert methods call this to keep one row per pair. Matching uses SQL equality, so a row
     * whose server_tag is null never matches.
     */
    public boolean existBook(String bookId, String serverTag) {
        boolean ret = false;
        Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_BOOK_ID}, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            ret = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;
    }

    /**
     * delete one book
     * @param bookId
     * @param serverTag
     */
    public void deleteBook(String bookId, String serverTag) {
        // delete data in database
        db.delete(TABLE_NAME, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, serverTag});
        // After the book row is gone, rows for the same pair are removed from the order, category
        // relation and bookmark tables, each through its own table object.
        BookShelfOrderTable.fromContext(context).deleteOrder(bookId, serverTag);
        BookCategoryRelationTable.fromContext(context).deleteRelation(bookId, serverTag);
        BookmarkTable.fromContext(context).deleteBookmarkByBookId(bookId, serverTag);
    }

    /**
     * Empties this table and all three companion tables, which is what deleteBook does for a
     * single pair.
     */
    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
        BookShelfOrderTable.fromContext(context).deleteAll();
        BookCategoryRelationTable.fromContext(context).deleteAll();
        BookmarkTable.fromContext(context).deleteAll();
    }

    /**
     * Reads the cursor's current row. The query must project every column named here, as columns()
     * does.
     */
    private ShelfBookEntity cursorToBook(Cursor cursor) {
        String bookId = cursor.getString(cursor.getColumnIndex(KEY_BOOK_ID));
        String title = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
        String author = cursor.getString(cursor.getColumnIndex(KEY_AUTHOR));
        String description = cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION));
        String image = cursor.getString(cursor.getColumnIndex(KEY_IMAGE));
        int finishflag = cursor.getInt(cursor.getColumnIndex(KEY_FINISHFLAG));
        String categoryname = cursor.getString(cursor.getColumnIndex(KEY_CATEGORYNAME));
        int star = cursor.getInt(cursor.getColumnIndex(KEY_STAR));
        int totalviews = cursor.getInt(cursor.getColumnIndex(KEY_TOTALVIEWS));
        String wordtotal = cursor.getString(cursor.getColumnIndex(KEY_WORDTOTAL));
        String lastupdate = cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATE));
        String hasnew = cursor.getString(cursor.getColumnIndex(KEY_HASNEW));
        String path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
        String last_chapter_title = cursor.getString(cursor.getColumnIndex(KEY_LAST_CHAPTER_TITLE));
        String chapter_count_remain = cursor.getString(cursor.getColumnIndex(KEY_CHAPTER_COUNT_REMAIN));
        String lastposition_chapterid = cursor.getString(cursor.getColumnIndex(KEY_LASTPOSITION_CHAPTER_ID));
        int lastposition_byteindex = cursor.getInt(cursor.getColumnIndex(KEY_LASTPOSITION_BYTE_INDEX));
        int lastposition_charindex = cursor.getInt(cursor.getColumnIndex(KEY_LASTPOSITION_CHAR_INDEX));
        int isnative = cursor.getInt(cursor.getColumnIndex(KEY_ISNATIVE));
        long lastmodify = cursor.getLong(cursor.getColumnIndex(KEY_LAST_MODIFY));
        String serverTag = cursor.getString(cursor.getColumnIndex(KEY_SERVER_TAG));
        String sidCode = cursor.getString(cursor.getColumnIndex(KEY_SIDCODE));
        int hide = cursor.getInt(cursor.getColumnIndex(KEY_HIDE));
        int comments = cursor.getInt(cursor.getColumnIndex(KEY_COMMENTS));
        int chapters = cursor.getInt(cursor.getColumnIndex(KEY_CHAPTERS));

        ShelfBookEntity book = new ShelfBookEntity();
        book.setId(bookId);
        book.setName(title);
        book.setAuthor(author);
        book.setIntro(description);
        book.setCoverUrl(image);
        // Any nonzero flag reads as finished.
        book.setFull(finishflag == 0 ? false : true);
        book.setCategory(categoryname);
        book.setGrades(star);
        book.setReads(totalviews);
        // wordtotal is stored as text. Empty or null reads as 0; otherwise it is parsed as an int,
        // matching the getWords() + "" written on save.
        book.setWords(TextUtils.isEmpty(wordtotal) ? 0 : Integer.valueOf(wordtotal));
        book.setLastUpdateTime(lastupdate);
        book.setHasnew("1".equals(hasnew));
        book.setPath(path);
        book.setLastChapterName(last_chapter_title);
        book.setChapterCountRemain(chapter_count_remain);
        // A native book's position is saved with a null lastposition_chapter_id, read as 0.
        // bookToContentValues writes it from getLastChapterId() + "".
        book.setLastChapterId(TextUtils.isEmpty(lastposition_chapterid) ? 0 : Long.valueOf(lastposition_chapterid));
        book.setLastpositionByteIndex(lastposition_byteindex);
        book.setLastpositionCharIndex(lastposition_charindex);
        book.setIsnative(isnative);
        book.setLastmodify(lastmodify);
        book.setComments(comments);
        book.setChapters(chapters);
        book.setServertag(serverTag);
        book.setSidCode(sidCode);
        book.setHide(hide);
        return book;
    }

    /**
     * Maps every stored book field except lastmodify and catalog_content. Callers add lastmodify
     * themselves, and only updateCatalogContent writes the catalog.
     */
    private ContentValues bookToContentValues(ShelfBookEntity book) {
        ContentValues values = new ContentValues();
        values.put(KEY_BOOK_ID, book.getId());
        values.put(KEY_TITLE, book.getName());
        values.put(KEY_AUTHOR, book.getAuthor());
        values.put(KEY_DESCRIPTION, book.getIntro());
        values.put(KEY_IMAGE, book.getCoverUrl());
        values.put(KEY_FINISHFLAG, book.isFull() ? 1 : 0);
        values.put(KEY_CATEGORYNAME, book.getCategory());
        values.put(KEY_STAR, book.getGrades());
        values.put(KEY_TOTALVIEWS, book.getReads());
        values.put(KEY_WORDTOTAL, book.getWords() + "");
        values.put(KEY_LASTUPDATE, book.getLastUpdateTime());
        values.put(KEY_HASNEW, book.getHasnew() ? 1 : 0);
        values.put(KEY_PATH, book.getPath());
        values.put(KEY_LAST_CHAPTER_TITLE, book.getLastChapterName());
        values.put(KEY_CHAPTER_COUNT_REMAIN, book.getChapterCountRemain());
        values.put(KEY_LASTPOSITION_CHAPTER_ID, book.getLastChapterId() + "");
        values.put(KEY_LASTPOSITION_CHAPTER_TITLE, book.getLastChapterName());
        values.put(KEY_LASTPOSITION_BYTE_INDEX, book.getLastpositionByteIndex());
        values.put(KEY_LASTPOSITION_CHAR_INDEX, book.getLastpositionCharIndex());
        values.put(KEY_ISNATIVE, book.getIsnative() ? 1 : 0);
        values.put(KEY_SERVER_TAG, book.getServertag());
        values.put(KEY_SIDCODE, book.getSidCode());
        values.put(KEY_HIDE, book.getHide());
        values.put(KEY_COMMENTS, book.getComments());
        values.put(KEY_CHAPTERS, book.getChapters());
        return values;
    }

}
