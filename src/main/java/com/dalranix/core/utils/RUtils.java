/*
 * Looks up resource ids by name and type at run time against the running ExApplication's package;
 * getRString adds one more step and loads the string text.
 */
package com.dalranix.core.utils;

import com.dalranix.core.app.ExApplication;

/**
 * 按资源名称取得应用的资源id
 */
public class RUtils {

	public static int getRLayoutID(String name) {
		return getIdentifier(name, "layout");
	}

	public static int getRMenuID(String name) {
		return getIdentifier(name, "menu");
	}

	public static int getRID(String name) {
		return getIdentifier(name, "id");
	}

	public static int getRStringID(String name) {
		return getIdentifier(name, "string");
	}

	public static int getRDrawableID(String name) {
		return getIdentifier(name, "drawable");
	}

	public static String getRString(String name) {
		return ExApplication.Get().getString(getRStringID(name));
	}

	private static int getIdentifier(String name, String type) {
		ExApplication app = ExApplication.Get();
		// getIdentifier returns 0 when no resource of that name and type exists; getRString then
		// passes 0 to getString, which throws Resources.NotFoundException.
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}
}
