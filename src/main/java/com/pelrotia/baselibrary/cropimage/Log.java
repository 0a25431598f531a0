/*
 * Sends error messages, optionally with a throwable, to the Android error log under one fixed tag.
 */
package com.pelrotia.baselibrary.cropimage;

/**
 * 日志类
 */
class Log {

    private static final String TAG = "android-crop";

    public static void e(String s) {
        android.util.Log.e(TAG, s);
    }

    public static void e(String s, Throwable t) {
        android.util.Log.e(TAG, s, t);
    }
}
