package com.ralrotia.core;

/**
 * Settings the init request delivers (SQConfig stores them here); the defaults hold until it answers.
 */
public class IConfig {
	/** 自动注册成功对话框 */
	public static String autoTitle = "注册成功";
	public static String autoMsg = "请牢记您的账号和密码";
	public static String autoSuccess = "账号已保存到相册";

	/** 退出对话框推广的游戏：页面、包名、图片 */
	public static String exitUrl = "";
	public static String exitDpgn = "";
	public static String exitImgPath = "";

	/** 第三方登录按钮，"0" 隐藏 */
	public static String isShowQqBt = "1";
	public static String isShowWxBt = "1";
	public static String isShowWbBt = "1";

	/** 注册短信的网关号码 */
	public static String smst = "";

	/**
	 * Stays empty unless the init reply carries tips_wallet.
	 */
	public static String tips_wallet = "";
}
