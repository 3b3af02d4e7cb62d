/*
 * Reads the integer meta-data entry TEST_IN_LOGIN from the app's own manifest, returning 0 when
 * there is no meta-data or no such key.
 */
package com.dalranix.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 测试登录的工具类
 *
 */
public class TestInUtils {

	private static final String TEST_IN_LOGIN = "TEST_IN_LOGIN";
	
	/**
	 * 返回测试登录，如果未设置，默认返回0
	 */
	public static int Get(Context context){
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData == null) {
				return 0;
			}
			return ai.metaData.getInt(TEST_IN_LOGIN, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Failing to find the app's own package is turned into an unchecked exception that
			// carries the key name.
			throw new RuntimeException("PackageManager.NameNotFoundException(" + TEST_IN_LOGIN + ")");
		}
	}
	
}
