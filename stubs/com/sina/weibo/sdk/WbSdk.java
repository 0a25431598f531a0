// Stand-in for the Weibo SDK (not served by any registry): only what this app calls. Keeps the app's
// registration so that WbShareHandler can tell whether the SDK was installed.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    /**
     * The context is not used here.
     */
    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
