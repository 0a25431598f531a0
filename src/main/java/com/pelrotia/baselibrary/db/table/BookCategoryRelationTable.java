/*
 * Stores which category each book belongs to, with a book identified by its book id plus server
 * tag. insertRelation first deletes any row for that pair and then inserts one, so a book moved to
 * another category keeps a single row. The three query methods each walk a cursor into
 * BookCategoryRelation objects and close it before returning. All reads and writes go through the
 * db handle inherited from DBTable, and instances are only obtained through fromContext.
 */
package com.pelrotia.baselibrary.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelrotia.baselibrary.db.DBTable;
import com.pelrotia.baselibrary.db.entity.BookCategoryRelation;

import java.util.ArrayList;
import java.util.List;

/**
 * 书本和分类的关系表。
 */
public class BookCategoryRelationTable extends DBTable {
    public static final String TABLE_NAME = "book_category_relation";
    public static final String KEY_CATE_ID = "cate_id";
    public static final String KEY_BOOK_ID = "book_id";
    public static final String KEY_SERVER_TAG = "server_tag";//服务器标识


    /**
     * The schema has no primary key or unique constraint, so a second row for the same book id and
     * server tag can only be avoided by going through insertRelation.
     */
    public static final String TABLE_SCHEME = "CREATE TABLE " + TABLE_NAME
            + " (" + KEY_CATE_ID + " integer, " + KEY_BOOK_ID + " text, "
            + KEY_SERVER_TAG + " text);";

    /**
     * Values are later read by column name through getColumnIndex, so the order of this projection
     * does not matter.
     */
    private static String[] columns() {
        return new String[]{KEY_CATE_ID, KEY_BOOK_ID, KEY_SERVER_TAG};
    }


    public static BookCategoryRelationTable fromContext(Context context) {
        return new BookCategoryRelationTable(context);
    }

    private BookCategoryRelationTable(Context context) {
        super(context);
    }

    /**
     * 插入分类与书本关系数据。
     */
    public void insertRelation(String bookId, String servertag, int categoryId) {
        // Deleting first means a repeated call replaces the category instead of adding one. For
        // example, "b1"/"s" in category 3 followed by insertRelation("b1", "s", 5) leaves one row
        // with cate_id 5.
        deleteRelation(bookId, servertag);
        ContentValues cv = new ContentValues();
        cv.put(KEY_CATE_ID, categoryId);
        cv.put(KEY_BOOK_ID, bookId);
        cv.put(KEY_SERVER_TAG, servertag);
        db.insert(TABLE_NAME, null, cv);
    }

    /**
     * 查询指定分类下面的书本关系。
     *
     * @param categoryId 分类ID
     */
    public List<BookCategoryRelation> queryRelationsByCateId(int categoryId) {
        List<BookCategoryRelation> relations = new ArrayList<BookCategoryRelation>();
        // Selection arguments must be strings, so the integer category id is converted before it
        // is bound to the placeholder.
        Cursor c = db.query(TABLE_NAME, columns(), KEY_CATE_ID + "=?",
                new String[]{Integer.toString(categoryId)}, null, null, null);
        // When there are no matches the loop is skipped and an empty list is returned, never null.
        if (c != null && c.moveToFirst()) {
            do {
                int cate_id = c.getInt(c
                        .getColumnIndex(BookCategoryRelationTable.KEY_CATE_ID));
                String book_id = c
                        .getString(c.getColumnIndex(BookCategoryRelationTable.KEY_BOOK_ID));
                String server_tag = c.getString(c
                        .getColumnIndex(BookCategoryRelationTable.KEY_SERVER_TAG));

                BookCategoryRelation bcr = new BookCategoryRelation();
                bcr.setCateId(cate_id);
                bcr.setBookId(book_id);
                bcr.setServertag(server_tag);
                relations.add(bcr);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return relations;
    }

    /**
     * 查询书所属的分类
     *
     * @param bookId 图书id
     */
    public BookCategoryRelation queryRelationsByBookId(String bookId, String servertag) {
        // Stays null when no row matches, and callers get null back in that case.
        BookCategoryRelation relation = null;
        String selection;
        String[] selectionArgs;
        selection = KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?";
        selectionArgs = new String[]{bookId, servertag};

        Cursor c = db.query(TABLE_NAME, columns(), selection, selectionArgs,
                null, null, null);
        // Only the first matching row is read. The book id and server tag on the result are copied
        // from the arguments rather than read from the cursor.
        if (c != null && c.moveToFirst()) {
            int cate_id = c.getInt(c
                    .getColumnIndex(BookCategoryRelationTable.KEY_CATE_ID));
            relation = new BookCategoryRelation();
            relation.setCateId(cate_id);
            relation.setBookId(bookId);
            relation.setServertag(servertag);
        }
        if (c != null) {
            c.close();
        }
        return relation;
    }


    /**
     * 查询所有分类下面的书本关系。
     */
    public List<BookCategoryRelation> queryRelations() {
        List<BookCategoryRelation> relations = new ArrayList<BookCategoryRelation>();
        Cursor c = db.query(TABLE_NAME, columns(), null, null, null, null,
                null);
        if (c != null && c.moveToFirst()) {
            do {
                int cate_id = c.getInt(c
                        .getColumnIndex(BookCategoryRelationTable.KEY_CATE_ID));
                String book_id = c
                        .getString(c.getColumnIndex(BookCategoryRelationTable.KEY_BOOK_ID));
                String server_tag = c.getString(c
                        .getColumnIndex(BookCategoryRelationTable.KEY_SERVER_TAG));

                BookCategoryRelation bcr = new BookCategoryRelation();
                bcr.setCateId(cate_id);
                bcr.setBookId(book_id);
                bcr.setServertag(server_tag);
                relations.add(bcr);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return relations;
    }

    /**
     * 删除一条分类与书本的关系数据。
     */
    public void deleteRelation(String bookId, String servertag) {
        // Removes every row for the pair. Nothing happens if no row exists.
        db.delete(TABLE_NAME, KEY_BOOK_ID + "=? AND " + KEY_SERVER_TAG + "=?", new String[]{bookId, servertag});
    }


    /**
     * 删除所有分类与书本的关系数据。
     */
    public void deleteAll() {
        // Passing a null where clause deletes every row in the table.
        db.delete(TABLE_NAME, null, null);
    }

}
