/*
 * Adds the shared request parameters to a copy of the caller's map.
 */
package com.pelrotia.baselibrary.utils;

import com.pelrotia.baselibrary.network.ApiConfig;

import java.util.HashMap;
import java.util.Map;

public class RequestUtils {

    /**
     * 复制请求参数并加上公共参数：系统os和应用版本号version
     */
    public static Map<String, Object> packageParameters(Map<String, ?> params) {
        // Copying leaves the caller's map untouched. os and version are put afterwards, so they
        // replace any keys with the same names from params.
        Map<String, Object> map = new HashMap<String, Object>(params);
        map.put("os", ApiConfig.OS);
        map.put("version", AppConfig.APP_VERSION);
        return map;
    }
}
