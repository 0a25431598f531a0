/*
 * Paints each frame of the curl turn from the drag state kept by the base classes. It first finds
 * the pulled corner and where it has been pulled to, and from those the fold line and its normal.
 * It then paints the lower page whole, the upper page clipped to its flat side, and a filled,
 * mirrored shape for the turned-back part.
 */
package com.pelrotia.readlibrary.reader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.pelrotia.readlibrary.reader.Page;

/**
 * 仿真翻页：页角被拉起，折过去的部分露出纸背。
 * The corner on the turning edge nearest the touch (top or bottom) is pulled to twice the
 * finger's shift, so the fold runs through the finger. The fold is the line halfway between the
 * corner and where it was pulled to: the page stays flat on the far side, the part on the corner's
 * side is mirrored over the fold as the page's back, and the page below shows where it has gone.
 * Going forward the current page is turned away; going back the previous page is laid back over
 * the current one, starting fully turned. Pages are turned horizontally.
 */
class CurlV2AnimationProvider extends SimpleAnimationProvider {
    private final Paint myPaint = new Paint();
    private final Paint myBackPaint = new Paint();
    private final Paint myEdgePaint = new Paint();
    private final Path myPath = new Path();
    // 折线中点与指向页角的单位法向量
    private float myFoldX;
    private float myFoldY;
    private float myNormalX;
    private float myNormalY;

    CurlV2AnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
        myPaint.setAntiAlias(true);
        myBackPaint.setAntiAlias(true);
        myEdgePaint.setAntiAlias(true);
        myEdgePaint.setStyle(Paint.Style.STROKE);
        myEdgePaint.setStrokeWidth(2);
    }

    @Override
    protected void drawInternal(Canvas canvas) {
        final boolean toNext = getPageToScrollTo() == Page.PageIndex.next;
        final Bitmap top = toNext ? getBitmapFrom() : getBitmapTo();
        final Bitmap under = toNext ? getBitmapTo() : getBitmapFrom();

        final int edgeX = myDirection == Page.Direction.leftToRight ? 0 : myWidth;
        final float cornerX = edgeX;
        final float cornerY = myStartY > myHeight / 2 ? myHeight : 0;
        final float dx = myEndX - myStartX;
        // The vertical pull fades as the turn nears a whole page, so a finished turn has a
        // straight fold on the far edge and leaves nothing of the page behind.
        final float dy = (myEndY - myStartY) * (1 - Math.min(1f, Math.abs(dx) / myWidth));
        // Example, right to left, 1080 x 1920, drag from (1000, 1800) to (700, 1800): the corner
        // is (1080, 1920), dx is -300 and dy is 0, so the pulled corner is (480, 1920), the fold
        // is the vertical line x = 780 and the normal points right.
        float pulledX = cornerX + 2 * dx;
        if (!toNext) {
            // The previous page starts turned over past the far edge: a right-to-left pull of 2W.
            pulledX += edgeX == 0 ? 2 * myWidth : -2 * myWidth;
        }
        // A vertical move of 300, with |dx| at half the width, counts as 150, so the corner is
        // lifted 300.
        final float pulledY = cornerY + 2 * dy;

        final float vx = cornerX - pulledX;
        final float vy = cornerY - pulledY;
        final float length = (float) Math.sqrt(vx * vx + vy * vy);
        // The pulled corner is within a pixel of where it started, so there is no fold and the
        // upper page is shown whole; this happens at the start of a forward turn and the end of a
        // backward one.
        if (length < 1) {
            canvas.drawBitmap(top, 0, 0, myPaint);
            return;
        }
        myFoldX = (cornerX + pulledX) / 2;
        myFoldY = (cornerY + pulledY) / 2;
        myNormalX = vx / length;
        myNormalY = vy / length;

        // Painted first, so the flat part and the page back drawn next cover it wherever the upper
        // page still lies.
        canvas.drawBitmap(under, 0, 0, myPaint);

        // The clip limits the upper page to the flat side; save and restore drop the clip before
        // the back is drawn.
        buildPath(false);
        canvas.save();
        canvas.clipPath(myPath);
        canvas.drawBitmap(top, 0, 0, myPaint);
        canvas.restore();

        // The back of the page: the page colour, a little shaded, edged in the text colour.
        buildPath(true);
        myBackPaint.setColor(myBitmapManager.pageContext.paintContext.bgColor);
        canvas.drawPath(myPath, myBackPaint);
        myBackPaint.setColor(0x22000000);
        canvas.drawPath(myPath, myBackPaint);
        myEdgePaint.setColor((getTextColor() & 0x00ffffff) | 0x66000000);
        canvas.drawPath(myPath, myEdgePaint);
    }

    /**
     * The page rectangle cut at the fold: the flat part (away from the corner), or the turned
     * part (the corner's side) mirrored over the fold.
     */
    private void buildPath(boolean turned) {
        // Walks the rectangle's corners clockwise, keeping corners on the wanted side and adding
        // the point where an edge crosses the fold; if no corner lies on that side, the path is
        // left empty.
        final float[] xs = {0, myWidth, myWidth, 0};
        final float[] ys = {0, 0, myHeight, myHeight};
        myPath.reset();
        boolean first = true;
        for (int i = 0; i < 4; i++) {
            final int j = (i + 1) % 4;
            final float di = side(xs[i], ys[i], turned);
            final float dj = side(xs[j], ys[j], turned);
            if (di >= 0) {
                first = addPoint(xs[i], ys[i], turned, first);
            }
            if ((di >= 0) != (dj >= 0)) {
                // Crossing point by linear interpolation: di 100 and dj -300 give t = 0.25, a
                // quarter of the way along the edge.
                final float t = di / (di - dj);
                first = addPoint(xs[i] + t * (xs[j] - xs[i]), ys[i] + t * (ys[j] - ys[i]),
                        turned, first);
            }
        }
        myPath.close();
    }

    /**
     * Distance from the fold, positive on the wanted side.
     */
    private float side(float x, float y, boolean turned) {
        final float d = (x - myFoldX) * myNormalX + (y - myFoldY) * myNormalY;
        return turned ? d : -d;
    }

    private boolean addPoint(float x, float y, boolean turned, boolean first) {
        if (turned) {
            // Mirrors the point over the fold by moving it back twice its signed distance along
            // the normal; points on the fold stay where they are.
            final float d = 2 * side(x, y, true);
            x -= d * myNormalX;
            y -= d * myNormalY;
        }
        if (first) {
            myPath.moveTo(x, y);
        } else {
            myPath.lineTo(x, y);
        }
        return false;
    }
}
