/*
 * Mutable book record with metadata, counters and an optional chapter list; getServertag is the
 * only accessor with logic.
 */
package com.pelrotia.baselibrary.entity;

import android.text.TextUtils;

import java.util.List;

/**
 * 书城中的书籍
 */
public class ShopBookEntity {

    private String id;
    private String name;
    private String author;
    private String intro;
    private String coverUrl;
    private String category;
    /**
     * Stored as given; the getter supplies a default.
     */
    private String servertag;
    private String sidCode;
    private String lastUpdateTime;
    private int comments;
    /**
     * Kept separately from lastUpdateTime; this class does not keep the two in step.
     */
    private long lastmodify;
    private float grades;
    private int reads;
    /**
     * A long here, while BookChapterEntity.words is an int, so a whole book's total can pass the
     * int range.
     */
    private long words;
    private boolean full;
    /**
     * Has no setter, and the getter returns the stored list itself, so changes to it change this
     * object.
     */
    private List<BookChapterEntity> bookChapters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getServertag() {
        // A null or empty tag reads back as "server", so callers never see either; "" gives
        // "server" while "local" is returned unchanged.
        return TextUtils.isEmpty(servertag) ? "server" : servertag;
    }

    public void setServertag(String servertag) {
        this.servertag = servertag;
    }

    public String getSidCode() {
        return sidCode;
    }

    public void setSidCode(String sidCode) {
        this.sidCode = sidCode;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public long getLastmodify() {
        return lastmodify;
    }

    public void setLastmodify(long lastmodify) {
        this.lastmodify = lastmodify;
    }

    public float getGrades() {
        return grades;
    }

    public void setGrades(float grades) {
        this.grades = grades;
    }

    public int getReads() {
        return reads;
    }

    public void setReads(int reads) {
        this.reads = reads;
    }

    public long getWords() {
        return words;
    }

    public void setWords(long words) {
        this.words = words;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public List<BookChapterEntity> getBookChapters() {
        return bookChapters;
    }
}
