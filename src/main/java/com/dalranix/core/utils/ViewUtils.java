/*
 * Null-tolerant visibility setter plus a long toast shown through the application context, so the
 * toast needs no activity reference.
 */
package com.dalranix.core.utils;

import android.view.View;
import android.widget.Toast;

import com.dalranix.core.app.ExApplication;

public class ViewUtils {

	public static void setVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	public static void toastString(String text) {
		Toast.makeText(ExApplication.Get(), text, Toast.LENGTH_LONG).show();
	}
}
