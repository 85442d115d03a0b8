package com.calrovia.ble.parser;

/**
 * 数据包类型
 *
 */
enum PackageType {
	/**
	 * 未知
	 */
	UNKNOWN,
	/**
	 * 登录请求数据包
	 */
	LOGIN_REQUEST_PACKAGE,
	/**
	 * 测量数据包
	 */
	MEASURE_DATA_PACKAGE
}
