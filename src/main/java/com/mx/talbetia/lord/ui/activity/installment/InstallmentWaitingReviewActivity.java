package com.mx.talbetia.lord.ui.activity.installment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

/**
 * 分期申请已提交、正在审核的界面
 */
public class InstallmentWaitingReviewActivity extends BaseActivity implements View.OnClickListener {
	private TextView return_btn_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installment_waiting_review);
		return_btn_title = (TextView) findViewById(R.id.return_btn_title);
		return_btn_title.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn_title:
			ServiceDialog.ButtonClickZoomInAnimation(return_btn_title, 0.75f);
			finish();
			break;
		}
	}
}
