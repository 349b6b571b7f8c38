/*
 * Shows a detail page in a WebView under an always-visible title bar. The address comes from the
 * strUrl extra unless both uid and id extras are present, in which case it is built from
 * HttpURL.HTTP_LOGIN10 and those values and replaces strUrl. onCreate only binds views, onStart
 * configures the WebView and loads the address, onPause clears history, form data and cache, and
 * onDestroy detaches and destroys the WebView. Back navigation walks back through the page history
 * before finishing.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

/**
 * @说明	网页推广详情页
 */
public class HtmlGraphicDetailsActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout left_return_btn,detail_layout;
	private TextView the_title;
	private View top;
	private String title,strUrl;
	private WebView webview;
	
	/**
	 * 初始化界面
	 * @param savedInstanceState
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.html_graphic_details);
        // Empty extras count as missing, so title and strUrl stay null unless the extra has text.
        if(getIntent().getStringExtra("title") != null && !getIntent().getStringExtra("title").equals("")){
        	title = getIntent().getStringExtra("title");
        }
        if(getIntent().getStringExtra("strUrl") != null && !getIntent().getStringExtra("strUrl").equals("")){
        	strUrl = getIntent().getStringExtra("strUrl");
        }
        // 商品详情页传入店铺uid和商品id：图文详情地址由两者拼成
        if(getIntent().getStringExtra("uid") != null && getIntent().getStringExtra("id") != null){
        	// Example: uid "7" and id "42" give HTTP_LOGIN10 + "7/id/42". Unlike the checks above,
        	// empty strings pass this test.
        	strUrl = HttpURL.HTTP_LOGIN10 + getIntent().getStringExtra("uid") + "/id/" + getIntent().getStringExtra("id");
        }
        
        top = (RelativeLayout) findViewById(R.id.goods_detail_top);
        // Alpha 0xCC is 204 of 255, about 80 percent opaque.
        top.setBackgroundColor(0xCCF2F2F2);//设置标题背景透明度
        detail_layout = (RelativeLayout) findViewById(R.id.detail_layout);
        left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
        left_return_btn.setVisibility(View.VISIBLE);
        the_title= (TextView)findViewById(R.id.the_title);
        the_title.setVisibility(View.VISIBLE);
        // title is null when the extra was absent or empty, and setText then shows an empty title.
        the_title.setText(title);
        left_return_btn.setOnClickListener(this);
        
        webview = (WebView)findViewById(R.id.webView);
    }
    
    /**
     * 打开网页
     * @param url
     */
    @SuppressLint("SetJavaScriptEnabled")
	private void openUrl(String url){
    	webview.getSettings().setJavaScriptEnabled(true); //启用网页脚本  
        webview.getSettings().setBuiltInZoomControls(false); //不显示放大缩小控件  
        webview.getSettings().setSupportZoom(true); //可以缩放  
        webview.loadUrl(url); //加载需要显示的网页  
        // The client is attached right after loadUrl is issued; every later link stays in this
        // WebView because shouldOverrideUrlLoading loads it and returns true.
        webview.setWebViewClient(new WebViewClient() {
        	/**在当前WebView中打开链接
        	 * @param view
        	 * @param url
        	 * @return
        	 */
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		view.loadUrl(url);
        	    return true;
        	}
        	
        	/**页面加载完成
        	 * @param view
        	 * @param url
        	 */
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        	}
        	
        	/**开始加载页面
        	 * @param view
        	 * @param url
        	 * @param favicon
        	 */
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        	}
        });
        
    }
    
	
	/**
	 * 当activity界面已经开始加载执行的方法
	 */
	@Override
	protected void onStart() {
		// Runs on every start, so a return to the activity reloads the page after onPause cleared
		// history and cache.
		openUrl(strUrl);
		super.onStart();
	}
	
	/**
	 * activity退出清理缓存
	 */
	@Override
	protected void onDestroy() {
		if (webview != null) {  
			// Detached from detail_layout first, then destroyed, before the superclass teardown.
			detail_layout.removeView(webview);//将webview移除  
			webview.destroy();  
        }  
		super.onDestroy();
	}

	/**
	 * activity推送到后台清理缓存
	 */
	@Override
	protected void onPause() {
		if (webview != null) {  
            // With history cleared here, canGoBack is false after a return until new links are
            // followed, so Back then closes the screen.
            webview.clearHistory();  
            webview.clearFormData();  
            webview.clearCache(true);  
        }  
        super.onPause();  
	}
	
	/** 
	 * 点击监听事件返回退出当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with WebView history goes back one page and consumes the key; volume keys pass
		// through; any other key finishes the activity. Example: Back on the first loaded page
		// finds canGoBack false and takes the finish branch.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack() && event.getAction() == KeyEvent.ACTION_DOWN) {  
            webview.goBack();  
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
       		return super.onKeyDown(keyCode, event);
        }else{
    		HtmlGraphicDetailsActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			// Press animation at scale 0.75, then one step back in the WebView, or finish when
			// there is no history.
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			if (webview.canGoBack()) {
				webview.goBack();
	        }else{
	        	finish();
	        }
			break;
		}
		
	}
	
	
}
