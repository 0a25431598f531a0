/*
 * Plain holder for one category link: a category id, a book id and a server tag, matching the
 * three columns of book_category_relation.
 */
package com.pelrotia.baselibrary.db.entity;

public class BookCategoryRelation {
	private int cateId;
	private String bookId;
	private String servertag;
	

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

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


}
