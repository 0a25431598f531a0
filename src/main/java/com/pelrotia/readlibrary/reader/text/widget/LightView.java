/*
 * A lightweight view tree that is drawn straight onto a Canvas instead of through Android Views.
 * Use runs in order: measure computes sizes bottom-up, setPosition places each child relative to
 * its parent, layout fixes bounds, and paint draws with one translation per child. Touch events
 * are fed in at the root using root coordinates. A down picks the child under the finger, and
 * every later event of that gesture goes to it. A click fires on up unless the finger moved beyond
 * touchSlop or a child with a listener takes it.
 */
package com.pelrotia.readlibrary.reader.text.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/******
 * 轻量级 View，它本身不是一个 View，而是直接画在画布上的
 */

public class LightView {
    public interface OnClickListener {
        void onClick(LightView v);
    }

    protected int id;                           //id

    protected LightView parent;
    /**
     * Child hit on the last ACTION_DOWN; every following event of that gesture is forwarded to it.
     */
    protected LightView target;

    protected OnClickListener clickListener;

    protected Drawable bgDrawable;
    protected List<LightView> children;

    protected boolean pendingPress;             //手势落在本区域内
    protected int lastX;                        //最后的 x
    protected int lastY;                        //最后的 y
    protected int touchSlop = 10;               //滑动距离
    protected boolean isVisible;                //是否显示

    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;

    protected int measuredWidth;
    protected int measuredHeight;

    protected int left;
    protected int top;
    protected int width;
    protected int height;

    /**
     * rect holds the bounds in parent coordinates as passed to layout. tmpRect is scratch space
     * reused by every findTarget call.
     */
    protected Rect rect = new Rect();
    protected Rect tmpRect = new Rect();

    public LightView() {
        children = new ArrayList<LightView>();
    }

    public void setId(int viewId) {
        id = viewId;
    }

    public int getId() {
        return id;
    }

    public void setParent(LightView parentLightView) {
        parent = parentLightView;
    }

    public LightView getParent() {
        return  parent;
    }

    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setBackground(Drawable background) {
        bgDrawable = background;
    }

    public void setPadding(int pl, int pt, int pr, int pb) {
        paddingLeft = pl;
        paddingTop = pt;
        paddingRight = pr;
        paddingBottom = pb;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Children are measured first. The result is the largest of the padding sums and each child's
     * size, so children overlap rather than stack and padding is not added to them. With padding
     * 4+4 and a child 100 wide, w is 100.
     */
    public void measure() {
        int w = paddingLeft + paddingRight;
        int h = paddingTop + paddingBottom;

        for(int i=0; i<getChildCount(); i++) {
            LightView child = getChildAt(i);

            child.measure();

            int childWidth = child.measuredWidth;
            int childHeight = child.measuredHeight;

            w = Math.max(w, childWidth);
            h = Math.max(h, childHeight);
        }

        setMeasuredDimension(w, h);
    }

    public void setMeasuredDimension(int w, int h) {
        measuredWidth = w;
        measuredHeight = h;
    }

    /**
     * Sets only the offset relative to the parent. layout later reads it to place this view as a
     * child.
     */
    public void setPosition(int x, int y) {
        left = x;
        top = y;
    }

    /**
     * r and b are exclusive edges, so width is r - l. Children are laid out at their own left/top
     * plus their measured size, so setPosition and measure must already have run.
     */
    public void layout(int l, int t, int r, int b) {
        left = l;
        top = t;
        width = r - left;
        height = b - top;

        rect.set(l, t, r, b);

        // The background covers the view in its own coordinates, where paint draws it, so layout
        // must run before paint or the drawable keeps stale bounds.
        if (bgDrawable != null) {
            bgDrawable.setBounds(0, 0, width, height);
        }

        //layout children
        for (int i=0; i<getChildCount(); i++) {
            LightView child = getChildAt(i);
            child.layout(child.left, child.top, child.left + child.measuredWidth, child.top + child.measuredHeight);
        }
    }

    /**
     * Draws this view first and then its children in add order, so later children end up on top.
     * Each child is translated to its left/top so it draws in its own coordinates, and
     * save/restore keeps that shift from leaking to its siblings.
     */
    public void paint(Canvas canvas) {
        onPaint(canvas);

        //paint children
        for (int i=0; i<getChildCount(); i++) {
            LightView child = getChildAt(i);
            canvas.save();
            canvas.translate(child.left, child.top);
            child.paint(canvas);
            canvas.restore();
        }
    }

    public void onPaint(Canvas canvas) {
        if (bgDrawable != null) bgDrawable.draw(canvas);
    }

    /**
     * rect is compared in layout coordinates and findTarget in absolute ones, and the same event
     * is passed to the target without any offset. Events are therefore expected in root
     * coordinates. Only ACTION_DOWN can return true.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean isInBound = false;
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pendingPress = true;
                lastX = x;
                lastY = y;
                target = null;
                if (getChildCount() > 0) {
                    target = findTarget(lastX, lastY);
                }
                isInBound = contains(x, y);
                break;

            case MotionEvent.ACTION_UP:
                if (pendingPress) {
                    // A child that has its own listener takes the click, and this view's listener
                    // is skipped. The child then fires its own listener when the event is
                    // forwarded below.
                    if ((target == null || target.clickListener == null) && clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (pendingPress) {
                    int deltaX = x - lastX;
                    int deltaY = y - lastY;

                    // Movement is measured from the down point. Going 10 or more in either axis
                    // cancels the press until the next down: from (100,100) to (105,112), dy is
                    // 12.
                    boolean pressed = Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop;
                    if (!pressed) {
                        pendingPress = false;
                        lastX = x;
                        lastY = y;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }

        // Forwarded for every action, including the down, so the target sets up its own press
        // state.
        if (target != null) target.onTouchEvent(event);

        return isInBound;
    }

    public void addView(LightView view) {
        // The parent link is what lets getAbsLeft and getAbsTop walk up the tree.
        view.setParent(this);
        children.add(view);
    }

    public void removeView(LightView view) {
        children.remove(view);
    }

    public void removeAllView() {
        children.clear();
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * An index at or past the end gives null instead of throwing.
     */
    public LightView getChildAt(int index) {
        LightView view = null;
        if (index < children.size()) {
            view = children.get(index);
        }
        return view;
    }

    /**
     * Hit testing uses the width and height set by layout, in absolute coordinates. When children
     * overlap, the first one added wins.
     */
    public LightView findTarget(int x, int y) {
        LightView target = null;

        int count = getChildCount();
        for (int i=0; i<count; i++) {
            LightView child = getChildAt(i);
            tmpRect.set(0, 0, child.getWidth(), child.getHeight());
            tmpRect.offset(child.getAbsLeft(), child.getAbsTop());

            if (tmpRect.contains(x, y)) {
                target = child;
                break;
            }
        }

        return target;
    }

    public boolean contains(int x, int y) {
        return rect.contains(x, y);
    }

    //在子节点中查找节点
    public LightView findViewById(int viewId) {
        LightView view = null;

        if (id == viewId) {
            view = this;
        } else {
            for (int i=0; i< getChildCount(); i++) {
                LightView child = getChildAt(i);
                view = child.findViewById(viewId);
                if (view != null) {
                    break;
                }
            }
        }

        return view;
    }

    /**
     * Only a flag; paint never reads it.
     */
    public void setVisibility(boolean visibility) {
        isVisible = visibility;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Adds up each left offset along the parent chain. A view at 10 inside a parent at 20 gives
     * 30.
     */
    public int getAbsLeft() {
        if (parent != null) {
            return left + parent.getAbsLeft();
        }

        return left;
    }

    public int getAbsTop() {
        if (parent != null) {
            return top + parent.getAbsTop();
        }
        return top;
    }
}
