/*
 * Read-only pair of a check-in count and a time string.
 */
package com.pelrotia.baselibrary.entity;

/**
 * 签到统计，signTime格式为yyyy-MM-dd HH:mm
 */
public class SignTotalEntity {

    private int signCount;
    private String signTime;

    public int getSignCount() {
        return signCount;
    }

    public String getSignTime() {
        return signTime;
    }
}
