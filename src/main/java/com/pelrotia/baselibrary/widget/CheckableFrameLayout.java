/*
 * A FrameLayout that keeps a checked flag, adds android:state_checked to its drawable state while
 * checked, and reports real changes to a single listener. setChecked is the only place the flag
 * changes; toggle goes through it too, so the drawable refresh and the listener always follow.
 */
package com.pelrotia.baselibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * 可选中的 FrameLayout。选中时带 state_checked，背景可用 selector 区分选中态。
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable, CheckableWidget {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;
    private OnExtCheckedChangeListener listener;

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value returns early, so drawables are not refreshed and the listener
        // does not fire.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // Makes the framework call onCreateDrawableState again so that a selector background
        // switches.
        refreshDrawableState();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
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

    @Override
    public void setOnExtCheckedChangeListener(OnExtCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked; without it mergeDrawableStates would have
        // no room in the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
