/*
 * Read-only review record that also carries the reviewed book's id, name, author, cover and intro;
 * score is a float and likes an int.
 */
package com.pelrotia.baselibrary.entity;

public class MyBookReviewEntity {

    private String bookId;
    private String bookName;
    private String bookAuthor;
    private String bookCover;
    private String bookIntro;
    private String content;
    private String createTime;
    private int likes;
    private float score;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public String getBookCover() {
        return bookCover;
    }

    public String getBookIntro() {
        return bookIntro;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getLikes() {
        return likes;
    }

    public float getScore() {
        return score;
    }
}
