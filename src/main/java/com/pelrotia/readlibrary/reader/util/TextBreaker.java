/*
 * Works out how many characters from chars[index] fit in a line width (wordSpace) when letterSpace
 * is added after each character. Paint.breakText first gives the count without spacing. If
 * letterSpace is positive, those characters are measured, recounted with spacing, and their widths
 * are stored on textLine.
 */
package com.pelrotia.readlibrary.reader.util;

import android.text.TextPaint;

import com.pelrotia.readlibrary.reader.text.model.TextLine;
import com.pelrotia.readlibrary.utils.LogUtil;

public class TextBreaker {

    public static int breakText(TextLine textLine, char[] chars, int index, int count, float wordSpace, int letterSpace, TextPaint textPaint) {

        if (chars == null)
            return 0;

        int breakTextCount = 0;
        try {
            breakTextCount = textPaint.breakText(chars, index, count, wordSpace,null);
        } catch (Exception ex) {
            LogUtil.x(ex);
        }
        // A measuring exception leaves the count at 0, so the caller gets 0.
        if (breakTextCount <= 0)
            return 0;


        // With no letter spacing, the breakText count stands and textLine.charWidths is left
        // untouched.
        if (letterSpace <= 0)
            return breakTextCount;

        float[] charWidthArrays = new float[breakTextCount];
        textPaint.getTextWidths(chars, index, breakTextCount, charWidthArrays);

        float allWidth = 0;
        int length = 0;

        // Recount the characters that still fit once letter spacing is added between them
        for (int i = 0; i < breakTextCount; i++) {
            // Example: widths 10,10,10, letterSpace 2, wordSpace 32 gives 10 (fits), 22 (fits), 34
            // (break), so the result is 2. The spacing after the last fitted character is never
            // checked.
            float width = allWidth + charWidthArrays[i];
            if (width > wordSpace)
                break;
            length++;
            allWidth = width + letterSpace;
        }
        // The array holds breakTextCount widths, which can be more than the returned length.
        textLine.charWidths = charWidthArrays;
        return length;
    }
}
