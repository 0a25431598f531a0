/*
 * An ImageView that keeps a checked flag and flips it on every click. It exposes the flag as
 * state_checked, so a state list drawable can swap images. Only the attribute constructor exists,
 * so it is created by layout inflation.
 */
package com.pelrotia.publicwelfare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * 开关样式的 ImageView：点击时自己切换选中状态（页面另设的点击监听照常执行），选中时带
 * state_checked，图片用 selector 区分开关。状态改变时回调唯一的 OnCheckedChangeListener。
 */
public class ToggleImageView extends ImageView implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public ToggleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets taps reach performClick even when no click listener is set.
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Toggles before super runs, so any click listener already sees the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value does nothing, so the listener fires only on real changes.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onViewCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for state_checked, which mergeDrawableStates writes when
        // checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public interface OnCheckedChangeListener {
        void onViewCheckedChanged(View view, boolean isChecked);
    }
}
