/*
 * Null-or-empty test; for example "  " counts as empty with trim true but not with trim false.
 */
package com.dalranix.core.utils;

/**
 * 字符串工具集
 */
public class StringUtil {

	/**
	 * 为null或空串时返回true；trim为true时先去掉首尾空白
	 */
	public static boolean isEmpty(String s, boolean trim) {
		if (null == s) {
			return true;
		}
		return (trim ? s.trim() : s).isEmpty();
	}
}
