/*
 * Routes log text to Android Logcat, but only while AppConfig.DEBUG is true. Every public entry
 * point funnels into log, which splits long text into 2048-character pieces and hands each piece
 * to logConsole. logConsole prefixes the text and picks the Log method from the priority.
 */
package com.pelrotia.baselibrary.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;

public class LogUtils {

    private static SimpleDateFormat sDateFormat, sTimeFormat;

    /**
     * Logs at info level with an empty tag.
     */
    public static void i(String text){
        log(Log.INFO,"",text);
    }

    public static void v(String tag, String text) {
        log(Log.VERBOSE, tag, text);
    }

    public static void i(String tag, String text) {
        log(Log.INFO, tag, text);
    }

    public static void d(String tag, String text) {
        log(Log.DEBUG, tag, text);
    }

    public static void e(String tag, String text) {
        log(Log.ERROR, tag, text);
    }

    /**
     * Prints the stack trace and logs the exception message at error level. A null message logs
     * nothing, though the trace still prints.
     */
    public static void e(String tag, Exception e) {
        if (AppConfig.DEBUG) {
            e.printStackTrace();
            log(Log.ERROR, tag, e.getMessage());
        }
    }

    /**
     * Same as the exception overload of e, but it logs at verbose level under the fixed tag
     * "Config".
     */
    public static void x(Exception e) {
        if (AppConfig.DEBUG) {
            e.printStackTrace();
            log(Log.VERBOSE, "Config", e.getMessage());
        }
    }

    public static void log(int priority, String tag, String text) {
        if (!AppConfig.DEBUG)
            return;
        // Logcat truncates long lines, so split into 2048-char chunks
        while (text != null) {
            // A 5000-character text is logged as pieces of 2048, 2048 and 904 characters. Null
            // text logs nothing.
            if (text.length() > 2048) {
                logConsole(priority, tag, text.substring(0, 2048));
                text = text.substring(2048);
            } else {
                logConsole(priority, tag, text);
                text = null;
            }
        }
    }

    public static void logConsole(int priority, String tag, String text) {
        if (!AppConfig.DEBUG)
            return;

        text = "lih "+text;
        // Only these four priorities reach Logcat. WARN, ASSERT or any other value matches no
        // case, so the text is silently dropped.
        switch (priority) {
            case Log.VERBOSE:
                Log.v(tag, text);
                break;
            case Log.INFO:
                Log.i(tag, text);
                break;
            case Log.DEBUG:
                Log.d(tag, text);
                break;
            case Log.ERROR:
                Log.e(tag, text);
                break;
        }

    }

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat getDateFormat() {
        if (sDateFormat == null) {
            sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        return sDateFormat;
    }

    private static SimpleDateFormat getTimeFormat() {
        if (sTimeFormat == null) {
            sTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        }
        return sTimeFormat;
    }

}
