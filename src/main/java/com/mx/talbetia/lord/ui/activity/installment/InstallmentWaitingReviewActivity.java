/*
 * Shows the installment waiting layout. Its title return button closes the activity, and nothing
 * else on the screen has a handler.
 */
package com.mx.talbetia.lord.ui.activity.installment;

import android.os.Bundle;
import android.view.View;

import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.obdevel.R;

/**
 * 分期申请审核中：只显示提示，返回键关闭
 */
public class InstallmentWaitingReviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installment_waiting_review);
		findViewById(R.id.return_btn_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
