/*
 * Draws a push-style page change: the current and target page bitmaps slide together along the
 * scroll axis, with a line in the text color on the seam. The offset is the distance from the
 * start point to the end point, fields kept by SimpleAnimationProvider.
 */
package com.pelrotia.readlibrary.reader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

class ShiftAnimationProvider extends SimpleAnimationProvider {
    private final Paint myPaint = new Paint();

    ShiftAnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
    }

    @Override
    protected void drawInternal(final Canvas canvas) {
        myPaint.setColor(getTextColor());
        if (myDirection.IsHorizontal) {
            final int diffX = myEndX - myStartX;
            final Bitmap to = getBitmapTo();
            final Bitmap from = getBitmapFrom();
            // The target page sits one full page behind the moving one. With width 1080, diffX 300
            // places it at -780 and diffX -300 places it at 780.
            int backStartX = diffX > 0 ? diffX - myWidth : diffX + myWidth;
            canvas.drawBitmap(to, backStartX, 0, myPaint);
            canvas.drawBitmap(from, diffX, 0, myPaint);
            // The seam line is drawn only while the seam is inside the page. At an offset of 0 or
            // a full width, no line shows.
            if (diffX > 0 && diffX < myWidth) {
                canvas.drawLine(diffX, 0, diffX, myHeight + 1, myPaint);
            } else if (diffX < 0 && diffX > -myWidth) {
                canvas.drawLine(myWidth + diffX, 0, diffX + myWidth, myHeight + 1, myPaint);
            }
        } else {
            final int diffY = myEndY - myStartY;
            final Bitmap to = getBitmapTo();
            final Bitmap from = getBitmapFrom();
            int backStartY = diffY > 0 ? diffY - myHeight : myHeight + diffY;
            canvas.drawBitmap(to, 0, backStartY, myPaint);
            canvas.drawBitmap(from, 0, diffY, myPaint);
            if (diffY > 0 && diffY < myHeight) {
                canvas.drawLine(0, diffY, myWidth + 1, diffY, myPaint);
            } else if (diffY < 0 && diffY > -myHeight) {
                canvas.drawLine(0, myHeight + diffY, myWidth + 1, diffY + myHeight, myPaint);
            }
        }
    }
}
