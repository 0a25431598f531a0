/*
 * Serializable chapter record with an id, a title, the owning book id, a sort value and a word
 * count; bookId has a getter only.
 */
package com.pelrotia.baselibrary.entity;

import java.io.Serializable;

/**
 * 章节，本地书籍的sort为章节在文件中的起始字节位置
 */
public class BookChapterEntity implements Serializable {

    private long id;
    private String name;
    private String bookId;
    /**
     * As an int, a byte offset kept here cannot pass Integer.MAX_VALUE, about 2 GiB into a file.
     */
    private int sort;
    private int words;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBookId() {
        return bookId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getWords() {
        return words;
    }

    public void setWords(int words) {
        this.words = words;
    }
}
