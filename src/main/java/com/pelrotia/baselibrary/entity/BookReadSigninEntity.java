/*
 * Read-only: every field has a getter and no setter.
 */
package com.pelrotia.baselibrary.entity;

/**
 * 某天的签到与阅读时长(毫秒)，signTime格式为yyyy-MM-dd HH:mm
 */
public class BookReadSigninEntity {

    private String signTime;
    private long readDuration;
    private boolean sign;

    public String getSignTime() {
        return signTime;
    }

    public long getReadDuration() {
        return readDuration;
    }

    public boolean isSign() {
        return sign;
    }
}
