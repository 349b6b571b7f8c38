/*
 * Shows a news screen that first asks the server for the news categories and then either builds
 * one swipeable list page per category or falls back to a full-screen web page. onCreate binds the
 * views in initView, then getNewTypeListData sends a "NEWTYPE" request; on code 1000 with a
 * non-empty body the parsed categories go to initTypeView, which inflates the pages, wires the
 * category strip and the ViewPager, and loads page 1 of the first category. Choosing a page, by
 * swiping or by tapping the strip, goes through onPageSelected, which updates the highlight flags
 * and reloads page 1 for that category. Pull-to-refresh and load-more both re-enter getNewListData
 * and share getDataType, currentPageNum, allNewsList and newsAdapter, so getDataType must be set
 * before each request.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.adapter.NewsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.JsonUtils;
import com.mx.talbetia.lord.common.util.LogUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.NewsTask;
import com.mx.talbetia.lord.ui.activity.bean.NewsTypeVo;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.view.HorizontalListView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.lord.ui.view.xlistview.XListView;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新闻Activity
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager newsViewPager;// 分类页签列表
    private HorizontalListView newsTypeHorizontalListView;// 分类切换
    /**
     * Holds one inflated page per category, indexed the same as newsTypeList; built in
     * initTypeView and read by both the pager adapter and the page listener.
     */
    private ArrayList<View> viewList;// 当前分类的列表
    private RelativeLayout newsSearchRelativeLayout; // 新闻搜索布局

    private LinearLayout rlNews;
    private WebView webView;
    private View top;
    private RelativeLayout left_return_btn;
    private TextView the_title;
    private ProgressBar web_progress;
    /**
     * Load-more asks for currentPageNum + 1; an empty or 1001 load-more reply sets it to pageNum -
     * 1, so at page 3 a request for page 4 that returns nothing leaves it at 3.
     */
    private int currentPageNum = 1;   // 当前页码
    /**
     * Replaced as a whole by the parsed server reply; stays empty unless the category request
     * returns 1000 with a non-empty body.
     */
    protected ArrayList<NewsTypeVo> newsTypeList = new ArrayList<NewsTypeVo>();
    private NewsTypeListAdapter newsTypeListAdapter;
    /**
     * One flag per category, true only at the selected index; NewsTypeListAdapter.getView reads it
     * by position, so it must have at least as many entries as newsTypeList.
     */
    private ArrayList<Boolean> newsSelectedList;
    /**
     * Shared by every category page: a refresh replaces it with a new list and a load-more appends
     * to it; onFailed checks whether it is empty to decide on the web fallback.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>>
            allNewsList = new ArrayList<LinkedHashTreeMap<String, Object>>(); // 可排序的map
    /**
     * Created only on the refresh path; load-more calls notifyDataSetChanged on it, so a refresh
     * must have run first.
     */
    protected NewsAdapter newsAdapter; // 新闻适配器
    /**
     * Read inside the asynchronous callback rather than captured, so its value when the reply
     * arrives decides whether the result replaces or extends the list.
     */
    private int getDataType = 1;       // 获取时的类别 1-下拉操作 2-上拉加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // initView must run first because the category callback changes the visibility of the
        // views it binds.
        initView();
        // 网络获取新闻类型列表
        getNewTypeListData();
    }

    /** 初始化界面元素 */
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        rlNews = (LinearLayout) findViewById(R.id.news_rl);
        top = findViewById(R.id.top);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        the_title = (TextView) findViewById(R.id.the_title);
        the_title.setText(getResources().getString(R.string.hot_news));

        // 搜索
        newsSearchRelativeLayout = (RelativeLayout) findViewById(R.id.newsSearchRelativeLayout);
        newsSearchRelativeLayout.setOnClickListener(this);

        // 新闻类型切换
        newsTypeHorizontalListView = (HorizontalListView) findViewById(R.id.newsTypeHorizontalListView);
        // A tap only moves the pager; the highlight change and the data load happen in
        // NewsViewPagerChangeListener.onPageSelected.
        newsTypeHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                newsViewPager.setCurrentItem(position);
            }
        });
        newsViewPager = (ViewPager) findViewById(R.id.liveRecordListViewPager);
        webView = (WebView) findViewById(R.id.webView_news);
        web_progress = (ProgressBar) findViewById(R.id.web_progress);

    }

    /** 加载网页 */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void webViewLoad() {
        // Fallback mode: hides the category strip, pager and search bar and shows the title bar,
        // web view and progress bar; used on category code 1002 or when a list request fails with
        // nothing loaded.
        newsTypeHorizontalListView.setVisibility(View.GONE);
        newsViewPager.setVisibility(View.GONE);
        newsSearchRelativeLayout.setVisibility(View.GONE);
        top.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        web_progress.setVisibility(View.VISIBLE);
        // The return button gets its listener only here, so it finishes the activity only in web
        // mode.
        left_return_btn.setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl("http://news.example");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

    }

    /**
     * 网络获取新闻类型列表
     */
    private void getNewTypeListData() {
        // Request body is JSON of the form {"request":"NEWTYPE","param":{"mid":...}}.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mid", Constant.MID);
        HashMap<String, Object> get_value = new HashMap<String, Object>();
        get_value.put("request", "NEWTYPE");
        get_value.put("param", map);
        String getNewsTypeListTaskStr = JsonHelper.toJson(get_value);

        final GetQiniuLiveMainTask getNewsTypeListTask = new GetQiniuLiveMainTask(
                Database.SHOW_PROGRESS_BAR, this, getNewsTypeListTaskStr, HttpURL.HTTP_LOGIN25);
        // The task is final so the callback can read its result and code fields once it completes.
        getNewsTypeListTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                String resultStr = getNewsTypeListTask.result;
                // Code 1000 leaves web mode and shows the search bar; the categories are parsed
                // and the pages built only when the body is non-empty.
                if (getNewsTypeListTask.code == 1000) {
                    top.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    web_progress.setVisibility(View.GONE);
                    newsSearchRelativeLayout.setVisibility(View.VISIBLE);
                    if (resultStr != null && !resultStr.equals("")) {
                        // 获取列表不为空
                        newsTypeList = (ArrayList<NewsTypeVo>) JsonUtils.getGson().fromJson(resultStr,
                                new TypeToken<ArrayList<NewsTypeVo>>() {}.getType());

                        // 初始化视图
                        initTypeView(newsTypeList);
                    }
                } else if (getNewsTypeListTask.code == 1002) {
                    // Code 1002 switches to the full-screen web page.
                    webViewLoad();
                } else if (getNewsTypeListTask.code == 1001) {
                    // Code 1001 shows the same layout as 1000 but builds no categories; other
                    // codes leave the screen as it was.
                    top.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    web_progress.setVisibility(View.GONE);
                    newsSearchRelativeLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /** 网络获取新闻详情列表 */
    private void getNewListData(final int pageNum, final View newsView, final String tid) {
        // Request body is {"request":"NEWLIST","param":{"mid":...,"p":pageNum,"tid":tid}}, where
        // tid selects the category and p the page.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("mid", Constant.MID);
        map.put("p", pageNum); // 当前页
        map.put("tid", tid); // 获取类型Id
        HashMap<String, Object> get_value = new HashMap<String, Object>();
        get_value.put("request", "NEWLIST");
        get_value.put("param", map);
        String getNewsListTaskStr = JsonHelper.toJson(get_value);

        final NewsTask newsTask = new NewsTask("", this, rlNews, getNewsListTaskStr);
        newsTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // newsView is the page inflated for this category; its list is looked up again on
                // every reply.
                final XListView news_lv = (XListView) newsView.findViewById(R.id.news_lv);
                news_lv.setPullRefreshEnable(true);
                news_lv.setPullLoadEnable(true);

                // 下拉刷新 上拉加载
                news_lv.setXListViewListener(new XListView.IXListViewListener() {
                    @Override
                    public void onRefresh() {
                        getDataType = 1;
                        getNewListData(1, newsView, tid);
                    }

                    @Override
                    public void onLoadMore() {
                        getDataType = 2;
                        // For example, with currentPageNum at 2 this requests page 3.
                        getNewListData(currentPageNum + 1, newsView, tid);
                    }
                });

                if (newsTask.code == 1000) {
                    if (newsTask.newsList != null && newsTask.newsList.size() != 0) {
                        // Refresh with data: the reply becomes the whole list, the page counter
                        // goes back to 1, and a new adapter is attached.
                        if (getDataType == 1) {
                            allNewsList = newsTask.newsList;
                            news_lv.stopRefresh();
                            currentPageNum = 1;
                            newsAdapter = new NewsAdapter(NewsActivity.this, allNewsList);
                            news_lv.setAdapter(newsAdapter);
                        } else if (getDataType == 2) {
                            news_lv.stopLoadMore();
                            allNewsList.addAll(newsTask.newsList);
                            currentPageNum = pageNum;
                            newsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty refresh attaches a fresh empty adapter, which clears whatever
                        // the page showed before.
                        if (getDataType == 1) {
                            allNewsList = new ArrayList<LinkedHashTreeMap<String, Object>>();
                            news_lv.stopRefresh();
                            currentPageNum = 1;
                            newsAdapter = new NewsAdapter(NewsActivity.this, allNewsList);
                            news_lv.setAdapter(newsAdapter);
                        } else if (getDataType == 2) {
                            news_lv.stopLoadMore();
                            // An empty load-more rolls the counter back, e.g. a request for page 4
                            // leaves it at 3, so the next load-more asks for page 4 again.
                            currentPageNum = pageNum - 1;
                        }
                    }
                } else if (newsTask.code == 1001) {
                    if (getDataType == 1) {
                        allNewsList = new ArrayList<LinkedHashTreeMap<String, Object>>();
                        news_lv.stopRefresh();
                        currentPageNum = 1;
                        newsAdapter = new NewsAdapter(NewsActivity.this, allNewsList);
                        news_lv.setAdapter(newsAdapter);
                    } else if (getDataType == 2) {
                        news_lv.stopLoadMore();
                        currentPageNum = pageNum - 1;
                    }
                } else if (newsTask.code == 1002) {
                    currentPageNum = 1;
                } else if (newsTask.code == 1003) {
                    currentPageNum = 1;
                }
            }

            @Override
            public void onFailed() {
                LogUtil.showInfoLog("Tog", newsTask.newsList == null ? "yes" : "NO");
                // Falls back to the web page only when nothing has been loaded yet (null or
                // empty), so rows already on screen stay visible after a failed request.
                if (allNewsList == null || allNewsList.size() == 0) {
                    webViewLoad();
                }
            }
        });
    }

    /**
     * 初始化新闻类型视图
     *
     * @param newsTypeList 新闻类型列表
     */
    protected void initTypeView(ArrayList<NewsTypeVo> newsTypeList) {
        newsTypeHorizontalListView.setVisibility(View.VISIBLE);
        newsViewPager.setVisibility(View.VISIBLE);

        LayoutInflater inflater = getLayoutInflater();

        // With zero categories no pages are inflated, the pager stays empty and no list request is
        // made.
        int count = newsTypeList.size();
        viewList = new ArrayList<View>();

        newsSelectedList = null;
        newsSelectedList = new ArrayList<Boolean>();

        for (int i = 0; i < count; i++) {
            // The first category starts highlighted, matching setCurrentItem(0) below.
            if (i == 0) {
                newsSelectedList.add(true);
            } else {
                newsSelectedList.add(false);
            }
            // Inflated with no parent; each category gets its own page instance, which the pager
            // adapter reuses.
            View newsListView = inflater.inflate(R.layout.fragment_news_listview, null);
            viewList.add(newsListView);
        }

        newsTypeListAdapter = new NewsTypeListAdapter();
        newsTypeHorizontalListView.setAdapter(newsTypeListAdapter);

        final NewsViewPagerAdapter newsViewPageAdapter = new NewsViewPagerAdapter();
        newsViewPager.setAdapter(newsViewPageAdapter);
        newsViewPager.setCurrentItem(0);
        if (count > 0) {
            // The page-change listener is attached only after this, so the first category's data
            // is requested directly here.
            getNewListData(1, viewList.get(0), newsTypeList.get(0).getTid());
        }
        newsViewPageAdapter.notifyDataSetChanged();
        newsViewPager.setOnPageChangeListener(new NewsViewPagerChangeListener());
    }

    /** 点击检测 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newsSearchRelativeLayout:
                startActivity(new Intent(NewsActivity.this, NewsSearchActivity.class));
                break;
            // This button is wired only in webViewLoad, so this case is reached only in web mode.
            case R.id.left_return_btn:
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 分类页签转换监听器
     */
    public class NewsViewPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Rebuilds the flags with true only at the chosen index, e.g. position 2 of 4 gives
            // [false, false, true, false].
            int count = viewList.size();
            newsSelectedList = null;
            newsSelectedList = new ArrayList<Boolean>();
            for (int i = 0; i < count; i++) {
                if (i == position) {
                    newsSelectedList.add(true);
                } else {
                    newsSelectedList.add(false);
                }
            }
            // Scrolls the category strip 50 per index, e.g. position 3 scrolls to 150.
            newsTypeHorizontalListView.scrollTo(50 * position);
            newsTypeListAdapter.notifyDataSetChanged();

            // Every page change is treated as a fresh refresh of page 1, which replaces
            // allNewsList and resets currentPageNum.
            getDataType = 1;
            getNewListData(1, viewList.get(position), newsTypeList.get(position).getTid());
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * 新闻分类页签滑动列表ViewPager适配器
     */
    public class NewsViewPagerAdapter extends PagerAdapter {
        /**
         * Only detaches the page; the view stays in viewList and is added again later, so a page
         * keeps its inflated list.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(viewList.get(position), 0);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return viewList.get(position);
        }

        @Override
        public int getCount() {

            // Returns 0 before initTypeView has built viewList.
            return viewList == null ? 0 : viewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * 新闻类型列表适配器
     */
    public class NewsTypeListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 if newsTypeList is null.
            return newsTypeList == null ? 0 : newsTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return newsTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView; the holder stored with setTag saves repeated
            // findViewById calls.
            ViewHolder holder = null;
            LayoutInflater inflater = LayoutInflater.from(NewsActivity.this);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.news_type_item, null);
                holder.newsTypeItemLinearLayout = (LinearLayout) convertView.findViewById(R.id.newsTypeItemLinearLayout);
                holder.newsTypeNameTextView = (TextView) convertView.findViewById(R.id.newsTypeNameTextView);
                holder.newsTypeLineView = convertView.findViewById(R.id.newsTypeLineView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NewsTypeVo newsTypeVo = newsTypeList.get(position);
            String newsTypeName = newsTypeVo.getTname();
            // A null or empty name shows a fixed placeholder label.
            if (newsTypeName != null && !newsTypeName.equals("")) {
                holder.newsTypeNameTextView.setText(newsTypeName);
            } else {
                holder.newsTypeNameTextView.setText("未知分类");
            }
            // Depends on newsSelectedList having an entry for every position shown.
            boolean newsSelectedFlag = newsSelectedList.get(position);
            // The selected category shows its underline and highlight colour; the others use
            // INVISIBLE, which keeps the underline's space so item sizes do not shift.
            if (newsSelectedFlag) {
                holder.newsTypeLineView.setVisibility(View.VISIBLE);
                holder.newsTypeNameTextView.setTextColor(getResources().getColor(R.color.title_background_color4));
            } else {
                holder.newsTypeLineView.setVisibility(View.INVISIBLE);
                holder.newsTypeNameTextView.setTextColor(getResources().getColor(R.color.text_color_black));
            }

            return convertView;
        }

        /**
         * Stored on each row view with setTag and read back when the row is reused.
         */
        public class ViewHolder {
            public LinearLayout newsTypeItemLinearLayout;
            public TextView newsTypeNameTextView;
            public View newsTypeLineView;
        }

    }
}
