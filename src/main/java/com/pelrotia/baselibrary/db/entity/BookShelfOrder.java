/*
 * Plain holder for a shelf book's ordering data, matching the bookid, server_tag and is_on_top
 * columns of book_shelf_order.
 */
package com.pelrotia.baselibrary.db.entity;

public class BookShelfOrder {
    private String bookId;
    private String servertag;
    /**
     * Stored as a boolean here, while the table column is an integer, so row mapping must convert
     * it both ways.
     */
    private boolean isOnTop;
    

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getServertag() {
        return servertag;
    }

    public void setServertag(String servertag) {
        this.servertag = servertag;
    }

    public boolean isOnTop() {
        return isOnTop;
    }

    public void setOnTop(boolean isOnTop) {
        this.isOnTop = isOnTop;
    }
}
