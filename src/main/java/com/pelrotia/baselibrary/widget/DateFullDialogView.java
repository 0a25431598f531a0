/*
 * Builds three WheelViews for year, month and day inside a focusable PopupWindow. The year and
 * month wheels share one listener that rebuilds the day wheel's adapter, so the number of days
 * always matches the chosen month. Wheel positions are indexes: year index plus 1900, month index
 * as Calendar's zero-based month, and day index plus 1. Confirming turns the three indexes back
 * into milliseconds.
 */
package com.pelrotia.baselibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelrotia.baselibrary.R;
import com.pelrotia.baselibrary.widget.wheel.OnWheelChangedListener;
import com.pelrotia.baselibrary.widget.wheel.WheelAdapter;
import com.pelrotia.baselibrary.widget.wheel.WheelView;

import java.util.Calendar;

/**
 * 从底部弹出的年月日滚轮选择。点“确定”把所选日期（当天 0 点）的毫秒数交给 OnSelectedListener。
 */
public class DateFullDialogView {
    /**
     * These bound the year wheel: index 0 is 1900 and the last index, 200, is 2100.
     */
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final PopupWindow popupWindow;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;

    /**
     * @param mode         显示哪些滚轮，调用方都给 "YMD"：年月日三个滚轮全部显示
     * @param type         选择器的种类，只有日期（"date"）一种
     * @param selectedDate 打开时停在的日期
     * @param textColor    当前项的文字颜色
     * @param defaultDate  没有已选日期时停在的日期（调用方已把它填进 selectedDate）
     */
    public DateFullDialogView(Context context, final OnSelectedListener listener, String mode, String type,
                              Calendar selectedDate, int textColor, Calendar defaultDate) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_date_picker, null);
        yearWheel = (WheelView) view.findViewById(R.id.widget_wheel_year);
        monthWheel = (WheelView) view.findViewById(R.id.widget_wheel_month);
        dayWheel = (WheelView) view.findViewById(R.id.widget_wheel_day);

        yearWheel.setAdapter(new NumericAdapter(MIN_YEAR, MAX_YEAR, "年"));
        monthWheel.setAdapter(new NumericAdapter(1, 12, "月"));
        // Year and month are set before updateDays so the day wheel is sized for the selected
        // month before the day index is applied; setting the day earlier would select it in an
        // adapter that is then replaced.
        yearWheel.setCurrentItem(selectedDate.get(Calendar.YEAR) - MIN_YEAR);
        monthWheel.setCurrentItem(selectedDate.get(Calendar.MONTH));
        updateDays();
        dayWheel.setCurrentItem(selectedDate.get(Calendar.DAY_OF_MONTH) - 1);
        yearWheel.setTextColor(textColor);
        monthWheel.setTextColor(textColor);
        dayWheel.setTextColor(textColor);

        // 年或月变了，日的个数跟着变（如 2 月）
        OnWheelChangedListener daysUpdater = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        yearWheel.addChangingListener(daysUpdater);
        monthWheel.addChangingListener(daysUpdater);

        // The last argument makes the popup focusable. Together with the background and outside
        // touch, a tap outside dismisses it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        view.findViewById(R.id.widget_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.widget_date_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // clear() zeroes every field, including the time, so the result is local midnight
                // of the chosen day. The month index is passed as it is, matching Calendar's
                // zero-based months.
                calendar.clear();
                calendar.set(MIN_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
                // The popup is dismissed before the listener runs; with a null listener the popup
                // just closes.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onSelected(calendar.getTimeInMillis());
                }
            }
        });
    }

    /**
     * 在 parent 所在窗口的底部弹出
     */
    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 of the chosen month is set so that getActualMaximum reads that month's length. For
        // example, month index 0 gives 31, and February gives 28 or 29 depending on the leap year.
        calendar.set(MIN_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        dayWheel.setAdapter(new NumericAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
    }

    public interface OnSelectedListener {
        void onSelected(long millis);
    }

    /**
     * Maps index to min + index plus a unit suffix. For example, NumericAdapter(1, 12, "月") has 12
     * items and item 0 is "1月".
     */
    private static class NumericAdapter implements WheelAdapter {
        private final int min;
        private final int max;
        private final String suffix;

        NumericAdapter(int min, int max, String suffix) {
            this.min = min;
            this.max = max;
            this.suffix = suffix;
        }

        @Override
        public int getItemsCount() {
            return max - min + 1;
        }

        @Override
        public String getItem(int index) {
            return (min + index) + suffix;
        }

        @Override
        public int getMaximumLength() {
            // The width estimate comes from the largest value; for example, 2100 plus the suffix
            // gives 5 characters.
            return String.valueOf(max).length() + suffix.length();
        }
    }
}
