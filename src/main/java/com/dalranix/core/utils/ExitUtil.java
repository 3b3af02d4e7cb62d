/*
 * Starts ExitActivity from the application context; the passed activity only issues the
 * startActivity call.
 */
package com.dalranix.core.utils;

import android.app.Activity;
import android.content.Intent;

import com.dalranix.core.activity.ExitActivity;
import com.dalranix.core.app.ExApplication;

public class ExitUtil {
	public static void exit(Activity activity) {
		activity.startActivity(new Intent(ExApplication.Get(), ExitActivity.class));
	}
}
