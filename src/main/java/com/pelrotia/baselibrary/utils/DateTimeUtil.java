/*
 * Converts between millisecond timestamps and yyyy-MM-dd strings in the device's default time
 * zone. Parsing gives the local midnight of that day, so formatting and then parsing drops the
 * time of day.
 */
package com.pelrotia.baselibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 按天(yyyy-MM-dd)格式化的日期工具，阅读时长按该字符串记录
 */
public class DateTimeUtil {

    private static final String FORMAT_YMD = "yyyy-MM-dd";

    public static String longToString_YMd(long time) {
        // A new SimpleDateFormat is made per call because the class is not thread-safe and no
        // instance is shared.
        return new SimpleDateFormat(FORMAT_YMD).format(new Date(time));
    }

    /**
     * 解析失败时返回0
     */
    public static long stringToLong_YMd(String dateStr) {
        try {
            // Unparseable or null input lands in the catch and the method returns 0.
            return new SimpleDateFormat(FORMAT_YMD).parse(dateStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getCurrentString_YMd() {
        return longToString_YMd(System.currentTimeMillis());
    }
}
