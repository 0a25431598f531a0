/*
 * Plain holder of one line's height, char range, widths and paragraph.
 */
package com.pelrotia.readlibrary.reader.text.model;

public class TextLine {

	public int lineHeight;

	public int startCharIndex;

	public int endCharIndex;

	public float[] charWidths;

	public TextParagraph paragraph;
}
