package com.dalranix.core.config;

/**
 * 全局配置
 */
public class Config {
	/**
	 * app的版本号，与AndroidManifest.xml的android:versionCode相同
	 */
	public static final int VERSION_CODE = 1;
}
