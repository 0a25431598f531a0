/*
 * Runs a timed shutter reveal: the next page is uncovered from the top down over the current one,
 * with a short shaded band at the edge. startAnimatedScrolling clamps the range and speed and
 * records a start time. Each doStep places the edge from elapsed time and terminates once it
 * reaches the target. resumeAnimatedScrolling restarts the clock from the last edge, so a paused
 * run continues where it stopped.
 */
package com.pelrotia.readlibrary.reader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.pelrotia.readlibrary.ProjectConfig;
import com.pelrotia.readlibrary.reader.Page;

class ShutterAnimationProvider extends AnimationProvider {
    private final Paint mySapPaint = new Paint();
    private final Rect mySapTmpRect = new Rect();
    protected int mySapStartY;
    protected int mySapLastY;
    protected int mySapFromY;
    protected int mySapToY;

    protected float mySapSpeedY;
    protected long mySapStartTimeMillis;

    @Override
    public Page.PageIndex getPageToScrollTo(int x, int y) {
        return Page.PageIndex.next;
    }

    ShutterAnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
    }

    public void startAnimatedScrolling(int fromY, int toY, int startY, int speed) {
        mySapFromY = Math.min(myHeight, Math.max(0, fromY));
        mySapToY = Math.min(myHeight, Math.max(0, toY));
        // The start point is clamped between the raw fromY and toY, not the clamped ones.
        mySapStartY = Math.min(toY, Math.max(fromY, startY));
        mySapLastY = mySapStartY;
        speed = Math.min(ProjectConfig.MAX_SHUTTER_SPEED, Math.max(ProjectConfig.MIN_SHUTTER_SPEED, speed));
        mySapDesireSpeed = speed;
        // Speed becomes a divisor and then pixels per second. Speed 80 gives 45-20=25, so a
        // 0..1000 range moves 40 px/s. Speed 40 gives 120-60=60, or 16 px/s after the int cast
        // truncates.
        mySapSpeedY = (int) (((float) (mySapToY - mySapFromY)) / (speed >= 60 ? (int) (45 - speed * 0.25f) : (int) (120 - speed * 1.5f)));
        myMode = Mode.AnimatedScrollingForward;
        mySapStartTimeMillis = System.currentTimeMillis();
        // The band fades from the text color at alpha 0x66 down to fully transparent.
        final int endColor = getTextColor() & 0x00ffffff;
        final int startColor = 0x66000000 | endColor;
        gradientBlock = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
    }

    public void resumeAnimatedScrolling(int speed) {
        super.resumeAnimation();
        speed = Math.min(ProjectConfig.MAX_SHUTTER_SPEED, Math.max(ProjectConfig.MIN_SHUTTER_SPEED, speed));
        mySapDesireSpeed = speed;
        mySapSpeedY = (int) (((float) (mySapToY - mySapFromY)) / (speed >= 60 ? (int) (45 - speed * 0.25f) : (int) (120 - speed * 1.5f)));
        // A fresh start time taken from the last edge keeps the elapsed-time formula in doStep
        // correct after a pause.
        mySapStartY = mySapLastY;
        mySapStartTimeMillis = System.currentTimeMillis();
    }

    /**
     * Both base hooks are left empty because startAnimatedScrolling sets up this animation itself.
     */
    @Override
    protected void setupAnimatedScrollingStart(Integer x, Integer y) {
        //do nothing
    }

    @Override
    protected void startAnimatedScrollingInternal(int speed) {
        //do nothing
    }

    @Override
    void doStep() {
        // Only auto modes move the edge. Any other mode leaves it where it is.
        if (!getMode().Auto) {
            return;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        // Elapsed time is floored at zero so that a clock stepping backward cannot move the edge
        // above its start.
        float dt = Math.max(0, currentTimeMillis - mySapStartTimeMillis) / 1000f;
        mySapLastY = (int) (mySapStartY + mySapSpeedY * dt);
        // Reaching toY pins the edge there and ends the animation.
        if (mySapLastY >= mySapToY) {
            mySapLastY = mySapToY;
            terminate();
        }
    }

    @Override
    protected int getScrollingShift() {
        // The shift is the absolute edge position, not a delta.
        return mySapLastY;
    }

    private GradientDrawable gradientBlock;
    private int mySapDesireSpeed;

    public int getSpeed() {
        return mySapDesireSpeed;
    }

    @Override
    protected void drawInternal(Canvas canvas) {
        mySapPaint.setColor(getTextColor());
        int y = mySapLastY;
        y = Math.min(mySapToY, y);
        final Bitmap to = getBitmapTo();
        // Only the rows above the edge come from the next page. The same rectangle is used as
        // source and destination, so nothing is scaled.
        mySapTmpRect.set(0, 0, to.getWidth(), y);
        canvas.drawBitmap(getBitmapFrom(), 0, 0, mySapPaint);
        canvas.drawBitmap(to, mySapTmpRect, mySapTmpRect, mySapPaint);
        // A 15-pixel gradient band just below the edge marks the shutter.
        gradientBlock.setBounds(0, y, myWidth, y + 15);
        gradientBlock.draw(canvas);
    }
}
