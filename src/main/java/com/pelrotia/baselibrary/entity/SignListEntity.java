/*
 * Gson model for the sign-in list: the same total type as the status query, a list of reading
 * sign-in records, and today's and this week's read counts.
 */
package com.pelrotia.baselibrary.entity;

import java.util.List;

public class SignListEntity {

    private SignTotalEntity total;
    private List<BookReadSigninEntity> signinList;
    /**
     * Plain ints, so a count missing from the JSON stays 0 rather than null.
     */
    private int todayRead;
    private int weekRead;

    public SignTotalEntity getTotal() {
        return total;
    }

    public void setTotal(SignTotalEntity total) {
        this.total = total;
    }

    public List<BookReadSigninEntity> getSigninList() {
        return signinList;
    }

    public void setSigninList(List<BookReadSigninEntity> signinList) {
        this.signinList = signinList;
    }

    public int getTodayRead() {
        return todayRead;
    }

    public void setTodayRead(int todayRead) {
        this.todayRead = todayRead;
    }

    public int getWeekRead() {
        return weekRead;
    }

    public void setWeekRead(int weekRead) {
        this.weekRead = weekRead;
    }


}
