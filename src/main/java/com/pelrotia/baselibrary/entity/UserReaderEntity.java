/*
 * Mutable reading-session record: userId, bookId and startTime can only be set, while endTime and
 * readDuration can also be read back. readDuration is not derived from the start and end times
 * here, so each must be set on its own.
 */
package com.pelrotia.baselibrary.entity;

/**
 * 一次阅读的时长记录
 */
public class UserReaderEntity {

    private long userId;
    private long bookId;
    private long startTime;
    private long endTime;
    private long readDuration;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getReadDuration() {
        return readDuration;
    }

    public void setReadDuration(long readDuration) {
        this.readDuration = readDuration;
    }
}
