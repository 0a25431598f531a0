/*
 * Gson model that pairs a book id with its chapter list, mapped from the JSON keys bookid and
 * chapterlist.
 */
package com.pelrotia.baselibrary.db.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelrotia.baselibrary.entity.BookChapterEntity;

import java.util.List;

public class BookCatalog {
    @SerializedName("bookid")
    @Expose
    private String bookId;
    /**
     * Gson leaves this null when the JSON has no chapterlist key, so callers must check for null
     * before iterating.
     */
    @SerializedName("chapterlist")
    @Expose
    private List<BookChapterEntity> chapterList;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public List<BookChapterEntity> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<BookChapterEntity> chapterList) {
        this.chapterList = chapterList;
    }
}
