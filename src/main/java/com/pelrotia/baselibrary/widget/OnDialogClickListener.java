/*
 * Click adapter for dialog buttons: onClick passes the public dialog field to onDialogClick, so
 * that field must be set before a click.
 */
package com.pelrotia.baselibrary.widget;

import android.app.Dialog;
import android.view.View;

/**
 * 对话框按钮的点击回调。dialog 由对话框在创建时填入（见 APPromptDialog.Builder.create），点击时原样交给
 * onDialogClick，关闭与否由实现决定。
 */
public abstract class OnDialogClickListener implements View.OnClickListener {
    public Dialog dialog;

    public abstract void onDialogClick(Dialog dialog);

    @Override
    public void onClick(View v) {
        onDialogClick(dialog);
    }
}
