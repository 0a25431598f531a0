/*
 * Reads version info from the app's own PackageInfo and falls back to 0 or "" when the lookup
 * fails. Also forwards dp conversion and system brightness to helpers in other modules.
 */
package com.pelrotia.baselibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.pelrotia.publicwelfare.utils.ReadMiscUtil;
import com.pelrotia.readlibrary.reader.misc.MiscUtil;

public class AppUtils {

    /**
     * 获取应用的版本号，取不到时返回0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 获取应用的版本名称，取不到时返回""
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * Looks up this package with flags 0, which is enough for versionCode and versionName. Any
     * exception, such as NameNotFoundException, is logged and becomes null, which the two callers
     * turn into their defaults.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int dp2px(Context context, int dp) {
        // Delegates unchanged to MiscUtil.dpToPx.
        return MiscUtil.dpToPx(context, dp);
    }

    /**
     * 获取当前系统亮度(0-100)
     */
    public static int getSystemBrightness(Context context) {
        return ReadMiscUtil.getSystemBrightness(context);
    }
}
