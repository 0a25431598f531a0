/*
 * Supplies the motion for turns that move straight along one axis: which page a point leads to,
 * where a turn without a drag starts, and an accelerating step per frame. That leaves only drawing
 * to subclasses. doStep reads the mode set by the base class and ends the turn through
 * terminate().
 */
package com.pelrotia.readlibrary.reader.view;

import com.pelrotia.readlibrary.reader.Page;

/**
 * Moves the end point along the turning axis, faster on each step, until it is a whole page
 * from the start (the turn is done) or back at the start (the page went back). Subclasses only
 * draw.
 */
abstract class SimpleAnimationProvider extends AnimationProvider {
    private float mySpeedFactor;

    SimpleAnimationProvider(BitmapManager bitmapManager) {
        super(bitmapManager);
    }

    /**
     * With right-to-left pages, moving left leads to the next page and moving right to the
     * previous one; a point not yet moved counts as next there.
     */
    @Override
    public Page.PageIndex getPageToScrollTo(int x, int y) {
        switch (myDirection) {
            case rightToLeft:
                return myStartX < x ? Page.PageIndex.previous : Page.PageIndex.next;
            case leftToRight:
                return myStartX < x ? Page.PageIndex.next : Page.PageIndex.previous;
            case up:
                return myStartY < y ? Page.PageIndex.previous : Page.PageIndex.next;
            default:
                return myStartY < y ? Page.PageIndex.next : Page.PageIndex.previous;
        }
    }

    /**
     * Without a point the turn starts at the bottom right corner.
     */
    @Override
    protected void setupAnimatedScrollingStart(Integer x, Integer y) {
        if (x == null || y == null) {
            x = myWidth;
            y = myHeight;
        }
        myStartX = myEndX = x;
        myStartY = myEndY = y;
    }

    /**
     * Speed 7 makes each step 1.4 times the one before, from 10 pixels.
     */
    @Override
    protected void startAnimatedScrollingInternal(int speed) {
        // Speed 0 gives a factor of 1 and a steady 10 pixels per step; larger speeds make the step
        // grow faster.
        mySpeedFactor = (float) Math.pow(1.05, speed);
        mySpeed = mySpeed < 0 ? -10 : 10;
    }

    @Override
    void doStep() {
        if (!getMode().Auto) {
            return;
        }
        if (myDirection.IsHorizontal) {
            // The float speed is truncated to whole pixels when added.
            myEndX += (int) mySpeed;
        } else {
            myEndY += (int) mySpeed;
        }
        final int shift = getScrollingShift();
        if (getMode() == Mode.AnimatedScrollingForward) {
            final int bound = myDirection.IsHorizontal ? myWidth : myHeight;
            // Ends as soon as the shift is a whole page in either direction; the end point is left
            // where the step put it.
            if (Math.abs(shift) >= bound) {
                terminate();
                return;
            }
        } else if (mySpeed > 0 ? shift >= 0 : shift <= 0) {
            myEndX = myStartX;
            myEndY = myStartY;
            terminate();
            return;
        }
        mySpeed *= mySpeedFactor;
    }
}
