package com.pelrotia.publicwelfare.bookloader;

import android.content.Context;

import com.pelrotia.baselibrary.entity.BookChapterEntity;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;

import java.util.List;

/**
 * 书籍的内容加载器
 *
 */
public abstract class BookLoader {
    public Context context;
    public ShelfBookEntity book;

    /**
     * Subclasses read both fields directly. TheServerBookLoader takes the request id from
     * book.getId().
     */
    public BookLoader(Context context, ShelfBookEntity book) {
        super();

        this.context = context;
        this.book = book;
    }

    /**
     * 返回当前的书籍目录列表
     *
     * @return 若书籍目录列表不存在，如未联网，则返回{@code null}
     */
    public abstract List<BookChapterEntity> getDirList();

    /**
     * 获得某一章节的内容，可选添加条件{@code extra}
     *
     * @param chapterId 章节id
     * @param bookId    书籍id
     * @param extra     额外添加的条件
     * @return 若未联网等原因无法获取该章节的内容，则返回{@code null}
     * @see #isChapterContentNeedExtra()
     */
    public abstract String getChapterContent(String chapterId, String bookId, Object extra);

    /**
     * 请求当前书籍配置的数据
     *
     * @param clz 待请求的数据类型
     * @return 若读取数据失败，返回{@code null}
     */
    public abstract <T> T getDirResponse(Class<T> clz);

    /**
     * 获得某一章节的内容，是否需要添加额外条件
     *
     * @return {@code true}-需要，{@code false}-不需要
     * @see #getChapterContent(String, String, Object)
     */
    public boolean isChapterContentNeedExtra() {
        // This is the default. A loader whose getChapterContent relies on extra must override it
        // so that callers know to pass one.
        return false;
    }

}
