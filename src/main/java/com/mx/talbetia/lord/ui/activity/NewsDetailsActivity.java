/*
 * Shows one article. onCreate reads the article id and load mode from the launching intent and
 * builds the list, and each onStart sends a NEWINFO request for that id. On success the content
 * goes into a WebView that sits, together with a like/share bar, as header views above a ListView
 * of recommended articles. The share fields and the like state are filled from the same response.
 * The zan field then decides what a tap on the like icon does: send a ZAN request, open login, or
 * only refresh the icon.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.NewsRecommedAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.getNewsDetalsDataTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文章详情
 */
public class NewsDetailsActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_newsdetails;// 所有控件的父布局
	private WebView wbContent;

    private ImageView ivLikes,ivShare,ivFriendCircle; //点赞,分享
	private TextView return_btn_title;//返回/标题
	
	/**
	 * Response map of the article. The success callback reads its content, tuijian, sharelink,
	 * sharepicture, sharetitle and zan keys.
	 */
	private LinkedHashTreeMap<String, Object> newsDetalsList = null; //文章详情
	private ArrayList<LinkedHashTreeMap<String, Object>> tuijians = null; //推荐列表
	
	private ListView listview_recommend;
	private NewsRecommedAdapter adapter;//推荐列表适配器
	
	/**
	 * The three share fields keep their empty start values when the response lacks the matching
	 * key, and ShareUtil then receives empty strings.
	 */
	private String shareLink = "";//分享链接
	private String sharePicture = ""; //分享图片
	private String shareTitle = ""; //分享标题
	private View shareTitle_lay;
	
	private String token = "";//token
	/**
	 * 0 means liked and 1 means not liked. It starts at 1, so a tap before any response reaches
	 * the not-liked branch of onClick.
	 */
	private int zan = 1; //点赞
	private String id;
	
	/**
	 * 为"2"时内容作为链接加载，否则作为html加载
	 */
	private String add_type = "";

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details);
		
		// When the extra is missing or empty, id stays null and is passed as is into the request
		// parameters.
		if(getIntent().getStringExtra("id") != null && !getIntent().getStringExtra("id").equals("")){
			id = getIntent().getStringExtra("id");
			// This can be null when the extra is absent; webViewLoad then loads the content as HTML.
			add_type = getIntent().getStringExtra("add_type");
		}
	
		initView();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The token is taken only when the user map holds a non-empty one; otherwise it keeps its
		// previous value, which starts empty.
		if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0){
			token = Database.USER_MAP.get("token");
		}
		// Every start drops the old response and refetches. Coming back from another screen, such
		// as the login screen opened by the like icon, therefore reloads the article with the
		// current token and like state.
		newsDetalsList = null;
		tuijians = null;
		adapter = null;
		getNewsDetalsData(id);
	}
	
	
	
	
	/**
	 * initView 初始化
	 */
	@SuppressLint("InflateParams") 
	private void initView() {
		rl_newsdetails = (RelativeLayout) findViewById(R.id.rl_newsdetails);
		
		// Both header layouts are inflated without a parent because addHeaderView attaches them to
		// the list. They are added here, before any adapter is set in the success callback.
		wbContent = (WebView) this.getLayoutInflater().inflate(R.layout.layout_news_detail_webview, null);
		shareTitle_lay = this.getLayoutInflater().inflate(R.layout.layout_news_detail_share, null);
		ivLikes = (ImageView) shareTitle_lay.findViewById(R.id.iv_likes);
		ivShare = (ImageView) shareTitle_lay.findViewById(R.id.iv_share);
		ivFriendCircle = (ImageView) shareTitle_lay.findViewById(R.id.iv_friendcircle);
		listview_recommend = (ListView) findViewById(R.id.listview_recommend);
		//将WebView和赞/分享栏作为头部加入到推荐列表listview
		return_btn_title = (TextView)findViewById(R.id.return_btn_title);
		listview_recommend.addHeaderView(wbContent);
		listview_recommend.addHeaderView(shareTitle_lay);
		
		return_btn_title.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		ivLikes.setOnClickListener(this);
		ivFriendCircle.setOnClickListener(this);
	}
	
	/**
	 * 内容WEBVIEW加载html文件
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void webViewLoad(String content)
	{
		// These settings are applied again on every load, right before the content is loaded.
		wbContent.getSettings().setJavaScriptEnabled(true);
	    wbContent.getSettings().setSupportZoom(false);
	    wbContent.getSettings().setBuiltInZoomControls(false);
	    wbContent.getSettings().setUseWideViewPort(false);
	    wbContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    wbContent.getSettings().setLoadWithOverviewMode(true);

		// Only the exact string "2" loads the content as a URL; a null add_type fails equals and
		// falls through to HTML.
		if("2".equals(add_type)){
			wbContent.loadUrl(content);
		}else{
			// With a null base URL, the HTML content has no base for relative links.
			wbContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}
		wbContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Followed links open in this same WebView and add to its history, which onKeyDown
				// walks back through.
				view.loadUrl(url);// 使用当前WebView处理跳转
				return true;// true表示此事件在此处被处理
			}

			@Override
			public void onPageFinished(WebView view, String url) {// 页面加载完成  
				super.onPageFinished(view, url);
				// An UNSPECIFIED spec of size 0 lets the WebView measure at its full content
				// height, so the header grows to the loaded page inside the list.
				int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
				/**
				 * 按内容重新测量WebView
				 */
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
		if(wbContent != null){
			// Loading an empty URL on destroy replaces whatever page was still showing.
			wbContent.loadUrl("");
		}
	}

	/**
	 * 获取数据
	 */
	private void getNewsDetalsData(String id) {
		// The request body has the shape {"request":"NEWINFO","param":{"mid","id","token"}}, and
		// the token is an empty string when no user is logged in.
		HashMap<String , String> map = new HashMap<String , String>();
		map.put("mid", Constant.MID);
		map.put("id", id);
		map.put("token", token);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "NEWINFO");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final getNewsDetalsDataTask newsTask = new getNewsDetalsDataTask("", this, rl_newsdetails,json);
		newsTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				/**
				 * 获取任务成功
				 */
				if (newsTask.code == 1000) {
					newsDetalsList = newsTask.newsDetalsList;
					if(newsDetalsList != null && newsDetalsList.size() != 0){
						// Without content nothing else is applied: no recommendations, share data
						// or like icon.
						if(newsDetalsList.get("content") != null && !newsDetalsList.get("content").equals("")){
							webViewLoad(newsDetalsList.get("content").toString()); //加载内容
							wbContent.setFocusable(false);
							wbContent.setClickable(false);
							
							// When tuijian is absent, tuijians stays null from the reset in
							// onStart, and the adapter is built with null.
							if(newsDetalsList.get("tuijian") != null && !newsDetalsList.get("tuijian").equals("")) //加载推荐列表
								tuijians = (ArrayList<LinkedHashTreeMap<String, Object>>) newsDetalsList.get("tuijian");
							
							adapter = new NewsRecommedAdapter(NewsDetailsActivity.this, tuijians);
							listview_recommend.setAdapter(adapter);
							
							if(newsDetalsList.get("sharelink") != null && !newsDetalsList.get("sharelink").equals(""))
								shareLink = newsDetalsList.get("sharelink").toString(); //设置分享链接
							
							if(newsDetalsList.get("sharepicture") != null && !newsDetalsList.get("sharepicture").equals(""))
								sharePicture = newsDetalsList.get("sharepicture").toString(); //设置分享图片
							
							if(newsDetalsList.get("sharetitle") != null && !newsDetalsList.get("sharetitle").equals(""))
								shareTitle = newsDetalsList.get("sharetitle").toString(); //设置分享标题
							
							if(newsDetalsList.get("zan") != null && !newsDetalsList.get("zan").equals("") ){
								// The value is parsed as a float because a number from JSON can
								// arrive as a double. For example, 1.0 gives the text "1.0", which
								// Float.parseFloat accepts and the int cast turns into 1.
								zan = (int) Float.parseFloat(newsDetalsList.get("zan").toString());//设置点赞
								if(zan == 0){ //已经赞过
									// The liked icon shows only for a logged-in user. Logged out,
									// it shows not-liked while zan stays 0, a case onClick
									// handles.
									if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0)
										ivLikes.setImageResource(R.drawable.scxw_dz_2);
									else
										ivLikes.setImageResource(R.drawable.scxw_dz_1);
								}
								else{
                                    //未赞过
									ivLikes.setImageResource(R.drawable.scxw_dz_1);
								}
							}else
								ivLikes.setImageResource(R.drawable.scxw_dz_1);

						}
					}
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(NewsDetailsActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		} });
	}
	
	
	/**
	 * 点赞
	 */
	private void getDianZan() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		map.put("id", id);
		// The token is read straight from the user map; onClick calls this only after checking
		// that the token is non-empty.
		map.put("token", Database.USER_MAP.get("token"));

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ZAN");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final getNewsDetalsDataTask newsTask = new getNewsDetalsDataTask("", this, null, json);
		newsTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				/**
				 * 获取任务成功
				 */
				if (newsTask.code == 1000) {
					// Code 1000 marks the article liked. Any other code, or a failure, shows
					// not-liked and sets zan to 1 so the next tap sends the request again.
					ivLikes.setImageResource(R.drawable.scxw_dz_2);
					zan = 0;
				} else {
					ivLikes.setImageResource(R.drawable.scxw_dz_1);
					zan = 1;
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(NewsDetailsActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				ivLikes.setImageResource(R.drawable.scxw_dz_1);
				zan = 1;
			}
		} });
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks through the WebView history first; once there is no history, back closes
		// the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wbContent.canGoBack()) {
			wbContent.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK) finish();
		else return super.onKeyDown(keyCode, event);
		// After finish, false is returned, so the back key event counts as not consumed.
		return false;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn_title: //返回
			ServiceDialog.ButtonClickZoomInAnimation(return_btn_title, 0.75f);
           finish();
			break;
		case R.id.iv_likes: //赞
			ServiceDialog.ButtonClickZoomInAnimation(ivLikes, 0.95f);
			switch (zan) {
			case 0: //已经赞过
				// A liked article with a logged-in user only keeps the liked icon; no un-like
				// request exists. Logged out, zan resets to 1 so the next tap opens login.
				if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0){
					ivLikes.setImageResource(R.drawable.scxw_dz_2);
				}else{
					ivLikes.setImageResource(R.drawable.scxw_dz_1);
					zan = 1;
				}
				break;
			case 1: //未赞过
				if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0)
					getDianZan();
				else{
					// After login, returning here triggers onStart, which refetches the article
					// and its like state.
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
			break;
		case R.id.iv_friendcircle: //朋友圈
			ServiceDialog.ButtonClickZoomInAnimation(ivFriendCircle, 0.95f);
			// Both share buttons pass the stored values, which are empty strings until a response
			// supplies them.
			ShareUtil.shareWechatMoments(this, shareTitle, sharePicture, shareLink);
			break;
		case R.id.iv_share: //分享
			ServiceDialog.ButtonClickZoomInAnimation(ivShare, 0.95f);
			ShareUtil.shareWechat(this, shareTitle, sharePicture, shareLink);
			break;
		default:
			break;
		}
	}

}
