/*
 * Shows a short toast by passing the context and message to APUtil.toast with Toast.LENGTH_SHORT.
 */
package com.pelrotia.baselibrary.utils;

import android.content.Context;
import android.widget.Toast;

import com.pelrotia.readlibrary.utils.APUtil;

public class ToastUtils {

    public static void showToastShort(Context context, String msg) {
        APUtil.toast(context, msg, Toast.LENGTH_SHORT);
    }
}
