/*
 * Converts dp to pixels by passing straight through to MiscUtil.dpToPx.
 */
package com.pelrotia.readlibrary.utils;

import android.content.Context;

import com.pelrotia.readlibrary.reader.misc.MiscUtil;

public class PixelUtil {

	public static int dpToPx(Context context, int dp) {
		return MiscUtil.dpToPx(context, dp);
	}
}
