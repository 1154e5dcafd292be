/*
 * Holds the server base address and the relative endpoint names that NetUtils appends to it when
 * isWholeUrl is false; the base ends with a slash, so each name joins it directly.
 */
package com.ixnelin.h7.utils;

public class WebUrlConfig
{
	public static final String SERVER_HOST = "https://server.example/api/v1.6/";


	/**
	 * 请求登录
	 */
	public static final String URL_LOGIN = "checkUser";
	/**
	 * 请求注册
	 */
	public static final String URL_REGIST = "addUser";
	
	/**
	 * 获取历史数量
	 */
	public static final String URL_GET_DATA = "getData";
	/**
	 * 添加设备
	 */
	public static final String URL_ADD_DEVICE = "requestDevice";
	/**
	 * 注册push
	 */
	public static final String URL_PUSH_REGIST = "appClient";	
	/**
	 * 注销push
	 */
	public static final String URL_PUSH_UNREGIST = "appClientLogout";
	/**
	 * 设置设备
	 */
	public static final String URL_UPLOAD_DEVICE= "setDeviceInfor";
	
	public static final String URL_GET_DEVICE= "getDeviceInfor";
	
	/**
	 * 检查更新
	 */
	public static final String URL_CHECK_UPDATE = "checkAppLatestVersion";
	
}
