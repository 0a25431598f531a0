/*
 * Two small view helpers: one hides the soft keyboard for the window a view belongs to, and one
 * sets text with null shown as an empty string.
 */
package com.pelrotia.baselibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class ActivityUtils {

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInputFromWindow(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null; in that case nothing is hidden.
        if (imm != null) {
            // Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 设置文本，null显示为空
     */
    public static void setDataToView(TextView view, String data) {
        view.setText(data == null ? "" : data);
    }
}
