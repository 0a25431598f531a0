package com.pelrotia.readlibrary.utils;

import com.pelrotia.baselibrary.utils.AppConfig;

/**
 * 阅读模块配置
 */
public class APConfig {
	/**
	 * 跟随AppConfig.DEBUG(由AppApplication赋值)，在本类首次使用时读取
	 */
	public static boolean DEBUG = AppConfig.DEBUG;

	/**
	 * 外部存储上日志目录的名字
	 */
	public static final String PROJECT_NAME = "publicwelfare";
}
