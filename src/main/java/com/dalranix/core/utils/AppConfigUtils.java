/*
 * Caches the AppConfig in memory and in SharedPreferences under "app_config". The stored string is
 * a 13-digit save time in milliseconds followed by the config's toString form. Get loads it lazily
 * through loadAppConfig. When the network is available, that method fetches again if the stored
 * copy is older than ten minutes or was saved under an older version code. Save writes a new copy
 * and updates the memory cache, and removeAppConfig clears both.
 */
package com.dalranix.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalranix.core.config.Config;
import com.dalranix.core.dto.AppConfig;
import com.dalranix.core.remote.NetResult;
import com.dalranix.core.remote.RemoteAccess;

/**
 * app设置工具集
 */

public class AppConfigUtils {
	private static AppConfig ac = null;
	private static final Object mLock = new Object();

	@SuppressWarnings("static-access")
	public static synchronized AppConfig Get(Context context) {
		AppConfig ret = null;

		try {
			synchronized (mLock) {
				if (null == ac) {
					ac = loadAppConfig(context);
				}
				ret = ac;
			}
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	public static void removeAppConfig(Context context) {
		synchronized (mLock) {
			SharedPreferences sp = SharedPreferencesUtils.getMinJieKaiFaPreferences(context);
			sp.edit().remove("app_config").commit();
			ac = null;
		}
	}

	// 载入app配置数据
	private static AppConfig loadAppConfig(Context context) {
		synchronized (mLock) {
			SharedPreferences sp = SharedPreferencesUtils.getMinJieKaiFaPreferences(context);
			String appConfig = sp.getString("app_config", null);
			Integer appConfigVersionCode = sp.getInt("app_config_version_code", 0);
			Integer currentVersionCode = Config.VERSION_CODE;
			if (NetworkUtils.isAvailable(context)) {
				if (null != appConfig) {
					// The first 13 characters are the save time in milliseconds; a copy saved
					// eleven minutes ago fails this check and forces a fetch.
					long time = Long.valueOf(appConfig.substring(0, 13));
					if (((time + DateUtil.TEN_MINUTE)) < System.currentTimeMillis()) {
						appConfig = null;
					}
				}
				// Only this method stores the version code; Save leaves it unchanged.
				if (currentVersionCode > appConfigVersionCode) {
					appConfig = null;
				}
				if (null == appConfig) {
					String appkey = AppkeyUtils.Get(context);
					NetResult<AppConfig> result = RemoteAccess.loadAppConfig(appkey);
					if (result.isSuccess()) {
						AppConfig ac = result.getResult();
						appConfig = System.currentTimeMillis() + ac.toString();
						sp.edit().putString("app_config", appConfig).commit();
						sp.edit().putInt("app_config_version_code", currentVersionCode).commit();
					} else {
						// If the fetch fails, the stored string is read again even when stale, so
						// an old config still beats none. When offline, the stored copy is used
						// whatever its age.
						appConfig = sp.getString("app_config", null);
					}
				}
			}
			if (null == appConfig) {
				return null;
			} else {
				// Strips the 13-character timestamp before parsing.
				AppConfig ac = AppConfig.toAppConfig(appConfig.substring(13));
				return ac;
			}
		}
	}

	public static synchronized boolean Save(Context context, AppConfig ac) {
		boolean ok = false;
		synchronized (mLock) {
			if (null != ac) {
				SharedPreferences sp = SharedPreferencesUtils.getMinJieKaiFaPreferences(context);
				String appConfig = System.currentTimeMillis() + ac.toString();
				ok = sp.edit().putString("app_config", appConfig).commit();
				if (ok) {
					AppConfigUtils.ac = ac;
				}
			}
		}
		return ok;
	}

}
