/*
 * Holds one book as it sits on the user's shelf: catalogue data, reading position, and flags the
 * server sends as strings or ints. It is filled either by Gson from the shelf list or by copying a
 * store book through the constructor or fromStoreBook, which also zeroes the reading position. A
 * few getters translate raw storage: hasnew and isnative become booleans and an empty servertag
 * reads as "server", so code should go through them rather than the fields.
 */
package com.pelrotia.baselibrary.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShelfBookEntity {

    private String id;
    private String name;
    private String author;
    private String intro;
    /**
     * Gson fills this from the JSON key "unreads"; the field keeps the raw string, so any number
     * parsing is left to callers.
     */
    @SerializedName("unreads")
    private String chapterCountRemain;
    /**
     * Stored as a string: setHasnew writes only "1" or "0", and getHasnew treats every other
     * value, including null, as false.
     */
    private String hasnew;
    private String coverUrl;
    private String servertag;
    private String lastUpdateTime;
    private long lastChapterId;
    private String lastChapterName;
    private String catalogContent;
    private List<BookChapterEntity> bookChapters;
    /**
     * Saved reading position inside the last chapter, kept both as a byte offset and as a
     * character offset; the store-book constructor sets both to 0.
     */
    private int lastpositionByteIndex;
    private int lastpositionCharIndex;
    private long lastmodify;
    /**
     * Kept as an int but exposed by getIsnative as a boolean; any nonzero value, for example 2,
     * reads as true.
     */
    private int isnative;

    private String source;
    private boolean full;

    private String isbn;
    private String category;
    private String tags;
    private int chapters;
    private long words;
    private String sidCode;
    private boolean original;
    private String createTime;
    private float grades;
    private int comments;
    private int reads;
    private String path;
    private int needUpdate;
    /**
     * Public, so it can be changed directly as well as through setHide; the store-book constructor
     * sets it to 0.
     */
    public int hide;

    public ShelfBookEntity() {
    }

    /**
     * Copies the catalogue fields a store book carries and starts a fresh shelf entry; fields it
     * does not set (isbn, tags, chapters, lastChapterName, path, source and others) keep their
     * Java defaults of null, 0 or false. A null argument throws NullPointerException on the first
     * getter call.
     */
    public ShelfBookEntity(ShopBookEntity shopBookEntity) {
        setId(shopBookEntity.getId());
        setName(shopBookEntity.getName());
        setAuthor(shopBookEntity.getAuthor());
        setIntro(shopBookEntity.getIntro());
        setCoverUrl(shopBookEntity.getCoverUrl());
        setFull(shopBookEntity.isFull());
        setCategory(shopBookEntity.getCategory());
        setGrades(shopBookEntity.getGrades());
        setReads(shopBookEntity.getReads());
        setWords(shopBookEntity.getWords());
        // Set to an empty string rather than left null, so a fresh entry returns a non-null value
        // here until it is set again.
        setLastUpdateTime("");
        setServertag(shopBookEntity.getServertag());
        setSidCode(shopBookEntity.getSidCode());
        // setBookChapters stores the list reference it is given without copying it.
        setBookChapters(shopBookEntity.getBookChapters());
        // Reading state starts at zero: last chapter id 0, byte and char offsets 0, isnative 0 so
        // getIsnative returns false, and hide 0.
        setLastChapterId(0);
        setLastpositionByteIndex(0);
        setLastpositionCharIndex(0);
        setIsnative(0);
        setHide(0);
    }

    /**
     * Static alias for the copying constructor, for call sites converting a store book to a shelf
     * entry.
     */
    public static ShelfBookEntity fromStoreBook(ShopBookEntity shopBookEntity) {
        return new ShelfBookEntity(shopBookEntity);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getWords() {
        return words;
    }

    public void setWords(long words) {
        this.words = words;
    }

    public int getChapters() {
        return chapters;
    }

    public void setChapters(int chapters) {
        this.chapters = chapters;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getLastChapterId() {
        return lastChapterId;
    }

    public void setLastChapterId(long lastChapterId) {
        this.lastChapterId = lastChapterId;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public void setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
    }

    public String getSidCode() {
        return sidCode;
    }

    public void setSidCode(String sidCode) {
        this.sidCode = sidCode;
    }

    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public float getGrades() {
        return grades;
    }

    public void setGrades(float grades) {
        this.grades = grades;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public List<BookChapterEntity> getBookChapters() {
        return bookChapters;
    }

    public void setBookChapters(List<BookChapterEntity> bookChapters) {
        this.bookChapters = bookChapters;
    }

    /**
     * A null or empty servertag reads as "server", so this getter never returns null or empty even
     * though the stored field may be; setServertag stores the raw value unchanged.
     */
    public String getServertag() {
        return TextUtils.isEmpty(servertag) ? "server" : servertag;
    }

    public void setServertag(String servertag) {
        this.servertag = servertag;
    }

    public int getReads() {
        return reads;
    }

    public void setReads(int reads) {
        this.reads = reads;
    }

    public long getLastmodify() {
        return lastmodify;
    }

    public void setLastmodify(long lastmodify) {
        this.lastmodify = lastmodify;
    }

    public boolean getIsnative() {
        return isnative != 0;
    }

    public void setIsnative(int isnative) {
        this.isnative = isnative;
    }

    public int getLastpositionByteIndex() {
        return lastpositionByteIndex;
    }

    public void setLastpositionByteIndex(int lastpositionByteIndex) {
        this.lastpositionByteIndex = lastpositionByteIndex;
    }

    public int getLastpositionCharIndex() {
        return lastpositionCharIndex;
    }

    public void setLastpositionCharIndex(int lastpositionCharIndex) {
        this.lastpositionCharIndex = lastpositionCharIndex;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Only the exact string "1" is true; for example "0", "true", "" or a missing field all give
     * false.
     */
    public boolean getHasnew() {
        return "1".equals(hasnew);
    }

    /**
     * Writes the same "1"/"0" encoding that getHasnew reads, so a boolean round-trips through the
     * string field.
     */
    public void setHasnew(boolean hasnew) {
        this.hasnew = hasnew ? "1" : "0";
    }

    public String getChapterCountRemain() {
        return chapterCountRemain;
    }

    public void setChapterCountRemain(String chapterCountRemain) {
        this.chapterCountRemain = chapterCountRemain;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public String getCatalogContent() {
        return catalogContent;
    }

    public void setCatalogContent(String catalogContent) {
        this.catalogContent = catalogContent;
    }

    public int getNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(int needUpdate) {
        this.needUpdate = needUpdate;
    }
}
