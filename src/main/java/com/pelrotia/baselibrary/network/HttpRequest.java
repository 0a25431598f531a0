/*
 * Blocking OkHttp helpers that build GET or POST requests from a path and a parameter map, run
 * them on the client from NetworkRequestManager, and return the body text. All three go through
 * execute, which turns any non-2xx status, missing body or exception into null, so callers only
 * check for null.
 */
package com.pelrotia.baselibrary.network;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步网络请求，须在子线程调用；失败时返回null
 */
public class HttpRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    /**
     * GET请求，path相对于ApiConfig.BASE_URL，参数拼在地址上
     */
    public static String syncGet(String path, Map<String, Object> params) {
        // params must be non-null because it is iterated. Each value goes through String.valueOf,
        // so a null value is sent as the text "null". For example, path "list" with {page=2}
        // requests BASE_URL + "list?page=2".
        HttpUrl.Builder builder = HttpUrl.get(ApiConfig.BASE_URL + path).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return execute(new Request.Builder().url(builder.build()).build());
    }

    /**
     * POST请求，path相对于ApiConfig.BASE_URL，参数以JSON放在请求体中
     */
    public static String syncPost(String path, Map<String, Object> params) {
        // Gson writes the whole map as one JSON object, for example {"page":2}.
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(params));
        return execute(new Request.Builder().url(ApiConfig.BASE_URL + path).post(body).build());
    }

    /**
     * 按完整地址获取章节内容文本
     */
    public static String syncGetBookContent(String url) {
        return execute(new Request.Builder().url(url).build());
    }

    private static String execute(Request request) {
        Response response = null;
        try {
            response = NetworkRequestManager.getInstance().getOkHttpClient().newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                // string() reads the body fully before the finally block closes the response, so
                // the text returned is complete.
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                // Closing runs on every path, including non-2xx responses whose body was never
                // read, so the connection is always released.
                response.close();
            }
        }
        return null;
    }
}
