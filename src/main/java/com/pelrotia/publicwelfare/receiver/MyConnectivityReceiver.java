/*
 * Reacts to connectivity broadcasts by logging mobile and Wi-Fi state and, when Wi-Fi reports
 * connected, uploading a list cached in shared preferences. onReceive stores the broadcast's
 * context in a field, and requestGiveRead uses it to read and clear the cache before a background
 * task posts the list. The active network is logged only when there is no Wi-Fi NetworkInfo at
 * all.
 */
package com.pelrotia.publicwelfare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.pelrotia.baselibrary.network.HttpRequest;
import com.pelrotia.baselibrary.utils.LogUtils;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.List;

public class MyConnectivityReceiver extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept so that requestGiveRead, called from here, can reach shared preferences.
        this.context = context;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (mobileInfo != null) {
            LogUtils.e("ssss", "mobile:" + mobileInfo.isConnected());
        }

        if (wifiInfo != null) {
            LogUtils.e("ssss", "wifi:" + wifiInfo.isConnected());
            // Only a connected Wi-Fi network triggers the upload; a mobile-only connection is just
            // logged.
            if (wifiInfo.isConnected()) {
                requestGiveRead();
            }
        } else if (networkInfo != null) {
            LogUtils.e("ssss", "active:" + networkInfo.getTypeName());
        }

    }

    private void requestGiveRead() {
        List list = SharedPreferenceUtils.getNewReadBookInfoCache(context);
        // An empty cache means there is nothing to send, and preferences are left untouched.
        if (list.size() == 0) {
            return;
        }
        // Cleared as the list is taken, so a broadcast close behind finds nothing to upload again.
        SharedPreferenceUtils.clearNewReadBookInfoCache(context);

        // syncPost runs off the main thread inside doInBackground, and the task uses the list that
        // was read above.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                HashMap<String, Object> map = new HashMap<>();
                // The whole cached list goes out as one JSON string under readList.
                map.put("readList", new Gson().toJson(list));
                LogUtils.e("ssss", "读书时长-------缓存");
                HttpRequest.syncPost("book/signin/read", map);

                return null;
            }
        }.execute();
    }

}
