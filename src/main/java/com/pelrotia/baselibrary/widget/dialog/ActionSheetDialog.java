/*
 * Wraps an APDialog anchored to the bottom of the screen. builder() must run first, because it
 * creates the dialog and finds the item container that every other method uses. Each addSheetItem
 * call inflates a row, colours it from SheetItemColor and appends it to the container. Clicking a
 * row dismisses the dialog before calling that row's listener.
 */
package com.pelrotia.baselibrary.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotia.baselibrary.R;

/**
 * 底部弹出的选项列表，最下面是“取消”。用法：new ActionSheetDialog(context).builder() 后链式设置，
 * addSheetItem 添加选项，show() 显示。点选项先关闭再回调该项的监听，which 是选项的序号（从 1 起）。
 */
public class ActionSheetDialog {
    private final Context context;
    private APDialog dialog;
    private LinearLayout sheetLayout;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Creates a fresh dialog on every call, so items added before a second call are lost.
     */
    public ActionSheetDialog builder() {
        dialog = new APDialog(context, R.layout.widget_dialog_action_sheet, R.style.ActionSheetDialogStyle);
        dialog.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        sheetLayout = (LinearLayout) dialog.findViewById(R.id.widget_sheet_items);
        dialog.findViewById(R.id.widget_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Fixed from the child count at the moment the item is added: with an empty container the
        // first item gets 1 and the second gets 2.
        final int which = sheetLayout.getChildCount() + 1;
        TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.widget_item_action_sheet, sheetLayout, false);
        item.setText(text);
        // getName holds a colour string for Color.parseColor, not a label.
        item.setTextColor(Color.parseColor(color.getName()));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A null listener still dismisses the dialog.
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        sheetLayout.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * which is the 1-based item number fixed in addSheetItem.
     */
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        Black("#333333");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
