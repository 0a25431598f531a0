/*
 * The order of calls matters. setCycle must come before setData, because realPosition, which sets
 * click indices and the first page, depends on isCycle. setTime should come before setWheel, which
 * schedules the first tick with the current interval. setData binds views as pages, wires clicks
 * to infos by real index and rebuilds the dots. The page listener keeps the dots on the real index
 * and, when a swipe settles on a copy page, jumps to its real page.
 */
package com.pelrotia.publicwelfare.view.cycle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrotia.baselibrary.entity.CarouselEntity;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.readlibrary.utils.PixelUtil;

import java.util.List;

/**
 * 轮播图控制器：驱动 bannerLayout 里的 BaseViewPager（banner_view）和圆点指示（bottom_indicator）。
 * 循环时页面首尾各多一页（最后一项的副本在前、第一项的副本在后，由调用方加好），停在副本上时
 * 无动画地跳到对应的真实页。自动播放按 setTime 的间隔翻到下一页。
 */
public class CycleViewPager {
    private final Context context;
    private final BaseViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final CycleViewPagerHandler handler;
    private List<View> views;
    private List<CarouselEntity> infos;
    private ImageCycleViewListener listener;
    private boolean isCycle;
    private boolean isWheel;
    /**
     * Autoplay interval in milliseconds, 5000 unless setTime changes it. It is read each time the
     * runnable reschedules.
     */
    private int time = 5000;

    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the loop without rescheduling when autoplay is off or there is at most one
            // page.
            if (!isWheel || views == null || views.size() <= 1) {
                return;
            }
            // While the pager is hidden the turn is skipped, but the loop keeps rescheduling.
            if (viewPager.isShown()) {
                // For example, in cycle mode with five pages (three real), page 3 moves to the
                // copy at 4, and the idle handler then jumps to 1. Without cycling, the last page
                // wraps to 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size(), true);
            }
            handler.postDelayed(this, time);
        }
    };

    public CycleViewPager(RelativeLayout bannerLayout, Context context) {
        this.context = context;
        this.viewPager = bannerLayout.findViewById(R.id.banner_view);
        this.indicatorLayout = bannerLayout.findViewById(R.id.bottom_indicator);
        this.handler = new CycleViewPagerHandler(context);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Dots follow the real index, so a copy page lights the same dot as the page it
                // copies.
                selectIndicator(realPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Acts only once scrolling has settled, so the jump never interrupts a drag.
                if (state != ViewPager.SCROLL_STATE_IDLE || !isCycle || views == null || views.size() <= 1) {
                    return;
                }
                int current = viewPager.getCurrentItem();
                // For example, with five pages, settling on 0 jumps to 3 and settling on 4 jumps
                // to 1, both without animation.
                if (current == 0) {
                    viewPager.setCurrentItem(views.size() - 2, false);
                } else if (current == views.size() - 1) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        });
    }

    /**
     * 是否循环（views 首尾带副本页）
     */
    public void setCycle(boolean cycle) {
        this.isCycle = cycle;
    }

    /**
     * @param views 每页的 View，循环时首尾各多一页副本
     * @param infos 每项的数据，顺序与真实页一致
     */
    public void setData(List<View> views, List<CarouselEntity> infos, ImageCycleViewListener listener) {
        this.views = views;
        this.infos = infos;
        this.listener = listener;
        for (int i = 0; i < views.size(); i++) {
            // Captured as the real index, so a copy page reports the same item as its real page.
            final int position = realPosition(i);
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the listener and infos fields at click time. The bounds check skips
                    // any index outside infos.
                    if (CycleViewPager.this.listener != null && position >= 0 && position < CycleViewPager.this.infos.size()) {
                        CycleViewPager.this.listener.onImageClick(CycleViewPager.this.infos.get(position), position, v);
                    }
                }
            });
        }
        indicatorLayout.removeAllViews();
        // A single item gets no dots at all.
        if (infos.size() > 1) {
            // Dots are 8dp square with a 4dp margin on each side, which leaves 8dp between
            // neighbours.
            int size = PixelUtil.dpToPx(context, 8);
            for (int i = 0; i < infos.size(); i++) {
                View dot = new View(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = lp.rightMargin = size / 2;
                indicatorLayout.addView(dot, lp);
            }
        }
        // A new adapter on each call, so the pager rebuilds every page from the new list.
        viewPager.setAdapter(new ViewAdapter());
        // Cycle mode starts on page 1, the first real page. Otherwise the pager starts on page 0.
        int first = isCycle && views.size() > 1 ? 1 : 0;
        viewPager.setCurrentItem(first, false);
        selectIndicator(realPosition(first));
    }

    /**
     * 是否自动播放
     */
    public void setWheel(boolean wheel) {
        this.isWheel = wheel;
        // Clears any pending tick first, so repeated calls never leave two loops running.
        handler.removeCallbacks(wheelRunnable);
        if (wheel) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    /**
     * 自动播放的间隔，毫秒
     */
    public void setTime(int time) {
        this.time = time;
    }

    /**
     * 圆点指示居中显示
     */
    public void setIndicatorCenter() {
        // The cast assumes the indicator sits in a RelativeLayout. Dropping the right-align rule
        // and adding center-horizontal moves it to the middle.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorLayout.setLayoutParams(lp);
        indicatorLayout.setGravity(Gravity.CENTER);
    }

    private int realPosition(int position) {
        if (!isCycle || views == null || views.size() <= 1) {
            return position;
        }
        if (position == 0) {
            // For example, with five pages, position 0 (the copy of the last item) maps to 2, the
            // last real index. Position 4 maps to 0, and the others shift down by one.
            return views.size() - 3;
        }
        if (position == views.size() - 1) {
            return 0;
        }
        return position - 1;
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Each call rebuilds every dot's drawable. Only the dot at position gets the first
            // color.
            dot.setColor(Color.parseColor(i == position ? "#3F7FBF" : "#CCCCCC"));
            indicatorLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    public interface ImageCycleViewListener {
        void onImageClick(CarouselEntity carouseEntity, int position, View imageView);
    }

    private class ViewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Counts the copy pages too, so the pager can scroll onto them.
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // Each page object is the View itself, which is why isViewFromObject compares
            // identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
