// Stand-in for the Tencent QQ SDK (not served by any registry; no QQ client or Tencent service
// here): a share to QQ or Qzone is not sent anywhere; it is checked and its result reported at once
// to the IUiListener the app gives: onError when the title or the link is missing, else onComplete
// with the shared params. onActivityResultData reports a result intent of the QQ share request codes
// (10103, 10104) the same way: cancelled -> onCancel, else onComplete with its extras.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;

public class Tencent {
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * The context is not used here.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The activity is ignored here, whereas the Tencent SDK starts the QQ share from it.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        report(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        report(params, listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onComplete(data == null ? null : data.getExtras());
        }
        return true;
    }

    private void report(Bundle params, IUiListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TITLE))
                || TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TARGET_URL))) {
            listener.onError(new UiError("share params incomplete"));
        } else {
            listener.onComplete(params);
        }
    }
}
