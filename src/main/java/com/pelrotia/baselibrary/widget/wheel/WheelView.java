/*
 * Shows the current item at the vertical centre with its neighbours above and below, all shifted
 * by scrollOffset while a drag is in progress. onTouchEvent adds up the drag distance and, each
 * time it passes half an item height, moves currentItem by one and subtracts a full item height,
 * so the selection steps as the finger moves. setCurrentItem clamps the index and notifies
 * listeners only on a real change.
 */
package com.pelrotia.baselibrary.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮：中间一行是当前项。上下拖动逐项切换，松手后停在最近的一项；点上下的项直接选中它。
 * 当前项改变时回调 OnWheelChangedListener。
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private WheelAdapter adapter;
    private int currentItem;
    private int textColor = Color.BLACK;
    private int itemHeight;
    private float scrollOffset;
    private float lastY;
    private float downY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        // Row height is 2.2 times the text size: 18 sp at density 2 gives 36 px text and 79 px
        // rows.
        itemHeight = (int) (textPaint.getTextSize() * 2.2f);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Trims the selection when the new adapter has fewer items; adapter must not be null here.
        if (currentItem >= adapter.getItemsCount()) {
            setCurrentItem(adapter.getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // With an empty or missing adapter count - 1 is -1, and max keeps the index at 0.
        index = Math.max(0, Math.min(index, count - 1));
        int old = currentItem;
        currentItem = index;
        invalidate();
        // Listeners fire only on an actual change, so a clamped or repeated value is silent.
        if (old != index) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    /**
     * 当前项的文字颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width allows the longest item length plus two, in text-size units, with a floor of 2, or
        // 4 when there is no adapter.
        int length = adapter == null ? 4 : Math.max(adapter.getMaximumLength(), 2);
        int width = (int) (textPaint.getTextSize() * (length + 2)) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null) {
            return;
        }
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2f;
        // Draws three rows on each side of the centre, so a row scrolling into view is already
        // drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            textPaint.setColor(i == 0 ? textColor : Color.GRAY);
            float y = centerY + i * itemHeight + scrollOffset;
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parents such as a ScrollView from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down selects earlier items. With 80 px rows, a 100 px downward drag
                // passes 40, selects the previous item and leaves a 20 px offset.
                while (scrollOffset > itemHeight / 2f && currentItem > 0) {
                    scrollOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
                    scrollOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release within a quarter row of the down point counts as a tap: tapping 160 px
                // below centre with 80 px rows selects the item two below.
                if (Math.abs(event.getY() - downY) < itemHeight / 4f) {
                    setCurrentItem(currentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight));
                }
                // Any remaining offset is dropped, so the selected row snaps back to centre.
                scrollOffset = 0;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }
}
