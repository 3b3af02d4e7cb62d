/*
 * Keeps the running Application in a static field that onCreate sets, so Get returns null until
 * that call has run.
 */
package com.dalranix.core.app;

import android.app.Application;

public class ExApplication extends Application {
	private static ExApplication instance;

	/**
	 * 返回正在运行的Application
	 */
	public static ExApplication Get() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
