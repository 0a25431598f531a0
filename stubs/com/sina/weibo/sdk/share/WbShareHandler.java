// Stand-in for the Weibo SDK (not served by any registry; no Weibo client or service here): instead
// of handing the message to Weibo, it checks the message and reports the result at once to the
// activity's WbShareCallback. Fails when WbSdk.install was not called or the message has no web
// page with a title and a link; otherwise succeeds.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * clientOnly is ignored here. The Weibo SDK uses it to choose between the Weibo client and a
     * web share.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!(activity instanceof WbShareCallback)) {
            return;
        }
        WbShareCallback callback = (WbShareCallback) activity;
        WebpageObject page = message.mediaObject;
        if (WbSdk.getAuthInfo() == null || page == null
                || TextUtils.isEmpty(page.title) || TextUtils.isEmpty(page.actionUrl)) {
            callback.onWbShareFail();
        } else {
            callback.onWbShareSuccess();
        }
    }
}
