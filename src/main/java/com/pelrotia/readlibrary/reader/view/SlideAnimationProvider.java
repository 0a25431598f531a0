/*
 * Draws a slide page turn: the destination page stays still while the current page is drawn
 * shifted by the drag distance, and a line in the text color marks its moving edge.
 */
package com.pelrotia.readlibrary.reader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

class SlideAnimationProvider extends SimpleAnimationProvider {
	SlideAnimationProvider(BitmapManager bitmapManager) {
		super(bitmapManager);
	}

	private final Paint myPaint = new Paint();

	@Override
	protected void drawInternal(Canvas canvas) {
		canvas.drawBitmap(getBitmapTo(), 0, 0, myPaint);
		myPaint.setColor(getTextColor());
		if (myDirection.IsHorizontal) {
			int dx = myEndX - myStartX;
			canvas.drawBitmap(getBitmapFrom(), dx, 0, myPaint);
			// A line is drawn only while the moving page is partly on screen. With a width of
			// 1080, dx 300 puts the line at x=300, and dx -300 puts it at 780, the page's right
			// edge.
			if (dx > 0 && dx < myWidth) {
				canvas.drawLine(dx, 0, dx, myHeight + 1, myPaint);
			} else if (dx < 0 && dx > -myWidth) {
				canvas.drawLine(dx + myWidth, 0, dx + myWidth, myHeight + 1,
						myPaint);
			}
		} else {
			int dy = myEndY - myStartY;
			canvas.drawBitmap(getBitmapFrom(), 0, dy, myPaint);
			if (dy > 0 && dy < myHeight) {
				canvas.drawLine(0, dy, myWidth + 1, dy, myPaint);
			} else if (dy < 0 && dy > -myHeight) {
				canvas.drawLine(0, dy + myHeight, myWidth + 1, dy + myHeight,
						myPaint);
			}
		}
	}
}
