/*
 * Base activity that runs a subclass hook ahead of the framework's onCreate and keeps at most one
 * blocking progress dialog in mProgressDialog, which showProgressDialog opens and
 * closeProgressDialog dismisses.
 */
package com.dalranix.core.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ExActivity extends Activity {
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs ahead of super.onCreate, so an override must not rely on anything the framework's
		// onCreate sets up.
		beforeOnCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 在onCreate的一切之前调用
	 */
	protected void beforeOnCreate(Bundle bundle) {
	}

	public ExActivity getExActivity() {
		return this;
	}

	public void showProgressDialog(String message) {
		closeProgressDialog();
		// Indeterminate and not cancelable by the user, so only closeProgressDialog removes it.
		mProgressDialog = ProgressDialog.show(this, null, message, true, false);
	}

	public void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
