/*
 * Keeps category names with integer ids. User categories get ids from AUTOINCREMENT, while the
 * constructor seeds three built-in names with fixed negative ids. Both insert paths call
 * existCategory before inserting and then read the row back by name, so a name already present is
 * never inserted twice and yields null. The query methods map cursor rows into BookCategory
 * objects and close the cursor.
 */
package com.pelrotia.baselibrary.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelrotia.baselibrary.db.DBTable;
import com.pelrotia.baselibrary.db.entity.BookCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类表。
 */
public class BookCategoryTable extends DBTable {
    public static final String TABLE_NAME = "book_category";
    public static final String KEY_CATE_ID = "cate_id";
    public static final String KEY_NAME = "name";

    /**
     * The name column has no unique constraint, so uniqueness of names comes only from the
     * existCategory checks in the insert methods.
     */
    public static final String TABLE_SCHEME = "CREATE TABLE " + TABLE_NAME
            + " (" + KEY_CATE_ID + " integer primary key autoincrement, "
            + KEY_NAME + " text);";

    private static String[] columns() {
        return new String[]{KEY_CATE_ID, KEY_NAME};
    }


    public static BookCategoryTable fromContext(Context context) {
        return new BookCategoryTable(context);
    }

    /**
     * Each construction tries the three built-in inserts. The name check in insertCategoryBuiltIn
     * skips names already present, so building the table object again adds no duplicates.
     */
    private BookCategoryTable(Context context) {
        super(context);
        //刚开始默认添加了一个全部分类。
        insertCategoryBuiltIn(-10001, "全部分类");
        //未分类也默认添加
        insertCategoryBuiltIn(-10002, "未分类");
        insertCategoryBuiltIn(-10003, "养肥区");
    }

    /**
     * 插入一条分类数据。
     */
    public BookCategory insertCategory(String name) {
        BookCategory bc = null;
        // A null return means the name already existed. The existing row is not returned, so a
        // caller wanting it must call queryCategory.
        if (!existCategory(name)) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_NAME, name);
            db.insert(TABLE_NAME, null, cv);
            // The row is read back by name to pick up the id that AUTOINCREMENT assigned.
            bc = queryCategory(name);
        }
        return bc;
    }

    /**
     * 插入一条分类数据。
     */
    private BookCategory insertCategoryBuiltIn(int cate_id, String name) {
        BookCategory bc = null;
        if (!existCategory(name)) {
            ContentValues cv = new ContentValues();
            // An explicit id overrides AUTOINCREMENT, so the built-ins always get -10001, -10002
            // and -10003 whatever order rows were added in.
            cv.put(KEY_CATE_ID, cate_id);
            cv.put(KEY_NAME, name);
            db.insert(TABLE_NAME, null, cv);
            bc = queryCategory(name);
        }
        return bc;
    }

    /**
     * 查询名字为 name 的分类.
     */
    public BookCategory queryCategory(String name) {
        BookCategory category = null;
        // If several rows shared a name, only the first one returned is used.
        Cursor c = db.query(TABLE_NAME, columns(), KEY_NAME + "=?",
                new String[]{name}, null, null, null);
        if (c != null && c.moveToFirst()) {
            int cateId = c.getInt(c
                    .getColumnIndex(BookCategoryTable.KEY_CATE_ID));
            String cate_name = c.getString(c
                    .getColumnIndex(BookCategoryTable.KEY_NAME));
            category = new BookCategory();
            category.setCateId(cateId);
            category.setName(cate_name);
        }
        if (c != null) {
            c.close();
        }
        return category;
    }

    /**
     * 查询所有的分类表名
     */
    public List<BookCategory> queryCategoryList() {
        List<BookCategory> categories = new ArrayList<BookCategory>();
        // There is no ORDER BY, so the list follows whatever order SQLite returns the rows in.
        Cursor c = db.query(TABLE_NAME, columns(), null, null, null, null,
                null);
        if (c != null && c.moveToFirst()) {
            do {
                int cateId = c.getInt(c
                        .getColumnIndex(BookCategoryTable.KEY_CATE_ID));
                String name = c.getString(c
                        .getColumnIndex(BookCategoryTable.KEY_NAME));

                BookCategory bc = new BookCategory();
                bc.setCateId(cateId);
                bc.setName(name);
                categories.add(bc);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return categories;
    }

    /**
     * 查询名字为name的分类是否已存在.
     */
    public boolean existCategory(String name) {
        boolean exist = false;
        // Only the id column is projected, because the method needs to know only whether any row
        // exists.
        Cursor c = db.query(TABLE_NAME, new String[]{KEY_CATE_ID}, KEY_NAME
                + "=?", new String[]{name}, null, null, null);
        if (c != null && c.moveToFirst()) {
            exist = true;
        }
        if (c != null) {
            c.close();
        }
        return exist;
    }

    /**
     * 删除一条分类。
     */
    public void deleteCategory(String name) {
        // Only the category row is removed. Relation rows that use its id are not touched here.
        db.delete(TABLE_NAME, "name=?", new String[]{name});
    }

    /**
     * 删除所有的分类数据。
     */
    public void deleteAll() {
        // The built-in categories are deleted too. They come back the next time a
        // BookCategoryTable is constructed.
        db.delete(TABLE_NAME, null, null);
    }

}
