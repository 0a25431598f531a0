/*
 * Downloads the file at the url extra into a fixed file in the app's external downloads directory,
 * on the service's worker thread, then starts the system installer on it. Any failure is logged
 * and ends the intent without installing. This includes a non-200 reply, a failed write or a
 * missing url.
 */
package com.pelrotia.publicwelfare.server;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.pelrotia.baselibrary.utils.IOUtil;
import com.pelrotia.baselibrary.utils.LogUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：下载 extra "url" 指向的安装包到应用的外部文件目录 Download/upgrade.apk，
 * 完成后交给系统安装器。下载在 IntentService 的工作线程中进行。
 */
public class UpgradeAPKService extends IntentService {

    private static final String TAG = "UpgradeAPKService";

    public UpgradeAPKService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        // The name is fixed, so every run writes to the same file.
        File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "upgrade.apk");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Only a 200 reply followed by a successful write reaches install. The write is
            // skipped when the code is not 200.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK
                    || !IOUtil.writeStreamToFile(connection.getInputStream(), apk)) {
                LogUtils.e(TAG, "download failed: " + url);
                return;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            return;
        } finally {
            // Runs on every path, so the connection is released before install or return.
            if (connection != null) {
                connection.disconnect();
            }
        }
        install(apk);
    }

    /**
     * Android 7.0 起不能把 file:// 地址交给其他应用，改用 FileProvider 的 content:// 地址并授予读权限
     */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from a service, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared with the package name plus
            // .fileprovider, otherwise getUriForFile throws.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
