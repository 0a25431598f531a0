/*
 * Plain holder pairing a chapter id with the character length of its stored content.
 */
package com.pelrotia.readlibrary.reader.db;

public class ChapterState {
	public String chapterId;
	public int contentLength;

	public ChapterState(String chapterId, int contentLength) {
		this.chapterId = chapterId;
		this.contentLength = contentLength;
	}
}
