/*
 * Adds nothing to ViewPager beyond the attribute constructor, so it can only be created from a
 * layout.
 */
package com.pelrotia.publicwelfare.view.cycle;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播图所用的 ViewPager，由 CycleViewPager 驱动。
 */
public class BaseViewPager extends ViewPager {

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
