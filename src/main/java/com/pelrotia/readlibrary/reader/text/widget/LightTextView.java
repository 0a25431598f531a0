/*
 * Draws one line of text straight onto a canvas as a LightView. Measure sizes it from the text and
 * padding, and paint puts the background behind the text.
 */
package com.pelrotia.readlibrary.reader.text.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * 通过它可以在画布上画一段文本
 */

public class LightTextView extends LightView {
    private TextPaint textPaint = new TextPaint();
    private String text;
    private Paint.FontMetrics fontMetrics;

    public LightTextView() {
        super();
        textPaint.setAntiAlias(true);
        setTextSize(28);
    }

    public void setText(String str) {
        text = str;
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        // Cached because onPaint needs the descent; changing the size without this would misplace
        // the baseline.
        fontMetrics = textPaint.getFontMetrics();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    @Override
    public void measure() {
        // Width is the padding plus the text's measured width, truncated when added to the int.
        // Height is the padding plus the text size rounded, so size 28 adds 28. Empty or null text
        // measures as padding only.
        int w = paddingLeft + paddingRight;
        int h = paddingTop + paddingBottom;

        if (!TextUtils.isEmpty(text)) {
            w += textPaint.measureText(text);
            h += (int) (textPaint.getTextSize() + 0.5f);
        }

        setMeasuredDimension(w, h);
    }

    @Override
    public void onPaint(Canvas canvas) {
        super.onPaint(canvas);

        if (TextUtils.isEmpty(text)) return;

        int x = paddingLeft;
        // Places the baseline so the descent ends at the bottom of the text box: with size 28 and
        // descent 7, y is paddingTop + 21.
        int y = (int) (paddingTop + (textPaint.getTextSize() - fontMetrics.descent));
        canvas.drawText(text, x, y, textPaint);
    }
}
