// Stand-in for the Weibo SDK (not served by any registry): the share result callback, implemented by
// the app's BaseActivity.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
