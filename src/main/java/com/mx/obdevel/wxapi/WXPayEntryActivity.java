/*
 * Shows the outcome of a WeChat payment on a result screen. onCreate builds the views and fills
 * the order fields from the Database statics. It then hands the launching intent to the WeChat
 * API, which calls onResp, and onNewIntent repeats that hand-off for a later intent. onResp picks
 * the icon, texts and buttons from the error code. The retry button starts a new WXPay request
 * with this activity's wxHandler, and that request's message with what 1 closes this screen; the
 * API is created with Constant.APP_ID, which WXPay sets from the server reply before sending its
 * request.
 */
package com.mx.obdevel.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.DateUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.MyOrderActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.wxpay.WXPay;
import com.mx.obdevel.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.sql.Date;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	private IWXAPI msgApi;
	private TextView payStatusTextView;
	private TextView payAmountTextView;
	private TextView payAgainTextView;
	private TextView payGoodsNameTextView;
	private TextView payOrderNumTextView;
	private TextView orderTimeTextView;
	private TextView payCurrentStatusTextView;
	private RelativeLayout left_return_btn_center;
	private TextView title_name_center;
	private RelativeLayout editor_btn_center;
	private TextView editor_btn_text_center;
	private TextView tv_order_review;
	private Drawable pay_success;
	private Drawable pay_failed;
	private Drawable pay_cancel;
	private	 LinkedHashTreeMap<String, String> result_map;
	private PayReq req;
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    /**
     * Only what 1 is handled; WXPay.sendPayReq sends that value right after passing a request to
     * WeChat, so a retry started here closes this screen.
     */
    @SuppressLint("HandlerLeak")
    Handler wxHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    finish();
                    break;
            }
        }
    };
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.pay_result);
        initView();
		// Constant.APP_ID must already hold the id WXPay stored from the server reply;
		// handleIntent parses the intent and calls onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        api.handleIntent(getIntent(), this);
    }
    
    /**
     * Looks up and wires every view and loads the status icons; it must run before handleIntent in
     * onCreate, since onResp writes to these fields.
     */
    private void initView(){
    	
    	// The shared title bar is reused: the back button is hidden and the right-hand button
    	// becomes the close button.
    	left_return_btn_center = (RelativeLayout)findViewById(R.id.left_return_btn);
    	left_return_btn_center.setVisibility(View.GONE);
    	title_name_center = (TextView)findViewById(R.id.title_name);
    	title_name_center.setVisibility(View.VISIBLE);
    	title_name_center.setText(getResources().getString(R.string.transaction_details));
    	editor_btn_center = (RelativeLayout)findViewById(R.id.editor_btn);
    	editor_btn_center.setVisibility(View.VISIBLE);		
    	editor_btn_text_center = (TextView)findViewById(R.id.editor_btn_text);
    	editor_btn_text_center.setText(getResources().getString(R.string.shut_down));
    	payStatusTextView = (TextView)findViewById(R.id.payStatusTextView);
    	payAmountTextView = (TextView)findViewById(R.id.payAmountTextView);
    	payGoodsNameTextView = (TextView)findViewById(R.id.payGoodsNameTextView);
    	payOrderNumTextView = (TextView)findViewById(R.id.payOrderNumTextView);
    	orderTimeTextView = (TextView)findViewById(R.id.orderTimeTextView);
    	payCurrentStatusTextView = (TextView)findViewById(R.id.payCurrentStatusTextView);
    	payAgainTextView = (TextView)findViewById(R.id.payAgainTextView);
    	tv_order_review = (TextView)findViewById(R.id.tv_order_review);
    	editor_btn_center.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(editor_btn_center, 0.95f);
				WXPayEntryActivity.this.finish();
			}
		});
    	// Opens the order list with the extra from=home_alllist and then finishes, so this result
    	// screen is not left beneath the list.
    	tv_order_review.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(tv_order_review, 0.95f);
		        		Intent intent_go_Order = new Intent(WXPayEntryActivity.this,
		        				MyOrderActivity.class);
		        		intent_go_Order.putExtra("from", "home_alllist");
		        		startActivity(intent_go_Order);
				WXPayEntryActivity.this.finish();
			}
		});
    	// Retries payment for Database.CURRENT_ORDER_ID with the WXPAY request; passing wxHandler
    	// lets WXPay close this screen once its request is sent.
    	payAgainTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(payAgainTextView, 0.95f);
				msgApi = WXAPIFactory.createWXAPI(WXPayEntryActivity.this, null);
				WXPay wxPay = new WXPay(WXPayEntryActivity.this,Database.CURRENT_ORDER_ID,wxHandler,"WXPAY",HttpURL.HTTP_WXPAY);
				wxPay.toPay();
			}
		});
    	// Bounds are set here because setCompoundDrawables draws with a drawable's existing
    	// bounds; without them the icon placed in onResp would not show.
    	pay_success = getResources().getDrawable(R.drawable.pay_success);
    	pay_success.setBounds(0, 0, pay_success.getMinimumWidth(),pay_success.getMinimumHeight());
    	pay_failed = getResources().getDrawable(R.drawable.pay_failed);
    	pay_failed.setBounds(0, 0, pay_failed.getMinimumWidth(),pay_failed.getMinimumHeight());
    	pay_cancel = getResources().getDrawable(R.drawable.pay_cancel);
    	pay_cancel.setBounds(0, 0, pay_cancel.getMinimumWidth(),pay_cancel.getMinimumHeight());
    	showOrderDate();
    }
    /**
     * Fills the order fields from the Database statics; the time shown is the device's current
     * time when the screen is built, not a time read from the order.
     */
    private void showOrderDate(){
    	java.sql.Date curDate = new Date(System.currentTimeMillis());
    	String time = DateUtil.formatTimesTampDate(curDate);
    	orderTimeTextView.setText(time);
    	payOrderNumTextView.setText(Database.CURRENT_ORDER_CODE);
    	payAmountTextView.setText("￥"+Database.CURRENT_ORDER_SUM);
    	payGoodsNameTextView.setText(Database.CURRENT_ORDER_GOODSNAME);
    	
    }
    
	/**
	 * setIntent keeps getIntent in step with the newest intent while this instance is reused, and
	 * handleIntent delivers that intent's result to onResp again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
    	api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}
	/**
	 * Uses the WeChat codes 0 for success, -1 for a general error and -2 for a user cancel; any
	 * other code leaves the screen as initView set it up.
	 */
	@Override
	public void onResp(BaseResp resp) {
		int result = resp.errCode;
		switch (result) {
		case 0:
			// On success the retry button is hidden and the order review link shown; both failure
			// cases do the reverse and differ only in icon and texts.
			payStatusTextView.setCompoundDrawables(pay_success, null, null, null);
			payStatusTextView.setText(getResources().getString(R.string.pay_success));
			payAgainTextView.setVisibility(View.GONE);
			tv_order_review.setVisibility(View.VISIBLE);
			payCurrentStatusTextView.setText(getResources().getString(R.string.pay_success));
			break;
		case -1:
			payStatusTextView.setCompoundDrawables(pay_failed, null, null, null);
			payStatusTextView.setText(getResources().getString(R.string.pay_failure));
			payAgainTextView.setVisibility(View.VISIBLE);
			tv_order_review.setVisibility(View.GONE);
			payCurrentStatusTextView.setText(getResources().getString(R.string.pay_failure2));
			break;
		case -2:
			payStatusTextView.setCompoundDrawables(pay_cancel, null, null, null);
			payStatusTextView.setText(getResources().getString(R.string.pay_cancel));
			payAgainTextView.setVisibility(View.VISIBLE);
			tv_order_review.setVisibility(View.GONE);
			payCurrentStatusTextView.setText(getResources().getString(R.string.pay_cancel2));
			break;
		}
	}
	
	
}
