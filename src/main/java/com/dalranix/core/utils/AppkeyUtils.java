/*
 * Reads the APPKEY string from this package's manifest meta-data through the PackageManager.
 */
package com.dalranix.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * app key的工具类
 */
public class AppkeyUtils {

	private static final String APPKEY = "APPKEY";

	/**
	 * 返回manifest中meta-data APPKEY的值，未设置时返回null
	 */
	public static String Get(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data at all, so this check
			// returns null instead of failing.
			if (ai.metaData == null) {
				return null;
			}
			// Also null when meta-data exists but has no APPKEY entry or holds a value that is not
			// a string.
			return ai.metaData.getString(APPKEY);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup of the app's own package is rethrown unchecked, naming the key, so
			// callers need no catch.
			throw new RuntimeException("PackageManager.NameNotFoundException(" + APPKEY + ")");
		}
	}
}
