package com.pelrotia.baselibrary.db.entity;

import com.pelrotia.baselibrary.entity.ShelfBookEntity;

/**
 * Book on shelf with state info which define how it shows on user screen<br>
 * also with type to make a difference between book and other special shelf item, such as add button
 */
public class StateShelfBook {


	public static StateShelfBook fromShelfBook(ShelfBookEntity book, int state) {
		return new StateShelfBook(book, state);
	}

	/**
	 * Only type is set here. shelfBook stays null and state is 0, which matches no STATE constant,
	 * so callers must check type before using book fields.
	 */
	public static StateShelfBook fromAddBook() {
        StateShelfBook addBookItem = new StateShelfBook();
		addBookItem.type = TYPE_ADD_BOOK;
		return addBookItem;
	}

	/**
	 * The normal state
	 */
	public static final int STATE_NORMAL = 1;
	/**
	 * The state which is showing the loading animation
	 */
	public static final int STATE_LOADING = 2;
	/**
	 * The state which means loading should be scheduled later.
	 */
	public static final int STATE_WAITING_FOR_LOADING = 3;

	public static final int TYPE_BOOK = 1;
	public static final int TYPE_ADD_BOOK = 2;
	/**
	 * Maybe its type is book or other special shelf item, such as add button
	 */
	public int type;
	public int state;
	/**
	 * Holding book information
	 */
	public ShelfBookEntity shelfBook;
    public String newChapterCount;
	public BookShelfOrder bookOrder;
	/**
	 * Book loading progress
	 */
	public int percent;
	/**
	 * Indicate the book item should show edit mode view when shelf in book edit mode
	 */
	public boolean isInEditMode;
    /**
	 * Indicate the book item should show selected view in book selection mode
	 */
	public boolean isSelected;

	/**
	 * newChapterCount stays null until reset sets it to an empty string.
	 */
	public StateShelfBook(ShelfBookEntity book, int state) {
        this.shelfBook = book;
        this.state = state;
        this.type = TYPE_BOOK;
    }

	public StateShelfBook() {}

	public void setInEditMode(boolean isInEditMode) {
        this.isInEditMode = isInEditMode;
    }

	/**
	 * Returns the item to STATE_NORMAL and clears edit mode and the new-chapter text. type,
	 * shelfBook, percent and isSelected are kept.
	 */
	public void reset() {
        this.state = STATE_NORMAL;
        this.isInEditMode = false;
        this.newChapterCount = "";
    }
}
