/*
 * Inflates the alert layout, keeps references to its title, edit field and two buttons, and places
 * it in a dialog from WindowUtil.newDialog. builder() must be called before any setter or show(),
 * since they all use these fields. The button setters wrap the caller's listener so the dialog
 * closes after that listener runs.
 */
package com.pelrotia.baselibrary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.baselibrary.R;
import com.pelrotia.baselibrary.utils.WindowUtil;

/**
 * 带标题、可选输入框和确定/取消两个按钮的对话框。用法：new MyAlertDialog(context).builder() 后链式设置，
 * show() 显示。按钮点击先回调传入的监听，再关闭对话框。
 */
public class MyAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private EditText editText;
    private TextView positiveButton;
    private TextView negativeButton;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        // Inflated without a parent, so the layout parameters on the XML root are not applied
        // here.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_dialog_alert, null);
        titleView = (TextView) view.findViewById(R.id.widget_alert_title);
        editText = (EditText) view.findViewById(R.id.widget_alert_edit);
        positiveButton = (TextView) view.findViewById(R.id.widget_alert_positive);
        negativeButton = (TextView) view.findViewById(R.id.widget_alert_negative);
        dialog = WindowUtil.newDialog(context);
        dialog.setContentView(view);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public MyAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 显示输入框并返回它
     */
    public EditText setEditor() {
        editText.setVisibility(View.VISIBLE);
        return editText;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
        return this;
    }

    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        // Replaces any earlier listener on this button, so calling a setter twice keeps only the
        // last listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismisses even when listener is null, so a button always closes the dialog.
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
