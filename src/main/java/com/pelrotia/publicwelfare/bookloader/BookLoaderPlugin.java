/*
 * Picks a BookLoader for a shelf book by its server tag. Only the tag "server" yields a
 * TheServerBookLoader, built with the context this plugin was created with; any other tag, or a
 * null book, yields null. getBookInfoByServerTag always returns null. The nested BookInfo is a
 * holder whose setters return the same instance, so calls can be chained.
 */
package com.pelrotia.publicwelfare.bookloader;

import android.content.Context;

import com.pelrotia.baselibrary.entity.ShelfBookEntity;

/**
 * {@link BookLoader}工厂（抽象工厂）
 *
 */
public class BookLoaderPlugin {
    Context context;

    public BookLoaderPlugin(Context context) {
        this.context = context;
    }

    /**
     * 通过某种标识（如serverTag）获取对应的{@link BookLoader}
     *
     * @param shelfBookEntity 一般为书籍的元信息
     * @return 若未获取到，则返回{@code null}
     */
    public BookLoader getBookLoader(ShelfBookEntity shelfBookEntity) {
        BookLoader ret = null;

        if (shelfBookEntity != null) {
            // Calling equals on the literal means a null server tag compares as false instead of
            // throwing.
            if ("server".equals(shelfBookEntity.getServertag())) {
                ret = new TheServerBookLoader(context, shelfBookEntity);
            }
        }

        return ret;
    }

    /**
     * 获取书籍载体信息
     *
     * @return 当前总是返回{@code null}
     */
    public BookInfo getBookInfoByServerTag( ) {
        BookInfo ret = null;

        return ret;
    }

    /**
     * 书籍的载体信息
     *
     */
    static class BookInfo {
        String sourceName;
        String syncType;

        public String getSourceName() {
            return sourceName;
        }

        public BookInfo setSourceName(String sourceName) {
            this.sourceName = sourceName;

            return this;
        }

        public String getSyncType() {
            return syncType;
        }

        public BookInfo setSyncType(String syncType) {
            this.syncType = syncType;

            return this;
        }
    }
}
