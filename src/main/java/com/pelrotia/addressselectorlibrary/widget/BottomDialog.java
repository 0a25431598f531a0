/*
 * Puts an AddressSelector in a dialog pinned to the bottom of the screen at full width, and passes
 * every listener and style setter straight to it. The dialog never dismisses itself on close or on
 * completion; callers do that from the listeners.
 */
package com.pelrotia.addressselectorlibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.pelrotia.baselibrary.R;

/**
 * 从底部弹出的地址选择对话框，内容是一个 AddressSelector。
 */
public class BottomDialog extends Dialog {
    private final AddressSelector selector;

    public BottomDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        selector = new AddressSelector(context);
        setContentView(selector.getView());
        // Bottom gravity and MATCH_PARENT width make the content span the screen's bottom edge
        // instead of sitting centred.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        selector.setOnAddressSelectedListener(listener);
    }

    /**
     * 点“关闭”时回调
     */
    public void setDialogDismisListener(AddressSelector.OnDialogCloseListener listener) {
        // Only the close button inside the selector calls this listener; other ways of dismissing
        // the dialog do not reach it.
        selector.setOnDialogCloseListener(listener);
    }

    public void setSelectorAreaPositionListener(AddressSelector.onSelectorAreaPositionListener listener) {
        selector.setOnSelectorAreaPositionListener(listener);
    }

    /**
     * @param textSize sp
     */
    public void setTextSize(float textSize) {
        selector.setTextSize(textSize);
    }

    public void setIndicatorBackgroundColor(int colorRes) {
        // Colour setters take resource ids, which AddressSelector resolves.
        selector.setIndicatorBackgroundColor(colorRes);
    }

    public void setTextSelectedColor(int colorRes) {
        selector.setTextSelectedColor(colorRes);
    }

    public void setTextUnSelectedColor(int colorRes) {
        selector.setTextUnSelectedColor(colorRes);
    }
}
