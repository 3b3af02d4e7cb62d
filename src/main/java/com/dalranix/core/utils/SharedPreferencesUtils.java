/*
 * Returns the app's private preferences file named "minjiekaifa"; any context of this app gets
 * that same file.
 */
package com.dalranix.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	/**
	 * 应用唯一的设置文件
	 */
	public static SharedPreferences getMinJieKaiFaPreferences(Context context) {
		return context.getSharedPreferences("minjiekaifa", Context.MODE_PRIVATE);
	}
}
