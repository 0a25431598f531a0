/*
 * Debug logging helpers: each public entry point passes a level, tag and message to log, which
 * prints the message to the Android console in 2048-character pieces and then writes the whole
 * message once to a per-day text file on external storage. Every path except a direct logFile call
 * is gated on APConfig.DEBUG. Date and time formatters are created on first use and kept in shared
 * static fields.
 */
package com.pelrotia.readlibrary.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import com.pelrotia.readlibrary.reader.util.IOUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日志打印类
 */
public class LogUtil {

	public static void i(final String msg) {
		log(Log.INFO, "", msg);
	}

	public static void v(final String tag, final String msg) {
		log(Log.VERBOSE, tag, msg);
	}

	public static void i(final String tag, final String msg) {
		log(Log.INFO, tag, msg);
	}

	public static void d(final String tag, final String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void e(final String tag, final String msg) {
		log(Log.ERROR, tag, msg);
	}

	/* 调试异常使用 */
	public static void x(final Exception e) {
		if (APConfig.DEBUG) {
			e.printStackTrace();
			final String msg = e.getMessage();
			log(Log.VERBOSE, "Config", msg);
		}
	}

	/**
	 * format日志
	 */
	public static void log(final int level, final String tag, final String msg) {
		if (APConfig.DEBUG) {
			String fmtMsg = msg;
			// A null message, such as an exception without one, skips this loop, so nothing
			// reaches the console, but logFile still writes a line whose message text is "null".
			while (fmtMsg != null) {
				// A 5000-character message prints as pieces of 2048, 2048 and 904 characters under
				// the same tag.
				if (fmtMsg.length() > 2048) {
					logConsole(level, tag, fmtMsg.substring(0, 2048));
					fmtMsg = fmtMsg.substring(2048);
				} else {
					logConsole(level, tag, fmtMsg);
					fmtMsg = null;
				}
			}
			// The file gets the original unsplit message, not the pieces.
			logFile(level, tag, msg);
		}
	}

	/**
	 * 控制台打印日志
	 */
	public static void logConsole(final int level, final String tag,
			final String msg) {
		if (APConfig.DEBUG) {
			final String prefixedMsg = "lih " + msg;
			switch (level) {
			case Log.VERBOSE:
				Log.v(tag, prefixedMsg);
				break;
			case Log.INFO:
				Log.i(tag, prefixedMsg);
				break;
			case Log.DEBUG:
				Log.d(tag, prefixedMsg);
				break;
			case Log.ERROR:
				Log.e(tag, prefixedMsg);
				break;
			// Levels other than these four print nothing to the console, though log still sends
			// them to the file.
			default:
				break;
			}
		}
	}

	private static SimpleDateFormat sDateFormat;

	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat getDateFormat() {
		if (sDateFormat == null) {
			// The file name comes from this day-only pattern, so all entries from one calendar day
			// share a file.
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		}
		return sDateFormat;
	}

	private static SimpleDateFormat sTimeFormat;

	private static SimpleDateFormat getTimeFormat() {
		if (sTimeFormat == null) {
			sTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
		}
		return sTimeFormat;
	}

	/**
	 * 将日志写入手机
	 */
	public static synchronized void logFile(final int level, final String tag,
			final String msg) {
		// The method is synchronized so only one writer at a time uses the shared SimpleDateFormat
		// instances, which are not thread-safe.
		final Date date = Calendar.getInstance().getTime();
		final String fileName = getDateFormat().format(date) + ".txt";
		final String text = getTimeFormat().format(date) + " " + tag + " "
				+ msg + "\n";
		// The path is external storage root, then PROJECT_NAME, then a log folder, then the dated
		// file name.
		final String path = FileUtil.concatPath(FileUtil.concatPath(
				FileUtil.concatPath(Environment.getExternalStorageDirectory()
						.getAbsolutePath(), APConfig.PROJECT_NAME), "log"),
				fileName);
		IOUtil.writeStringToFile(text, new File(path), true);
	}

	/**
	 * 打印异常
	 */
	public static void e(final String tag, final Exception e) {
		if (APConfig.DEBUG) {
			e.printStackTrace();
			final String msg = e.getMessage();
			log(Log.ERROR, tag, msg);
		}
	}
}
