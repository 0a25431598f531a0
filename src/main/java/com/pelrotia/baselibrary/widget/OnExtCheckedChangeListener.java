/*
 * Callback contract that reports a view and its new checked state.
 */
package com.pelrotia.baselibrary.widget;

import android.view.View;

/**
 * CheckableWidget 选中状态改变的监听
 */
public interface OnExtCheckedChangeListener {
    void onCheckedChanged(View view, boolean isChecked);
}
