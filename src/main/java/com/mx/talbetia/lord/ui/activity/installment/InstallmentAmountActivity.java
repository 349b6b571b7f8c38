/*
 * Shows the user's installment amounts and an animated ring of how much has been repaid. Each time
 * the screen starts, getInstallStatus posts a USERSTATUS request carrying mid and token to the
 * installment URL. On code 1000 it reads "totle" and "repay" and passes them to setData, which
 * fills the three amount texts and stores a target percentage in nowProgress. addProgress then
 * steps the ring from its current value up to that target, one step per 50 ms message through the
 * handler. Three rows open the repay-now, order list and product list screens.
 */
package com.mx.talbetia.lord.ui.activity.installment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.view.RoundProgressBar;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分期中的金额情况界面
 * */
public class InstallmentAmountActivity extends BaseActivity implements View.OnClickListener {
	
	private RoundProgressBar roundProgressBar;// 圆环的显示
	private TextView return_btn_title;
	private TextView installmentMyOrderTextView;
	private TextView installmentMaxAmountTextView;
	private TextView installmentAvailableAmountTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installment_amount);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The request is repeated on every start, so returning from another screen reloads the
		// amounts.
		getInstallStatus();
	}

	/**
	 * 初始化View
	 * */
	@SuppressLint("InflateParams")
	private void initView() {
		return_btn_title = (TextView) findViewById(R.id.return_btn_title);
		
		TextView paymentNowTextView = (TextView) findViewById(R.id.paymentNowTextView);
		paymentNowTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InstallmentAmountActivity.this, InstallmentPaymentNowActivity.class));
			}
		});
		
		// view
		installmentAvailableAmountTextView = (TextView) findViewById(R.id.installmentAvailableAmountTextView);
		installmentMyOrderTextView = (TextView) findViewById(R.id.installmentMyOrderTextView);
		installmentMaxAmountTextView = (TextView) findViewById(R.id.installmentMaxAmountTextView);
		
		LinearLayout installmentMyOrderLinearLayout = (LinearLayout) findViewById(R.id.installmentMyOrderLinearLayout);
		installmentMyOrderLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InstallmentAmountActivity.this, InstallmentMyOrderActivity.class));
			}
		});
		
		LinearLayout installmentGoodsLinearLayout = (LinearLayout) findViewById(R.id.installmentGoodsLinearLayout);
		installmentGoodsLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InstallmentAmountActivity.this, InstallmentProductListActivity.class));
			}
		});
		
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		
		return_btn_title.setOnClickListener(this);
		
		// nowProgress is still 0 here, so this call raises progress to 1, finds it above the
		// target, resets it to 0 and posts nothing; the ring stays empty until setData sets a
		// target.
		addProgress();

	}
	
	// 设置进度条
	private int progress = 0; 
	/**
	 * Message 1 drives the next animation step; the no-argument Handler binds to the looper of the
	 * thread that creates the activity.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: 
					addProgress();
					break;
				default:
					break;
			}
			
		};
	};
	
	/**
	 * Target percentage computed by setData; 0 means the ring is not animated.
	 */
	private int nowProgress = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen, yet false is returned, so the key event is not
		// reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
	
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.return_btn_title:
				ServiceDialog.ButtonClickZoomInAnimation(return_btn_title, 0.75f);
				finish();
				break;
			default :
				break;
		}
	}
	
	/**
	 * 更新进度条
	 * */
	public void addProgress(){ 
		// Trace with nowProgress 3: successive calls draw 1, 2 and 3 at 50 ms intervals; the
		// fourth raises progress to 4, which is above 3, so it resets to 0 and posts no further
		// message.
		progress++;
		if (progress > nowProgress) {
			progress = 0;
		} else {
			roundProgressBar.setProgress(progress);
	        handler.sendEmptyMessageDelayed(1, 50);
		}
	}
	
	private void getInstallStatus() {
		// Builds {"request":"USERSTATUS","param":{mid,token}} and serialises it with JsonHelper.
		HashMap<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("mid", Constant.MID);
		paramsMap.put("token", Database.USER_MAP.get("token"));
		
		HashMap<String,Object> dataMap = new HashMap<String,Object>();
		dataMap.put("request", "USERSTATUS");
		dataMap.put("param", paramsMap);
		
		String json = JsonHelper.toJson(dataMap);
		
		final GetQiniuLiveMainTask getInstallmentStatusTask = new GetQiniuLiveMainTask("", this, json, HttpURL.HTTP_INSTALLMENT);
		getInstallmentStatusTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only code 1000 updates the screen; code 1003, any other code and onFailed leave
				// the texts as they were.
				if (getInstallmentStatusTask.code == 1000) {
					String result = getInstallmentStatusTask.result;
					if (result == null || result.equals("")) {
						return;
					}
					
					try {
						JSONObject resultJson = new JSONObject(result);
						String totalAmount = resultJson.optString("totle");// 总金额
						String paymentAmount = resultJson.optString("repay");// 已还款的金额
						
						setData(totalAmount, paymentAmount);
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}else if (getInstallmentStatusTask.code == 1003) {
				}else {
					// 暂时不处理
				}
			}
			
			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * 设置数据
	 * @param paymentAmount 已付的钱
	 * @param totalAmount 可以付款的总金额
	 * */
	protected void setData(String totalAmount, String paymentAmount) {
		
		// Example: totle "200" and repay "50" show 50.0 repaid, 200 as the maximum and 150.0
		// available; the ratio is 0.25, so nowProgress becomes 25.
		float totalAmountFloat = 0.0f;
		float paymentAmountFloat = 0.0f;
		
		if (paymentAmount == null || paymentAmount.equals("")) {
			paymentAmountFloat = 0.0f;
			// An empty repaid amount uses the currency_symbol2 resource followed by "0", not the
			// currency_symbol form used for numbers.
			installmentMyOrderTextView.setText(getResources().getString(R.string.currency_symbol2) + "0");
		} else {
			// The repaid amount is shown as its absolute value, so a negative "repay" still counts
			// toward progress. A non-numeric value throws NumberFormatException, which the
			// caller catches.
			paymentAmountFloat = Math.abs(Float.valueOf(paymentAmount));// 已经还款的金额
			installmentMyOrderTextView.setText(getResources().getString(R.string.currency_symbol) + "" + paymentAmountFloat);
		}
		
		if (totalAmount == null || totalAmount.equals("")) {
			totalAmountFloat = 0.0f;
			// An empty total shows only the currency_symbol2 resource with no digits.
			installmentMaxAmountTextView.setText(getResources().getString(R.string.currency_symbol2));
		} else {
			totalAmountFloat = Float.valueOf(totalAmount);
			// The total is shown as the raw string, while the repaid amount is shown in float
			// form, so "50" appears as 50.0.
			installmentMaxAmountTextView.setText(getResources().getString(R.string.currency_symbol) + totalAmount);
		}
		
		// Available amount is total minus repaid, printed through float-to-string concatenation,
		// e.g. 150.0.
		float installmentAmount = totalAmountFloat - paymentAmountFloat;
		installmentAvailableAmountTextView.setText(getResources().getString(R.string.currency_symbol) + installmentAmount);
		
		// 比例
		float currentNum = totalAmountFloat == 0 ? 0 : paymentAmountFloat / totalAmountFloat;
		if (currentNum == 0) {
			nowProgress = 0;
		} else if (currentNum < 0.01) {
			nowProgress = 1;
		} else {
			nowProgress = Math.round(currentNum * 100);
		}
		
		
		// Starts the animation from the current step; after initView that step is 0, so the first
		// value drawn is 1.
		addProgress();
	}
}
