/*
 * Receives QQ and Qzone share results and only logs them under the tag "qq". Success, error and
 * cancel cause no other action, so the code that started the share gets no result back.
 */
package com.pelrotia.baselibrary.share;

import com.pelrotia.baselibrary.utils.LogUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ / QQ 空间分享的结果回调，只记日志（与 BaseActivity 中微博分享的回调一样）。
 */
public class BaseIUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        LogUtils.i("qq", "onComplete");
    }

    @Override
    public void onError(UiError error) {
        LogUtils.i("qq", "onError: " + error.errorMessage);
    }

    @Override
    public void onCancel() {
        LogUtils.i("qq", "onCancel");
    }
}
