/*
 * Page turn with no motion: only the current page is ever drawn, and the step size set here makes
 * the first doStep end the turn either way.
 */
package com.pelrotia.readlibrary.reader.view;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * No animation: the page stays still under the finger and the turn ends on the next frame.
 */
class NoneAnimationProvider extends SimpleAnimationProvider {
    private final Paint myPaint = new Paint();

    NoneAnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
    }

    /**
     * One step covers the whole page, so the first doStep ends the turn.
     */
    @Override
    protected void startAnimatedScrollingInternal(int speed) {
        final int size = myDirection.IsHorizontal ? myWidth : myHeight;
        // A forward turn ends because the shift reaches a whole page; a backward one ends because
        // a whole-page step overshoots the start.
        mySpeed = mySpeed < 0 ? -size : size;
    }

    @Override
    protected void drawInternal(Canvas canvas) {
        canvas.drawBitmap(getBitmapFrom(), 0, 0, myPaint);
    }
}
