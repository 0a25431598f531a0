/*
 * Holds fixed reader defaults: the curl animation time in milliseconds, the annotation and
 * paragraph font sizes in sp, the default word and line spacing, and the page padding in dp.
 */
package com.pelrotia.readlibrary.reader;

public class PageConst {
	// 翻页动画时间
	public static final int TIME_ANIMATION_CURL_MS = 800;
	
	public static final int FONT_SIZE_ANNO_SP = 12;
	public static final int FONT_SIZE_PARA_SP = 16;
	
	public static final int DEFAULT_WORD_SPACING = 0;
	public static final int DEFAULT_LINE_SPACING = 10;
	
	public static final int PADDING_TOP_DP = 0;
	public static final int PADDING_BOTTOM_DP = 7;
	public static final int PADDING_RIGHT_DP = 15;
	public static final int PADDING_LEFT_DP = 15;
}
