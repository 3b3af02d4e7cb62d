/*
 * As soon as it is created, finishes itself and, through finishAffinity, the activities below it
 * in the task that share its affinity.
 */
package com.dalranix.core.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 由ExitUtil.exit启动，关闭自己和下面的所有Activity
 */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishAffinity();
	}
}
