/*
 * Converts "yyyy-MM-dd HH:mm" strings to epoch milliseconds and formats milliseconds as compact
 * "yyyyMMdd" day strings, both in the default time zone.
 */
package com.pelrotia.baselibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 将时间字符串解析为毫秒值，解析失败时返回0
     * @param dateStr 需解析的时间字符串
     */
    public static Long stringToLong_YMdhm(String dateStr) {
        long d = 0;
        // Null or unparsable input leaves date null, so the method returns 0 instead of throwing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (date != null) {
            d = date.getTime();
        }
        return d;
    }
    /**
     * 格式化毫秒时间
     * @param millis 需格式化的毫秒时间
     */
    public static String formatToYMd(long millis) {
        // The output is eight digits, year then month then day, with no separators.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(millis);
        return simpleDateFormat.format(date);
    }
}
