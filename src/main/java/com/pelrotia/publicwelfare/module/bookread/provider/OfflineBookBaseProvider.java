/*
 * Declares the shared base for offline-book providers: it holds the OfflineBook being read and
 * leaves chapter loading and refreshing to subclasses.
 */
package com.pelrotia.publicwelfare.module.bookread.provider;

import com.pelrotia.publicwelfare.module.bookread.book.OfflineBook;
import com.pelrotia.readlibrary.reader.book.BookProvider;
import com.pelrotia.readlibrary.reader.text.model.TextPosition;

public abstract class OfflineBookBaseProvider implements BookProvider {
    /**缓存书籍的 **/
    public OfflineBook offlineBook;

    /**
     * The book is kept as given; subclasses read and replace its chapter list through this public
     * field.
     */
    public OfflineBookBaseProvider(OfflineBook offlineBook) {
        this.offlineBook = offlineBook;
    }

    /**
     * 加载指定章节
     *
     * @param chapterId
     * @param pos       阅读的页 ，若为null 则从本章开始读
     */
    public abstract void loadChapter(String chapterId, TextPosition pos);

    /**
     * 刷新
     */
    public abstract void refreshChapter();
}
