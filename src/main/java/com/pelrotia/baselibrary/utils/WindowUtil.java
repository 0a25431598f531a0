/*
 * Builds preconfigured windows: a wrap-content PopupWindow around a given view, dismissible by
 * outside touches or not, and a Dialog using the library's dialog style.
 */
package com.pelrotia.baselibrary.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelrotia.baselibrary.R;

/**
 * 窗口生成器．
 */
public class WindowUtil {

    /**
     * 使用 specifiedView 作为内容生成一个 PopupWindow
     *
     * @param context            上下文环境
     * @param specifiedView      已定义的视图
     * @param enableTouchDismiss 是否接受触摸外部消失
     */
    public static PopupWindow generatePopupWindow(Context context, View specifiedView, boolean enableTouchDismiss) {
        PopupWindow popupWindow = new PopupWindow(context);
        if (enableTouchDismiss) {
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // A background drawable is set in both branches; on older Android versions a
            // PopupWindow only dismisses on outside touches when it has one.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.setFocusable(false);
            // Not touchable: touch events go to the window below instead of the popup.
            popupWindow.setTouchable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        popupWindow.setContentView(specifiedView);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        return popupWindow;
    }

    public static Dialog newDialog(Context context) {
        return new Dialog(context, R.style.dialog);
    }
}
