// Stand-in for the Weibo SDK (not served by any registry): the app's registration (key, redirect
// URL and scope) handed to WbSdk.install; nothing here reads them, so none is kept.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
