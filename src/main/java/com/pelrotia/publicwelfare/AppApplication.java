/*
 * At process start, stores the app's version code as a string in the shared AppConfig and turns
 * debug off.
 */
package com.pelrotia.publicwelfare;

import android.app.Application;

import com.pelrotia.baselibrary.utils.AppConfig;
import com.pelrotia.baselibrary.utils.AppUtils;

public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.APP_VERSION = "" + (AppUtils.getVersionCode(this));
        AppConfig.DEBUG = false;
    }
}
