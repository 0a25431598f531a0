/*
 * Base activity that tints the status bar on API 23 and up, choosing icon contrast from the
 * color's luminance. It keeps at most one loading dialog in a field that each show replaces and
 * dismiss clears. Results for two request codes go to the Tencent SDK, and Weibo share callbacks
 * are logged. Subclasses call the protected helpers, and fragments hosted on a BaseActivity reuse
 * its dialog through them.
 */
package com.pelrotia.baselibrary.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.Tencent;
import com.pelrotia.baselibrary.share.BaseIUiListener;
import com.pelrotia.baselibrary.utils.LogUtils;
import com.pelrotia.baselibrary.widget.loadingdialog.dialog.LoadingDialog;

/**
 * Activity 基类
 */

public class BaseActivity extends AppCompatActivity implements WbShareCallback {
    /**
     * Single dialog shared by both showLoadingDialog overloads and dismissLoadingDialog; null when
     * none is shown.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    //android 6.0修改状态栏颜色
    protected void setStatusBar(@ColorInt int color) {
        // Guarded to API 23 because the light status bar flag only exists from that level; on
        // older devices the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //允许绘制状态栏背景
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //取消透明状态栏
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置颜色
            getWindow().setStatusBarColor(color);
            // setSystemUiVisibility replaces all UI flags, so each branch sets one flag outright;
            // light colors get dark icons so they stay readable.
            if (isLightColor(color)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    //判断颜色是否为浅色
    private boolean isLightColor(@ColorInt int colorInt) {//颜色值
        double luminance = ColorUtils.calculateLuminance(colorInt);
        // Luminance runs from 0 to 1: white gives 1.0 and counts as light, while black gives 0 and
        // counts as dark.
        return luminance >= 0.5;
    }

    protected void showLoadingDialog(String title) {
        // Any earlier dialog is canceled first so that a second call never leaves an extra dialog
        // on screen.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        // This overload never lets back or an outside touch close the dialog; the two-argument
        // form lets the caller allow it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setTitleText(title);
        loadingDialog.show();
    }

    protected void showLoadingDialog(String title, boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(cancelable);
        loadingDialog.setTitleText(title);
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {

        } finally {
            // Clearing in finally leaves the field null even when dismiss throws, so the next show
            // starts fresh.
            loadingDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two codes go to the Tencent SDK with a new listener; every other code takes
        // the normal path.
        if (requestCode == 10103 || requestCode == 10104) {//如果是腾讯分享
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseIUiListener());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWbShareSuccess() {
        // Each Weibo callback only logs the outcome under the weibo tag.
        LogUtils.i("weibo", "onWbShareSuccess");
    }

    @Override
    public void onWbShareCancel() {
        LogUtils.i("weibo", "onWbShareCancel");
    }

    @Override
    public void onWbShareFail() {
        LogUtils.i("weibo", "onWbShareFail");
    }
}
