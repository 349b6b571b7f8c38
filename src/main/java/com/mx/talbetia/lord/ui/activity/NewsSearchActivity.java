/*
 * Searches news by keyword. The search button trims the input, shows a prompt when it is empty,
 * and otherwise sends a NEWLIST request for page 0 with that keyword. The success callback merges
 * the returned page into allNewsList according to getDataType (1 replaces the list, 2 appends) and
 * sets a new NewsAdapter on the XListView. Touch-scrolling the results hides the soft keyboard,
 * and the clean icon empties the input.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.NewsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.LogUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.NewsTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.lord.ui.view.xlistview.XListView;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新闻搜索
 */
public class NewsSearchActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView search_btn;
	private EditText search_editext;
	private ImageView clean_word;
	private XListView search_listview;
	private String search_wrod; // 搜索词
	/**
	 * Only the value 1 is set in this class, so every shown request takes the refresh branch.
	 */
	protected int getDataType = 1; // 获取数据模式。1代表刷新 2代表加载更多
	protected ArrayList<LinkedHashTreeMap<String, Object>> allNewsList = new ArrayList<LinkedHashTreeMap<String, Object>>();
	/**
	 * A refresh sets it to 1 and a non-empty load-more sets it to the requested page. An empty
	 * load-more steps back one, so after page 3 returns nothing it becomes 2 and the next load
	 * asks for 3 again.
	 */
	protected int currentPageNum = 1; // 当前页数
	private RelativeLayout search_lay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_search_layout);
		initview();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initview() {

		search_lay = (RelativeLayout) findViewById(R.id.search_layout);
		search_editext = (EditText) findViewById(R.id.search_edit);
		clean_word = (ImageView) findViewById(R.id.clean_word);
		search_btn = (TextView) findViewById(R.id.search_btn);
		search_listview = (XListView) findViewById(R.id.search_listview);
		search_btn.setOnClickListener(this);
		clean_word.setOnClickListener(this);

		search_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll hides the keyboard; a fling that continues after
				// release does not trigger it again.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					InputMethodManager imm = (InputMethodManager) view
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// 隐藏软键盘
					imm.hideSoftInputFromWindow(view
							.getApplicationWindowToken(), 0);

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		search_lay.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int heightDiff = search_lay.getRootView().getHeight()
								- search_lay.getHeight();
					}
				});

		search_editext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			ServiceDialog.ButtonClickZoomInAnimation(search_btn, 0.75f);
			// Trimming makes input of only spaces count as empty, which triggers the prompt
			// instead of a request.
			search_wrod = search_editext.getText().toString().trim();
			if (search_wrod.length() == 0) {
				Toast.makeText(NewsSearchActivity.this,
						getResources().getString(R.string.please_enter_text),
						Toast.LENGTH_SHORT).show();
			} else
				getNewListData(0, search_wrod);
			break;
		case R.id.clean_word:
			search_editext.setText("");
			break;
		}
	}

	/**
	 * 按关键词获取新闻列表
	 */
	private void getNewListData(int pageNum, String keyword) {

		// 关联网络请求参数
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		// The page number goes in as an Integer, so the JSON carries it as a number and not as
		// text.
		map.put("p", pageNum);
		map.put("keyword", keyword);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "NEWLIST");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		// 完成方法回调
		final NewsTask newsTask = new NewsTask("", this, search_lay, json);
		newsTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				// 获取任务成功
				if (newsTask.code == 1000) {
					search_listview.setVisibility(View.VISIBLE);
					if (newsTask.newsList != null
							&& newsTask.newsList.size() != 0) {
						if (getDataType == 1) {
							// The old list is emptied before the field is pointed at the task's
							// list, so the previous results are not kept.
							allNewsList.clear();
							allNewsList = newsTask.newsList;
							search_listview.stopRefresh();
							currentPageNum = 1;
						} else if (getDataType == 2) {
							search_listview.stopLoadMore();
							allNewsList.addAll(newsTask.newsList);
							currentPageNum = pageNum;
						}
					} else {// 没有数据
						// A refresh with no results leaves an empty list, so the adapter below
						// shows nothing.
						if (getDataType == 1) {
							allNewsList.clear();
							allNewsList = new ArrayList<LinkedHashTreeMap<String, Object>>();
							search_listview.stopRefresh();
							currentPageNum = 1;
						} else if (getDataType == 2) {
							search_listview.stopLoadMore();
							currentPageNum = pageNum - 1;
						}
					}
					// A new adapter is set on every code-1000 response, which rebuilds the list
					// from its top.
					NewsAdapter adapter = new NewsAdapter(
							NewsSearchActivity.this, allNewsList);
					search_listview.setAdapter(adapter);
				} else if (newsTask.code == 1001) {
					NewsAdapter adapter = new NewsAdapter(
							NewsSearchActivity.this, allNewsList);
					search_listview.setAdapter(adapter);
				} else if (newsTask.code == 1002) {
					currentPageNum = 1;
				} else if (newsTask.code == 1003) {
					currentPageNum = 1;
				}
			}

			@Override
			public void onFailed() {
				// On failure only a log line is written, saying whether the task's list is null;
				// the user sees no message.
				LogUtil.showInfoLog("Tog", newsTask.newsList == null ? "yes" : "NO");
			}
		} });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.getAction();
		}
		return super.onKeyDown(keyCode, event);
	}
}
