/*
 * Gives subclasses a key-value store in a table they name. Each row holds meta_id, meta_key and
 * meta_value, and all rows that share a meta_id form one map. insert replaces a whole map and
 * query rebuilds it; the delete methods drop one map or the whole table.
 */
package com.pelrotia.baselibrary.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelrotia.baselibrary.db.DBTable;
import com.pelrotia.baselibrary.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class DBMetaTable extends DBTable {
    protected DBMetaTable(Context context) {
        super(context);
    }

    public void insert(String table, String metaId, HashMap<String, String> metaData) {
        // Existing rows for metaId are removed first, so keys absent from metaData are dropped and
        // the stored set matches the new map exactly. An empty map just clears it.
        db.delete(table, "meta_id=?", new String[]{metaId});
        Iterator<Map.Entry<String, String>> iterator = metaData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> metaItem = iterator.next();
            String key = metaItem.getKey();
            String value = metaItem.getValue();
            ContentValues values = new ContentValues();
            values.put("meta_id", metaId);
            values.put("meta_key", key);
            values.put("meta_value", value);
            db.insert(table, null, values);
        }
    }

    public HashMap<String, String> query(String table, String metaId) {
        HashMap<String, String> metaData = new HashMap<String, String>();
        try {
            Cursor cursor = db.query(table, new String[]{"meta_id", "meta_key", "meta_value"}, "meta_id=?", new String[]{metaId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // If a key appears in several rows, the last row read wins.
                    metaData.put(cursor.getString(cursor.getColumnIndex("meta_key")),
                            cursor.getString(cursor.getColumnIndex("meta_value")));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // Errors are logged and whatever was read so far is returned, so a failing query
            // yields an empty map.
            LogUtils.i("lih", "meta table query exception: " + e.getMessage());
        }
        return metaData;
    }

    public void delete(String table, String metaId) {
        db.delete(table, "meta_id=?", new String[]{metaId});
    }

    public void deleteAll(String table) {
        db.delete(table, null, null);
    }
}
