/*
 * Gson model for the sign-in status query: a running total plus a single reading sign-in record,
 * both nested objects that stay null when absent from the JSON.
 */
package com.pelrotia.baselibrary.entity;

public class SignEntity {

    private SignTotalEntity total;
    private BookReadSigninEntity bookReadSignin;

    public SignTotalEntity getTotal() {
        return total;
    }

    public void setTotal(SignTotalEntity total) {
        this.total = total;
    }

    public BookReadSigninEntity getBookReadSignin() {
        return bookReadSignin;
    }

    public void setBookReadSignin(BookReadSigninEntity bookReadSignin) {
        this.bookReadSignin = bookReadSignin;
    }

}
