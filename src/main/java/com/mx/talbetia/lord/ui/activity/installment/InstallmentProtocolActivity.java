/*
 * Fetches an installment agreement as HTML with a "XIEYI" request and shows it in a WebView. From
 * there the user can leave, or go on to the personal-info form, which also closes this screen.
 * initView wires the two buttons and starts the fetch. On success, webViewLoad configures and
 * fills the WebView and shows the apply button.
 */
package com.mx.talbetia.lord.ui.activity.installment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveHashMapTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;

public class InstallmentProtocolActivity extends BaseActivity implements View.OnClickListener
{
	private TextView return_btn_title;
	private WebView wbContent;//内容
	private TextView applyInstallmentTextView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installment_protocol);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@SuppressLint("InflateParams")
	private void initView()
	{
		wbContent = (WebView) findViewById(R.id.webView_content);
		return_btn_title = (TextView) findViewById(R.id.return_btn_title);
		applyInstallmentTextView = (TextView) findViewById(R.id.applyInstallmentTextView);
		applyInstallmentTextView.setOnClickListener(this);
		return_btn_title.setOnClickListener(this);
		// The fetch starts as soon as the views exist, so webViewLoad can rely on wbContent and
		// applyInstallmentTextView being set.
		getInstallmentProtocol();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void webViewLoad(String content) {
		// The apply button becomes visible here, which happens only after a non-empty agreement
		// has arrived.
		applyInstallmentTextView.setVisibility(View.VISIBLE);
		//是否允许js语句执行
		wbContent.getSettings().setJavaScriptEnabled(true);
		//自适应屏幕
		wbContent.getSettings().setSupportZoom(false);//不支持缩放
		wbContent.getSettings().setBuiltInZoomControls(false);//不使用内置的缩放控件
		wbContent.getSettings().setUseWideViewPort(false);
		wbContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wbContent.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		// The HTML is loaded from a string with no base URL, as text/html in UTF-8. The
		// WebViewClient below is attached right after, so it handles the links the user taps
		// later.
		wbContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		wbContent.setWebViewClient(new WebViewClient() {
			//重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the URL was handled, after it was loaded into
				// this same view.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Both specs are 0 with UNSPECIFIED, so the view measures itself from the finished
				// page's content, not from a parent limit.
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				//重新测量
				view.measure(w, h);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the case where the activity is destroyed before initView has set wbContent.
		if(wbContent!=null){
			wbContent.loadUrl("");
		}
	}

	private void getInstallmentProtocol(){
		HashMap<String, String> param_map = new HashMap<String, String>();
		// The only parameter is the member id; the server picks the agreement text.
		param_map.put("mid",Constant.MID);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request","XIEYI");
		map.put("param",param_map);
		final String postBody = JsonHelper.toJson(map);

		final GetQiniuLiveHashMapTask newsTask = new GetQiniuLiveHashMapTask(Database.SHOW_PROGRESS_BAR, InstallmentProtocolActivity.this, postBody,HttpURL.HTTP_INSTALLMENT);
		newsTask.execute(new TaskCallback[] { new TaskCallback() {
			public void onSucceed() {
				// Only code 1000 is handled. Any other code in a successful answer shows nothing
				// and leaves the apply button as it was.
				if (newsTask.code == 1000)
				{
					// The HTML comes from the "result" key of the parsed response map and is cast
					// to String.
					String htmlContent = (String) newsTask.result_map.get("result");
					if(htmlContent != null && !htmlContent.equals(""))
					{
						webViewLoad(htmlContent);
					}
					else
					{
						Toast.makeText(InstallmentProtocolActivity.this, getResources().getString(R.string.failed_get_data),Toast.LENGTH_SHORT).show();
					}
				}
			}

			public void onFailed() {
				Toast.makeText(InstallmentProtocolActivity.this, getResources().getString(R.string.failure),Toast.LENGTH_SHORT).show();
			}
		} });
	}

	/**
	 *  拦截手机back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves any other key to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes this screen directly instead of going back inside the WebView's page
			// history.
			finish();
		}
		return false;
	}

	/**
	 * 点击事件
	 * @param view
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.return_btn_title:
				ServiceDialog.ButtonClickZoomInAnimation(return_btn_title, 0.75F);
				finish();
				break;
			case R.id.applyInstallmentTextView:
				Intent editPersonalInfoIntent = new Intent(InstallmentProtocolActivity.this,InstallmentEditPersonalInfoActivity.class);
				startActivity(editPersonalInfoIntent);
				// Finishing after starting the form takes this screen off the back stack, so going
				// back from the form skips the agreement.
				finish();
				break;
			default:
				break;
		}
	}
}
