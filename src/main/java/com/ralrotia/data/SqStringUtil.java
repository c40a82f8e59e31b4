/*
 * String helpers; isNull treats both null and the empty string as missing.
 */
package com.ralrotia.data;

/**
 * 
 * 字符串工具类
 *
 */
public class SqStringUtil {

	public static final String ZERO = "0";

	public static boolean isNull(String str) {
		if (str == null || "".equals(str)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否为正整数，目前总是返回true
	 */
	public static boolean positiveNumber(String str) {
		return true;
	}
}
