/*
 * Small helpers for the reading module, most passing straight to base-library utilities; the
 * others format counts and links and check external storage.
 */
package com.pelrotia.readlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.pelrotia.baselibrary.utils.ActivityUtils;
import com.pelrotia.baselibrary.utils.MD5;
import com.pelrotia.baselibrary.utils.NetUtils;
import com.pelrotia.readlibrary.reader.misc.MiscUtil;

/**
 * 通用工具
 */
public class APUtil {

	public static void toast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static int dp2px(Context context, int dp) {
		return MiscUtil.dpToPx(context, dp);
	}

	/**
	 * 字数显示：不足一万原样显示，否则以"万"为单位保留一位小数，如123456显示为12.3万
	 */
	public static String formatNum(long num) {
		if (num < 10000) {
			return String.valueOf(num);
		}
		// Rounded to one decimal by the default-locale formatter, so 10000 reads 1.0万, 99999 reads
		// 10.0万 and 125000 reads 12.5万.
		return String.format("%.1f万", num / 10000f);
	}

	/**
	 * 没有协议头的地址补上http://
	 */
	public static String formatUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return "http://" + url;
	}

	public static void hideSoftInputFromWindow(Activity activity, View view) {
		ActivityUtils.hideSoftInputFromWindow(activity, view);
	}

	public static boolean isNetConnected(Context context) {
		return NetUtils.isConnected(context);
	}

	/**
	 * 外部存储已挂载且可写(已授予存储权限)
	 */
	public static boolean isSDCardAvailability() {
		return isSDCardMounted() && Environment.getExternalStorageDirectory().canWrite();
	}

	/**
	 * 外部存储是否已挂载
	 */
	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String md5(String str) {
		return MD5.getMD5(str);
	}
}
