/*
 * Repay-now screen whose actions all run through onClick. initView binds the views once from
 * onCreate and routes the title's return view and the confirm view to this activity. The return
 * view plays the zoom animation and finishes; a click on applyInstallmentTextView opens the
 * personal-info editing screen. The back key also finishes the screen. getDianZan builds a ZAN
 * request with mid and shows a failure toast if the task fails.
 */
package com.mx.talbetia.lord.ui.activity.installment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;

/**
 * 立刻还款
 * */
public class InstallmentPaymentNowActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView return_btn_title;
	private TextView paymentNowAmountTextView;
	private TextView paymentNextMonthTextView;
	private View confirmPaymentTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installment_payment_now);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 初始化View
	 * */
	@SuppressLint("InflateParams")
	private void initView() {
		
		// navigation bar
		return_btn_title = (TextView) findViewById(R.id.return_btn_title);
		
		paymentNowAmountTextView = (TextView) findViewById(R.id.paymentNowAmountTextView);
		paymentNextMonthTextView = (TextView) findViewById(R.id.paymentNextMonthTextView);
		// The view is cast to TextView but stored as a plain View; its clicks go to this
		// activity's onClick.
		confirmPaymentTextView = (TextView) findViewById(R.id.confirmPaymentTextView);
		confirmPaymentTextView.setOnClickListener(this);
		
		return_btn_title.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@SuppressWarnings("unused")
	private void getDianZan() {
		// Builds {"request":"ZAN","param":{mid}}; a success with code 1000 triggers no further
		// action.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mid", Constant.MID);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("request", "ZAN");
		dataMap.put("param", paramsMap);
		String json = JsonHelper.toJson(dataMap);
		final GetQiniuLiveMainTask newsTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR,InstallmentPaymentNowActivity.this, json, "");
		newsTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (newsTask.code ==1000) {
				}
			}

			@Override
			public void onFailed() {
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(InstallmentPaymentNowActivity.this, getResources().getString(R.string.failure),0).show();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the amount screen, this returns true after finishing, so the back key event is
		// reported as consumed; other keys return false.
		boolean isReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			isReturn = true;
		}
		return isReturn;
	}
	
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.return_btn_title:
				ServiceDialog.ButtonClickZoomInAnimation(return_btn_title, 0.75f);
				finish();
				break;
			// Opens the personal-info editing screen; the intent carries no extras.
			case R.id.applyInstallmentTextView:
				startActivity(new Intent(InstallmentPaymentNowActivity.this, InstallmentEditPersonalInfoActivity.class));
				break;
			default :
				break;
		}
	}
}
