/*
 * GridView that measures itself at the full height of its content and ignores touches unless item
 * clicks are turned on.
 */
package com.pelrotia.baselibrary.widget.noscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 不滚动的 GridView：按全部行的高度测量，用在 ScrollView 或对话框里。默认不响应触摸（如签到日历），
 * setItemClick(true) 后条目才可点击。
 */
public class NoScrollGridview extends GridView {
    private boolean itemClick;

    public NoScrollGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemClick(boolean itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size makes the grid lay out every row and report their total
        // height. The value is shifted right by 2 because the top two bits of a MeasureSpec hold
        // the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!itemClick) {
            // Returning false here lets the touch go to the parent instead.
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
