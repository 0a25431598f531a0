package com.pelrotia.readlibrary.reader.book;

import com.pelrotia.readlibrary.reader.view.ITextPageWidget;

/**
 * Supplies the book before or after the current one for a page widget; isNext picks the direction,
 * and close releases the provider.
 */
public interface BookProvider {

	/**
	 * 
	 * <p>
	 * 提供上一本书或者下一本书
	 * </p>
	 * 
	 * @param widget
	 * @param curBook
	 * @param isNext
	 * @return
	 */
	public Book nextBook(ITextPageWidget widget, Book curBook, boolean isNext);
	/**
	 * 
	 * <p>
	 * 判断是否有更多书籍
	 * </p>
	 * @param widget
	 * @param curBook
	 * @param isNext
	 * @return
	 */
	public boolean hasNext(ITextPageWidget widget, Book curBook, boolean isNext);
	/**
	 * <p>关闭</p>
	 */
	public void close();
}
