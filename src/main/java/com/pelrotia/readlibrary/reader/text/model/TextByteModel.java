/*
 * Serves the book's text from memory as UTF-16LE bytes to the paragraph scanning inherited from
 * TextModel. fill encodes the text, spans the region over the whole array and picks the UTF-16LE
 * finder, and readBuffer and read copy bytes out of that array.
 */
package com.pelrotia.readlibrary.reader.text.model;

import com.pelrotia.readlibrary.reader.book.Book;

public class TextByteModel extends TextModel {

	private byte[] byteArray;

	public Book book;

	private ParagraphFinder paragraphFinder;

	public TextByteModel(Book book) {
		super(book);
		this.book = book;
		// 转换文本并选择段落查找器
		fill();
	}

	/**
	 * With null text or a failed encoding, the array and finder stay null and the region stays 0
	 * to 0, so every paragraph lookup returns null.
	 */
	private void fill() {
		if (book.getText() != null)
			try {

				byteArray = book.getText().getBytes("UTF-16LE");
				startByteIndex = 0;
				endByteIndex = byteArray.length;

				paragraphFinder = new UTF16LEParagraphFinder();

			} catch (Exception e) {

			}
	}

	public ParagraphFinder getParagraphFinder() {
		return this.paragraphFinder;
	}

	/**
	 * Copies up to BUFFER_SIZE bytes into the shared buffer, starting at position, or when next is
	 * false the bytes just before it: position 100 backward copies bytes 0 to 99.
	 */
	protected int readBuffer(int position, boolean next) {
		int size = TextModel.BUFFER_SIZE;

		if (next) {
			size = endByteIndex - position > TextModel.BUFFER_SIZE ? TextModel.BUFFER_SIZE
					: endByteIndex - position;
		} else {
			size = position - startByteIndex > TextModel.BUFFER_SIZE ? TextModel.BUFFER_SIZE
					: position - startByteIndex;

			position -= size;
		}
		
		if (size <= 0) return 0;

		System.arraycopy(byteArray, position, buffer, 0, size);

		return size;
	}

	protected byte[] read(int position, int size) {
		if (position < startByteIndex || position >= endByteIndex)
			return null;

		if (position + size > endByteIndex) return null;
		byte[] read = new byte[size];

		System.arraycopy(byteArray, position, read, 0, size);

		return read;
	}

	public boolean isInSameResource(TextModel tm) {
		return false;
	}

	public void close() {
		
	}
}
