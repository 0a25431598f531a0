/*
 * Builds a non-cancelable prompt dialog. Its content is either a message with an optional title,
 * or a custom layout. Its buttons are either one middle button or a left/right pair. The Builder
 * only records choices; create inflates the prompt layout, fills or replaces the content area, and
 * then configures the buttons. Calling either setMiddleButton switches to the single-button form,
 * which ignores any left or right settings. Each non-null button listener is given the created
 * dialog before it becomes the button's click handler, so a listener reused in a later create
 * points at the newer dialog.
 */
package com.pelrotia.baselibrary.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrotia.baselibrary.R;
import com.pelrotia.baselibrary.widget.OnDialogClickListener;

public class APPromptDialog extends APDialog {

    /**
     * Dialogs are made through the Builder. Back press and outside taps do not close this dialog,
     * so it closes only from code such as the button handlers.
     */
    protected APPromptDialog(Context context) {
        super(context, R.layout.ap_dialog_prompt);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        private Context bContext;
        private int bCustomViewResId;
        private String bTitle;
        private String bMsg;
        private String bBtnLeftText;
        private OnDialogClickListener bBtnLeftOnClickListener;
        private String bBtnRightText;
        private OnDialogClickListener bBtnRightOnClickListener;
        private boolean isBtnMiddleStyle;
        private String bBtnMiddleText;
        private OnDialogClickListener bBtnMiddleOnClickListener;
        /**
         * Boxed so that null means no color was given and the layout's own text color stays.
         */
        private Integer leftButtonTextColor;
        private Integer rightButtonTextColor;
        private Integer middleButtonTextColor;
        /**
         * True by default, which caps the message at two lines. Only the two-argument setMsg can
         * turn this off.
         */
        private boolean maxlines;
        /**
         * 建立，获取context
         */
        public static Builder from(Context context) {
            return new Builder(context);
        }

        private Builder(Context context) {
            this.bContext = context;
            // -1 means no custom layout, so create fills in the message and title views.
            this.bCustomViewResId = -1;
            this.isBtnMiddleStyle = false;
            // An empty default title makes create hide the title view.
            this.bTitle = "";
            maxlines = true;
        }

        /**
         * 设置自定义内容
         * @param resLayoutId 资源Id
         */
        public Builder setCustomView(int resLayoutId) {
            this.bCustomViewResId = resLayoutId;
            return this;
        }

        /**
         * 设置消息文本
         * @param msg
         */
        public Builder setMsg(String msg) {
            this.bMsg = msg;
            return this;
        }
        /**
         * Passing false lets the message use as many lines as it needs.
         */
        public Builder setMsg(String msg,boolean maxlines) {
            this.bMsg = msg;
            this.maxlines=maxlines;
            return this;
        }

        /**
         * 设置标题
         * @param title
         */
        public Builder setTitle(String title) {
            this.bTitle = title;
            return this;
        }

        /**
         * 设置在两个按钮的左边按钮的文本及按钮回调
         * @param text 按钮文本
         * @param listener 按钮回调
         */
        public Builder setLeftButton(String text, OnDialogClickListener listener) {
            this.bBtnLeftText = text;
            this.bBtnLeftOnClickListener = listener;
            return this;
        }

        /**
         * 设置在两个按钮的右边按钮的文本及按钮回调
         * @param text 按钮文本
         * @param listener 按钮回调
         */
        public Builder setRightButton(String text, OnDialogClickListener listener) {
            this.bBtnRightText = text;
            this.bBtnRightOnClickListener = listener;
            return this;
        }
        /**
         * 设置在两个按钮的左边按钮的文本及按钮回调
         * @param text 按钮文本
         * @param listener 按钮回调
         */
        public Builder setLeftButton(String text, int textColor,OnDialogClickListener listener) {
            this.bBtnLeftText = text;
            this.bBtnLeftOnClickListener = listener;
            leftButtonTextColor =textColor;
            return this;
        }

        /**
         * 设置在两个按钮的右边按钮的文本及按钮回调
         * @param text 按钮文本
         * @param listener 按钮回调
         */
        public Builder setRightButton(String text, int textColor,OnDialogClickListener listener) {
            this.bBtnRightText = text;
            this.bBtnRightOnClickListener = listener;
            rightButtonTextColor =textColor;
            return this;
        }

        /**
         * 设置一个按钮的文本及按钮回调
         * @param text 按钮文本
         * @param listener 按钮回调
         */
        public Builder setMiddleButton(String text, OnDialogClickListener listener) {
            this.isBtnMiddleStyle = true;
            this.bBtnMiddleText = text;
            this.bBtnMiddleOnClickListener = listener;
            return this;
        }

        /**
         * 设置一个按钮的文本及按钮回调
         * @param text 按钮文本
         * @param listener 按钮回调
         */
        public Builder setMiddleButton(String text,int textColor, OnDialogClickListener listener) {
            this.isBtnMiddleStyle = true;
            this.bBtnMiddleText = text;
            this.bBtnMiddleOnClickListener = listener;
            middleButtonTextColor =textColor;
            return this;
        }

        /**
         * 创建
         * @return
         */
        public APPromptDialog create() {
            APPromptDialog dialog = new APPromptDialog(bContext);

            // The custom layout replaces every child of the content frame, so the message, title
            // and maxlines settings are not applied here.
            if (bCustomViewResId != -1) {// 设置自定义界面
                FrameLayout content = (FrameLayout) dialog.findViewById(R.id.content);
                content.removeAllViews();
                LayoutInflater.from(bContext).inflate(bCustomViewResId, content, true);

            } else {
                TextView tv = (TextView) dialog.findViewById(R.id.text_msg);
                tv.setText(bMsg);
                if (maxlines){
                    // For example, with maxlines left true, a five-line message shows only its
                    // first two lines.
                    tv.setMaxLines(2);
                }
                TextView title = (TextView) dialog.findViewById(R.id.text_title);
                // TextUtils.isEmpty treats both null and "" as empty, so setTitle(null) also hides
                // the title.
                if (TextUtils.isEmpty(bTitle)) {
                    title.setVisibility(View.GONE);
                } else {
                    title.setVisibility(View.VISIBLE);
                    title.setText(bTitle);
                }
            }

            TextView btnLeft = (TextView) dialog.findViewById(R.id.btn_left);
            TextView btnMiddle = (TextView) dialog.findViewById(R.id.btn_middle);
            TextView btnRight = (TextView) dialog.findViewById(R.id.btn_right);
            View viewDivider = dialog.findViewById(R.id.divider_btn);

            // In single-button form the pair and their divider are hidden, and colors passed to
            // setLeftButton or setRightButton are not applied.
            if (this.isBtnMiddleStyle) {
                btnLeft.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
                viewDivider.setVisibility(View.GONE);
                btnMiddle.setVisibility(View.VISIBLE);
                btnMiddle.setText(bBtnMiddleText);
                if (null != this.bBtnMiddleOnClickListener) {
                    // Gives the listener the dialog it belongs to before it is attached to the
                    // button.
                    this.bBtnMiddleOnClickListener.dialog = dialog;
                }
                if (null!=middleButtonTextColor){
                    btnMiddle.setTextColor(middleButtonTextColor);
                }
                // A null listener leaves the middle button with no click handler.
                btnMiddle.setOnClickListener(this.bBtnMiddleOnClickListener);
            } else {
                // This two-button form is used whenever setMiddleButton was never called.
                btnMiddle.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);
                viewDivider.setVisibility(View.VISIBLE);
                btnLeft.setText(bBtnLeftText);
                if (null != this.bBtnLeftOnClickListener) {
                    this.bBtnLeftOnClickListener.dialog = dialog;
                }
                if (null!=leftButtonTextColor){
                    btnLeft.setTextColor(leftButtonTextColor);
                }
                if (null!=rightButtonTextColor){
                    btnRight.setTextColor(rightButtonTextColor);
                }
                btnLeft.setOnClickListener(this.bBtnLeftOnClickListener);
                btnRight.setText(bBtnRightText);
                if (null != this.bBtnRightOnClickListener) {
                    this.bBtnRightOnClickListener.dialog = dialog;
                }
                btnRight.setOnClickListener(this.bBtnRightOnClickListener);

            }

            return dialog;
        }
    }

}
