/*
 * Base dialog that inflates a given layout and records window gravity, size and dim amount, then
 * writes them into the window attributes when the dialog is created. The setters only store
 * values, so they take effect only if called before onCreate runs, which happens when the dialog
 * is first shown. The Builder gathers the same settings plus a layout id and creates a dialog from
 * them.
 */
package com.pelrotia.baselibrary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelrotia.baselibrary.R;

public class APDialog extends Dialog {
    protected int gravity;
    protected int width;
    protected int height;
    /**
     * -1 is a marker meaning the theme's dim amount is left unchanged.
     */
    protected float dimAmount;

    public APDialog(Context context, int layoutId) {
        super(context, R.style.dialog);
        setContentView(layoutId);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        this.gravity = Gravity.CENTER;
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.dimAmount = -1f;
    }

    /**
     * Unlike the two-argument constructor, this one takes a theme and defaults to full width, with
     * the height still wrapping content.
     */
    public APDialog(Context context, int layoutId, int themeResId) {
        super(context, themeResId);
        setContentView(layoutId);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        this.gravity = Gravity.CENTER;
        this.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.dimAmount = -1f;
    }


    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setLayoutParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the current attributes, overwrites gravity and size, and writes them back. With
        // dimAmount still -1 the existing dim is kept; after setDimAmount(0.5f) the window dims by
        // 0.5.
        WindowManager.LayoutParams wlp = getWindow().getAttributes();

        wlp.gravity = this.gravity;
        wlp.width = this.width;
        wlp.height = this.height;
        if (-1f != this.dimAmount) {
            wlp.dimAmount = this.dimAmount;
        }
        getWindow().setAttributes(wlp);
    }

    /**
     * 提供Builder，快速构建Dialog
     */
    public static class Builder {


        private Context bContext;
        private int bGravity;
        private int bWidth;
        private int bHeight;
        private float bDimAmount;
        private int bLayoutResourceId;

        public static Builder from(Context context) {
            return new Builder(context);
        }

        private Builder(Context context) {
            this.bContext = context;
            this.bGravity = Gravity.CENTER;
            this.bWidth = WindowManager.LayoutParams.WRAP_CONTENT;
            this.bHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            this.bDimAmount = -1;
            // -1 marks that no layout has been chosen yet; create refuses to build in that state.
            this.bLayoutResourceId = -1;
        }

        public Builder setGravity(int gravity) {
            this.bGravity = gravity;
            return this;
        }

        public Builder setLayoutParams(int width, int height) {
            this.bWidth = width;
            this.bHeight = height;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            this.bDimAmount = dimAmount;
            return this;
        }

        public Builder setContentView(int resLayoutId) {
            this.bLayoutResourceId = resLayoutId;
            return this;
        }

        public APDialog create() {
            // Without a layout id, create returns null instead of a dialog, so callers must check
            // the result.
            if (-1 == this.bLayoutResourceId) {
                return null;
            }
            // Always uses the two-argument constructor, so the default dialog style and these
            // builder values apply.
            APDialog dialog = new APDialog(this.bContext, this.bLayoutResourceId);
            dialog.setGravity(this.bGravity);
            dialog.setLayoutParams(this.bWidth, this.bHeight);
            dialog.setDimAmount(this.bDimAmount);
            return dialog;
        }

    }

}
