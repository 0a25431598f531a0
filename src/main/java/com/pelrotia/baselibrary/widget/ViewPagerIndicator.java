/*
 * Draws one grey dot per page and a coloured dot at currentPage + offset. The pager callbacks
 * update only those two fields and invalidate. Dots sit four radii apart and the row is centred
 * horizontally in the view.
 */
package com.pelrotia.baselibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的圆点指示器：每页一个灰点，当前页的彩点随翻页滑动。由页面的 OnPageChangeListener 转调
 * onPageScrolled / onPageSelected。
 */
public class ViewPagerIndicator extends View {
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private int totalPages;
    private int currentPage;
    private float offset;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setColor(Color.parseColor("#CCCCCC"));
        selectedPaint.setColor(Color.parseColor("#3F7FBF"));
        setRadius(4);
    }

    /**
     * @param radius 圆点半径，单位 dp
     */
    public void setRadius(int radius) {
        // Converts dp to pixels: 4 dp at density 2 gives an 8 px radius and 32 px between dot
        // centres.
        this.radius = radius * getResources().getDisplayMetrics().density;
        requestLayout();
        invalidate();
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        // Clamps the current page when the page count shrinks; with zero pages it becomes 0.
        if (currentPage >= totalPages) {
            currentPage = Math.max(0, totalPages - 1);
            offset = 0;
        }
        requestLayout();
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        // positionOffset runs from 0 up to 1 and slides the selected dot part of the way toward
        // the next page.
        offset = positionOffset;
        invalidate();
    }

    public void onPageSelected(int position) {
        currentPage = position;
        offset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each page gets a slot four radii wide, which holds the dot's diameter plus a gap of the
        // same width.
        int width = (int) (totalPages * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (totalPages <= 0) {
            return;
        }
        float spacing = radius * 4;
        // Centres the row. With width 200, 3 pages and spacing 32, start = (200-96)/2+16 = 68, so
        // the dots fall at 68, 100 and 132.
        float start = (getWidth() - totalPages * spacing) / 2 + spacing / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < totalPages; i++) {
            canvas.drawCircle(start + i * spacing, cy, radius, normalPaint);
        }
        canvas.drawCircle(start + (currentPage + offset) * spacing, cy, radius, selectedPaint);
    }
}
