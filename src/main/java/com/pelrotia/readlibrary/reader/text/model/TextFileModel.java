/*
 * Serves a text file on disk to TextModel's paragraph scanning. fill takes the book's encoding or
 * detects one, spans the region over the file's byte length, opens a FileReader and picks the
 * finder that matches the encoding. readBuffer and read seek that reader and copy bytes from it,
 * so they need the reader fill opened, and close releases it.
 */
package com.pelrotia.readlibrary.reader.text.model;

import android.text.TextUtils;

import com.pelrotia.readlibrary.reader.book.Book;
import com.pelrotia.readlibrary.reader.misc.EncodingDetector;
import com.pelrotia.readlibrary.reader.misc.FileReader;

import java.io.File;

public class TextFileModel extends TextModel {

	private FileReader fileReader;

	public int fileLength;

	public String filePath;

	/**
	 * Taken from the book, or detected by fill when empty; its value picks the paragraph finder.
	 */
	public String encoding;

	public Book book;

	private ParagraphFinder paragraphFinder;

	public TextFileModel(Book book) {
		super(book);
		this.book = book;
		this.filePath = book.getFilePath();
		this.encoding = book.getEncoding();
		// 计算文件长度并选择段落查找器
		fill();
	}

	/**
	 * A missing file leaves the reader and finder null, and a file that cannot be read leaves the
	 * finder null, so paragraph lookups return null.
	 */
	private void fill() {

		if (!book.exists()) return;
		
		File file = new File(filePath);
		if (TextUtils.isEmpty(encoding)) {
			encoding = EncodingDetector.detectEncoding(file);
		}
		fileLength = (int) file.length();

		startByteIndex = 0;
		endByteIndex = fileLength;

		fileReader = new FileReader(filePath);
		if (!fileReader.isOpen) return;

		if (EncodingDetector.ASCII.equals(encoding)) {
			paragraphFinder = new TextModel.ASCIIParagraphFinder();
		} else if (EncodingDetector.UTF16LE.equals(encoding)) {
			paragraphFinder = new TextModel.UTF16LEParagraphFinder();
		} else if (EncodingDetector.UTF16BE.equals(encoding)) {
			paragraphFinder = new TextModel.UTF16BEParagraphFinder();
		} else if (EncodingDetector.UTF8.equals(encoding)) {
			paragraphFinder = new TextModel.UTF8ParagraphFinder();
		} else if (EncodingDetector.GBK.equals(encoding)) {
			paragraphFinder = new TextModel.GBKParagraphFinder();
		} else {
			// Any encoding name not matched above gets the GBK finder, the same one GBK itself
			// gets.
			paragraphFinder = new TextModel.GBKParagraphFinder();
		}
	}

	public ParagraphFinder getParagraphFinder() {
		return this.paragraphFinder;
	}

	/**
	 * Two models share a resource when both are TextFileModels whose readers are still set and
	 * report the same non-empty path.
	 */
	public boolean isInSameResource(TextModel tm) {
		if (tm == null) return false;
		
		if (tm instanceof TextFileModel) {
			FileReader p = ((TextFileModel) tm).fileReader;

			if (fileReader != null && p != null
					&& !TextUtils.isEmpty(fileReader.filePath)
					&& fileReader.filePath.equals(p.filePath))
				return true;
		}
		return false;
	}

	/**
	 * The reader is nulled after closing, so a second close does nothing and isInSameResource
	 * reports false from then on.
	 */
	public void close() {
		if (fileReader != null) {
			fileReader.close();
			fileReader = null;
		}
	}

	/**
	 * Uses the same chunk sizing as the in-memory model, but seeks the reader before each read,
	 * because the finders alternate between backward and forward chunks.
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
		
		fileReader.position(position);

		fileReader.read(buffer, 0, size);

		return size;
	}

	/**
	 * The range is checked against the region before seeking, so a request that runs past
	 * endByteIndex returns null rather than a partial array.
	 */
	protected byte[] read(int position, int size) {
		if (position < startByteIndex || position >= endByteIndex)
			return null;

		if (position + size > endByteIndex) return null;
		
		byte[] read = new byte[size];
		fileReader.position(position);

		fileReader.read(read, 0, size);

		return read;
	}
}
