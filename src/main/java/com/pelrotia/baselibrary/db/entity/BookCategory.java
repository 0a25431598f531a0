/*
 * Plain holder filled through setters; it has no getters.
 */
package com.pelrotia.baselibrary.db.entity;

/**
 * Fields match the cate_id and name columns of book_category.
 */
public class BookCategory {
	private int cateId;
	private String name;

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public void setName(String name) {
		this.name = name;
	}
}
