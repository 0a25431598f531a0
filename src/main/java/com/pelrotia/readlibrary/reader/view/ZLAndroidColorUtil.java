/*
 * Reduces a bitmap to one opaque average colour by sampling a coarse grid of its pixels, and gives
 * white when there is no colour.
 */
package com.pelrotia.readlibrary.reader.view;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 颜色工具：取壁纸的平均色作为页面背景色。
 */
public class ZLAndroidColorUtil {

    /**
     * Averages the red, green and blue of up to 32 x 32 pixels spread over the bitmap. Null when
     * there is no bitmap.
     */
    public static Integer getAverageColor(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Example: 1080 x 1920 gives steps of 33 and 60, so 33 columns and 32 rows are read; for a
        // side under 32 pixels, every pixel along it is read.
        final int stepX = Math.max(1, width / 32);
        final int stepY = Math.max(1, height / 32);
        // Sums are long so a large grid of full channels cannot overflow; alpha is ignored, and
        // Color.rgb makes the result opaque.
        long red = 0;
        long green = 0;
        long blue = 0;
        int count = 0;
        for (int y = 0; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {
                final int pixel = bitmap.getPixel(x, y);
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                count++;
            }
        }
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    /**
     * The opaque colour; white, the plain page colour, when there is none.
     */
    public static int rgb(Integer color) {
        return color != null ? color : Color.WHITE;
    }
}
