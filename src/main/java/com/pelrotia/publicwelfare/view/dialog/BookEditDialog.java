/*
 * Shows the book edit layout as a dialog pinned to the bottom of the screen. It stretches to the
 * full display width, with a transparent window background and no dimming behind it.
 */
package com.pelrotia.publicwelfare.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelrotia.publicwelfare.R;

public class BookEditDialog extends Dialog {
    private Context mContext;

    public BookEditDialog(@NonNull Context context) {
        super(context, R.style.EditDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with a null parent, so the width its root view declares is not
        // applied; the window width is set explicitly below instead.
        View view= LayoutInflater.from(mContext).inflate(R.layout.dialog_book_edit,null);
        setContentView(view);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The default display's width in pixels, so the dialog spans the whole screen edge to
        // edge.
        lp.width = display.getWidth(); //设置宽度
        // A dim amount of 0 leaves the content behind the dialog at full brightness.
        window.setDimAmount(0f);
        // The changed attributes take effect only once they are written back to the window.
        window.setAttributes(lp);
    }
}
