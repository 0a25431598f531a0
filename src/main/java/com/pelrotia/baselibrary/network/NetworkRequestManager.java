/*
 * Lazily builds one shared OkHttp client and Retrofit instance and hands out service
 * implementations from them. The client is built first with 15-second timeouts, then Retrofit is
 * wired with the LiveData call adapter and a converter chain in which the Resource-unwrapping
 * factory sits in front of Gson.
 */
package com.pelrotia.baselibrary.network;

import com.pelrotia.baselibrary.livedatacalladapter.LiveDataCallAdapterFactory;
import com.pelrotia.baselibrary.livedatacalladapter.LiveDataResponseBodyConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理类
 */
public class NetworkRequestManager {
    private static final String TAG = "OkHttp";
    /**
     * All three timeouts are in seconds, applied in initClient.
     */
    public static final int CONNECT_TIME_OUT = 15;
    public static final int WRITE_TIME_OUT = 15;
    public static final int READ_TIME_OUT = 15;

    /**
     * 单例
     */
    private static volatile NetworkRequestManager mInstance;
    /**
     * 主机请求
     */
    private Retrofit mRetrofit;
    /**
     * 客户端
     */
    private OkHttpClient mOkHttpClient;


    private NetworkRequestManager() {
        // Must run before the builder below, because .client() reads mOkHttpClient and would
        // otherwise receive null.
        initClient();
        mRetrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(ApiConfig.BASE_URL)
                .addCallAdapterFactory(LiveDataCallAdapterFactory.create())
                .addConverterFactory(LiveDataResponseBodyConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * 初始化客户端
     */
    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(READ_TIME_OUT, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
    }

    /**
     * Double-checked locking: the volatile field makes the constructed instance visible to other
     * threads, and the second null check inside the lock keeps two racing callers from building
     * two instances.
     */
    public static NetworkRequestManager getInstance() {
        if (mInstance == null) {
            synchronized (NetworkRequestManager.class) {
                if (mInstance == null) {
                    mInstance = new NetworkRequestManager();
                }
            }
        }
        return mInstance;
    }


    public <T> T create(Class<T> service) {
        checkNotNull(service, "service is null");
        return mRetrofit.create(service);
    }


    private <T> T checkNotNull(T t, String message) {
        if (t == null) {
            throw new NullPointerException(message);
        }
        return t;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
