/*
 * Contract for widgets with a checked state, letting callers register a listener for check
 * changes.
 */
package com.pelrotia.baselibrary.widget;

/**
 * 当一个控件可以某种方式被选中时，才可以有监听选中事件的能力
 */
public interface CheckableWidget {
    void setOnExtCheckedChangeListener(OnExtCheckedChangeListener listener);
}
