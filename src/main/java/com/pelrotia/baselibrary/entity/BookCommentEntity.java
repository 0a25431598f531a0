/*
 * A comment with its author, text, creation time, like count and like flag. Only likes and like
 * have setters, so a like toggle can update both in place.
 */
package com.pelrotia.baselibrary.entity;

public class BookCommentEntity {

    private long id;
    private UserEntity user;
    private String content;
    private String createTime;
    private int likes;
    private boolean like;

    public long getId() {
        return id;
    }

    public UserEntity getUser() {
        return user;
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

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }
}
