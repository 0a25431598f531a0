package com.pelrotia.baselibrary.utils;

/**
 * 应用运行配置，由AppApplication在启动时赋值
 */
public class AppConfig {
    /**
     * 是否输出调试日志
     */
    public static boolean DEBUG;
    /**
     * 应用的版本号(versionCode)，随每个请求发给服务器
     */
    public static String APP_VERSION;
}
