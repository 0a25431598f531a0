/*
 * Base state machine for a page-turn animation, shared by the page widget and the subclasses that
 * draw. A drag calls startManualScrolling, then scrollTo for each move, then
 * startAnimatedScrolling with the release point. A turn with no drag calls the page-index overload
 * instead. In both cases doStep then moves the end point frame by frame until it calls
 * terminate(). setup must run first, because every later step reads the direction and page size it
 * stores. Subclasses supply the drawing, the frame step and which page a point leads to, and they
 * read page bitmaps through the shared BitmapManager.
 */
package com.pelrotia.readlibrary.reader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelrotia.readlibrary.reader.Page;

/**
 * 翻页动画基类。
 * A turn is a line from a start point to an end point: a drag moves the end point with the
 * finger, then an animated scroll moves it on each frame (doStep) until the turn is done
 * (AnimatedScrollingForward, landing on getPageToScrollTo()) or the page is back in place
 * (AnimatedScrollingBackward, landing on the current page).
 */
public abstract class AnimationProvider {

    public enum Mode {
        NoScrolling(false), // 静止
        ManualScrolling(false), // 手指拖动
        AnimatedScrollingForward(true), // 动画翻到目标页
        AnimatedScrollingBackward(true); // 动画退回当前页

        /**
         * True while the provider moves by itself on each frame.
         */
        public final boolean Auto;

        Mode(boolean auto) {
            Auto = auto;
        }
    }

    protected Mode myMode = Mode.NoScrolling;
    protected final BitmapManager myBitmapManager;
    protected Page.Direction myDirection;
    protected int myStartX;
    protected int myStartY;
    protected int myEndX;
    protected int myEndY;
    protected int myWidth;
    protected int myHeight;
    /**
     * Pixels the end point moves on the next step; the sign is the way it moves.
     */
    protected float mySpeed;
    /**
     * Only recorded here: isPaused reports it, and terminate clears it.
     */
    private boolean myPaused;

    protected AnimationProvider(BitmapManager bitmapManager) {
        myBitmapManager = bitmapManager;
    }

    public Mode getMode() {
        return myMode;
    }

    /**
     * The points stay, so getPageToScrollTo() still names the page a finished turn landed on.
     */
    public void terminate() {
        myMode = Mode.NoScrolling;
        myPaused = false;
    }

    public boolean inProgress() {
        return myMode != Mode.NoScrolling;
    }

    public boolean isPaused() {
        return myPaused;
    }

    public void pauseAnimation() {
        myPaused = true;
    }

    public void resumeAnimation() {
        myPaused = false;
    }

    public void setup(Page.Direction direction, int width, int height) {
        myDirection = direction;
        myWidth = width;
        myHeight = height;
    }

    public void startManualScrolling(int x, int y) {
        // A running animation is not interrupted by a new touch; the touch is ignored until the
        // animation ends.
        if (myMode.Auto) {
            return;
        }
        myMode = Mode.ManualScrolling;
        myStartX = myEndX = x;
        myStartY = myEndY = y;
    }

    public void scrollTo(int x, int y) {
        if (myMode == Mode.ManualScrolling) {
            myEndX = x;
            myEndY = y;
        }
    }

    /**
     * Ends a drag released at (x, y): past a tenth of the page the turn is finished, otherwise
     * the page goes back.
     */
    public void startAnimatedScrolling(int x, int y, int speed) {
        if (myMode != Mode.ManualScrolling) {
            return;
        }
        myEndX = x;
        myEndY = y;
        final int shift = getScrollingShift();
        final int size = myDirection.IsHorizontal ? myWidth : myHeight;
        // Example: a horizontal page 1080 wide gives a threshold of 108, so a release 300 pixels
        // left of the start (shift -300) turns the page, while one 80 pixels off sends it back.
        final boolean forward = Math.abs(shift) > size / 10;
        myMode = forward ? Mode.AnimatedScrollingForward : Mode.AnimatedScrollingBackward;
        // Forward goes on the way the finger went; backward returns toward the start.
        mySpeed = (shift < 0) == forward ? -1 : 1;
        startAnimatedScrollingInternal(speed);
    }

    /**
     * Turns to pageIndex without a drag, starting at (x, y) when given. A running turn is left to
     * finish.
     */
    public void startAnimatedScrolling(Page.PageIndex pageIndex, Integer x, Integer y, int speed) {
        if (myMode.Auto) {
            return;
        }
        // Clears any leftover pause before the turn begins.
        terminate();
        myMode = Mode.AnimatedScrollingForward;
        final boolean next = pageIndex == Page.PageIndex.next;
        // With right-to-left pages the next page is reached by moving left, so the end point
        // moves toward smaller x; likewise up moves toward smaller y.
        if (myDirection == Page.Direction.rightToLeft || myDirection == Page.Direction.up) {
            mySpeed = next ? -1 : 1;
        } else {
            mySpeed = next ? 1 : -1;
        }
        setupAnimatedScrollingStart(x, y);
        startAnimatedScrollingInternal(speed);
    }

    /**
     * The page the current turn leads to, judged from where the end point is.
     */
    public Page.PageIndex getPageToScrollTo() {
        return getPageToScrollTo(myEndX, myEndY);
    }

    public abstract Page.PageIndex getPageToScrollTo(int x, int y);

    public void draw(Canvas canvas) {
        drawInternal(canvas);
    }

    protected abstract void drawInternal(Canvas canvas);

    /**
     * One frame of an animated scroll; terminate() when it is done.
     */
    abstract void doStep();

    protected abstract void setupAnimatedScrollingStart(Integer x, Integer y);

    protected abstract void startAnimatedScrollingInternal(int speed);

    protected int getScrollingShift() {
        // Positive when the end point lies right of or below the start, along the axis the pages
        // turn on.
        return myDirection.IsHorizontal ? myEndX - myStartX : myEndY - myStartY;
    }

    protected Bitmap getBitmapFrom() {
        return myBitmapManager.getBitmap(Page.PageIndex.current);
    }

    protected Bitmap getBitmapTo() {
        // Follows the end point, so the target bitmap can switch between next and previous while a
        // drag crosses back over its start.
        return myBitmapManager.getBitmap(getPageToScrollTo());
    }

    protected int getTextColor() {
        return myBitmapManager.pageContext.paintContext.textPaint.getColor();
    }
}
