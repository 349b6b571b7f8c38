/*
 * Stores each activity in Database.currentActivity when it is created and again when it is
 * resumed, so the field follows whichever activity was brought to the front last.
 */
package com.mx.talbetia.lord.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mx.talbetia.lord.constant.Database;

/**
 * 所有界面的基类：记下当前在前台的界面，供网络请求和弹框使用
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Database.currentActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Database.currentActivity = this;
	}
}
