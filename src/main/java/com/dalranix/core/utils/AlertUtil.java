/*
 * Shows modal alerts whose message is parsed as HTML; the two-argument form offers only OK, while
 * the listener form adds Cancel and runs the listener only when OK is pressed.
 */
package com.dalranix.core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

/**
 * 提示对话框，消息按HTML显示
 */
public class AlertUtil {

	public static void alert(Context context, String message) {
		// Markup in message is interpreted, so a literal < or & must be escaped by the caller; the
		// null OK listener just dismisses.
		new AlertDialog.Builder(context).setMessage(Html.fromHtml(message))
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * 确认对话框，点确定时执行listener
	 */
	public static void alert(Context context, String message, DialogInterface.OnClickListener listener) {
		// Cancel has no listener and only dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(Html.fromHtml(message))
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
