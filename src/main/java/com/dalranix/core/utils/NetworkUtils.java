/*
 * Reports whether the device is online by asking ConnectivityManager for its active network.
 */
package com.dalranix.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具集
 */
public class NetworkUtils {

	/**
	 * 当前有已连接的网络时返回true
	 */
	public static boolean isAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as offline.
		if (null == cm) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that exists but is not connected, gives false.
		return null != info && info.isConnected();
	}
}
