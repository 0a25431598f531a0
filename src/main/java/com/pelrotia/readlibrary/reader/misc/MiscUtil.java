/*
 * Small helpers for dp and px conversion and for joining a directory with a file name.
 */
package com.pelrotia.readlibrary.reader.misc;

import android.content.Context;

import java.io.File;

public class MiscUtil {

	public static int dpToPx(Context context, final int dp) {
		if (context == null) {
			return 0;
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		// The result truncates toward zero: 3dp at density 1.5 gives 4.5, which is returned as 4.
		// A null context yields 0.
		return (int) (dp * scale);
	}

	public static int pxToDp(Context context, final int px) {
		if (context == null) {
			return 0;
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale);
	}
	
	public static String concatPath(String dirPath, String fileName) {
		StringBuilder builder = new StringBuilder();
		
		builder.append(dirPath);
		// A separator is added only when missing, so "books" and "books/" both join to
		// "books/x.db" where the separator is /.
		if (!dirPath.endsWith(File.separator)) {
			builder.append(File.separator);
		}
		
		return builder.append(fileName).toString();
	}
}
