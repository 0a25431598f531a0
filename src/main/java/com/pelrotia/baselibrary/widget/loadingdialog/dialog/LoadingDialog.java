/*
 * Dialog in the library's dialog style whose loading layout is set in the constructor, so the text
 * view exists before setTitleText is called.
 */
package com.pelrotia.baselibrary.widget.loadingdialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.pelrotia.baselibrary.R;

/**
 * 加载中的对话框：转圈加一行文字。
 */
public class LoadingDialog extends Dialog {
    private final TextView titleView;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.widget_dialog_loading);
        titleView = (TextView) findViewById(R.id.widget_loading_text);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }
}
