/*
 * Shows a paged list of games fetched with a GAMELIST request, or, when the server answers with a
 * web page instead, shows that page in an embedded WebView. onCreate clears the shared
 * Database.GameIntegral_LIST and asks for page 1; scrolling to the footer asks for the next page
 * after the last item's id, and pulling the header asks for page 1 again. Each GetGameListTask
 * response is handled in one callback that picks the list, the no-data view or the WebView by
 * response code and advances the page counter. The start flag keeps a second load-more or refresh
 * from starting while one is pending, and has_goods stops load-more once a response ends the list.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetGameListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class GameIntegralListActivity extends BaseActivity implements OnClickListener {

    /**
     * True while a load-more or pull refresh request is pending; both task callbacks set it back
     * to false.
     */
    private boolean                                       start                = false;
    /**
     * Cleared by a response that is neither a list nor a web page, and by a failure; while false,
     * scrolling to the end sends no request, and only a list response sets it again.
     */
    private boolean                                       has_goods            = true;
    private GameAdapter                                   adapter;
    private LinearLayout                                  loading_lay;
    private View                                          view_loading_more;
    private NewPullToRefreshView                          list_PullToRefreshView;
    private ListView                                      listView;
    /**
     * Page number sent as "p" with the next load-more; it starts at 1 and grows by one after each
     * list response.
     */
    private int                                           page                 = 1;
    private RelativeLayout                                left_return_btn, no_data;
    private TextView                                      the_title, noGoods;
    private WebView                                       webview;
    private View                                          layout;
    /**
     * URL from the last 1003 response; onStart loads it again while the WebView is the visible
     * mode.
     */
    private String                                        strUrl               = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_list_layout);

        // The shared list is cleared before the first request; the scroll listener checks it for
        // null, so load-more stays off until a response has been handled.
        Database.GameIntegral_LIST = null;
        initview();
        // First page: empty id, no message, page 1, and the list container handed to the task as
        // its view.
        getList("", null, page, (ViewGroup) layout, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the screen comes back to the front in web-page mode, the saved URL is loaded again;
        // in list mode nothing is reloaded.
        if (webview != null && strUrl != null && !strUrl.equals("") && webview.getVisibility() == View.VISIBLE) {
            openUrl(strUrl);
        }
    }

    @SuppressLint("InflateParams")
    private void initview() {
        // The footer holds both the loading layout and the no-more-items text; it is inflated
        // without a parent so addFooterView can attach it to the list.
        view_loading_more = getLayoutInflater().inflate(R.layout.loading_lay, null);
        loading_lay = (LinearLayout) view_loading_more.findViewById(R.id.loading_lay);
        noGoods = (TextView) view_loading_more.findViewById(R.id.noGoods);
        webview = (WebView) findViewById(R.id.webView);

        layout = findViewById(R.id.public_list);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        the_title = (TextView) findViewById(R.id.the_title);
        the_title.setText(getResources().getString(R.string.game_integral));
        left_return_btn.setOnClickListener(this);

        list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);
        listView = (ListView) findViewById(R.id.list_view);
        // Because the footer is part of the list, getCount includes it, so the last visible
        // position equals getCount() - 1 only when the footer is on screen.
        listView.addFooterView(view_loading_more);
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more runs only when scrolling has stopped with the footer shown, the shared
                // list exists and the last response did not end the list.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && Database.GameIntegral_LIST != null && has_goods) {
                    if (!start) {
                        // The last item's id is the paging cursor; e.g. with 20 items and page 2,
                        // the request carries item 19's id and p=2. An item without an id blocks
                        // load-more instead of sending an empty cursor.
                        if (Database.GameIntegral_LIST.size() != 0 && Database.GameIntegral_LIST.get(Database.GameIntegral_LIST.size() - 1).get("id") != null && !Database.GameIntegral_LIST.get(Database.GameIntegral_LIST.size() - 1).get("id").equals("")) {
                            // Set before the request so further scroll events are ignored until a
                            // callback clears it.
                            start = true;
                            loading_lay.setVisibility(View.VISIBLE);
                            getList(Database.GameIntegral_LIST.get(Database.GameIntegral_LIST.size() - 1).get("id").toString(), null, page, null, false);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                // Refresh sends an empty id and page 1 with isrefresh true; the callback resets
                // page before counting the response, so after a successful refresh the next
                // load-more asks for page 2.
                if (!start) {
                    start = true;
                    getList("", "", 1, null, true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_return_btn:
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                // The return button first walks back through the WebView's history and closes the
                // screen only when there is none.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            default:
                break;
        }
    }

    /**
     * @param id      上一条接口的id
     * @param message 刷新提示语
     * @param action  当前页数
     */
    public void getList(String id, String message, int action, ViewGroup view, boolean isrefresh) {

        // The arguments are wrapped as {"request":"GAMELIST","param":{id, mid, p, versioncode}}
        // and turned into JSON for the task; mid and versioncode come from Constant.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("mid", Constant.UID);
        map.put("p", String.valueOf(action));
        map.put("versioncode", Constant.VERSIONCODE);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("request", "GAMELIST");
        hashMap.put("param", map);
        String json = JsonHelper.toJson(hashMap);
        // The task is kept final so the callback can read its code and strUrl once it finishes;
        // message, view and isrefresh are handed to it as given.
        final GetGameListTask getListTask = new GetGameListTask(message, GameIntegralListActivity.this, view, json, isrefresh);
        getListTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // The pull header is released on every outcome, whether or not this request came
                // from a refresh.
                list_PullToRefreshView.onHeaderRefreshComplete();
                // For a refresh, page restarts at 1 before the list branch adds one; e.g. page 5
                // becomes 1 and then 2. If a refresh gets any other code, page stays 1.
                if (isrefresh) {
                    page = 1;
                }
                // Code 1000 is a list response: the page advances, the WebView hides, and the list
                // or the no-data view is shown by whether the shared list is empty, so that list
                // must be non-null here.
                if (getListTask.code == 1000) {
                    page += 1;
                    webview.setVisibility(View.GONE);

                    if (Database.GameIntegral_LIST.size() == 0) {
                        no_data.setVisibility(View.VISIBLE);
                        list_PullToRefreshView.setVisibility(View.GONE);
                    } else {
                        no_data.setVisibility(View.GONE);
                        list_PullToRefreshView.setVisibility(View.VISIBLE);
                    }
                    has_goods = true;
                    noGoods.setVisibility(View.GONE);
                    // The adapter is built once over the shared list object; later responses only
                    // notify it, so new rows appear as long as that same list object is changed.
                    if (adapter == null) {
                        adapter = new GameAdapter(GameIntegralListActivity.this, Database.GameIntegral_LIST);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (getListTask.code == 1003) {// 区分是不是H5
                    webview.setVisibility(View.VISIBLE);
                    no_data.setVisibility(View.GONE);
                    list_PullToRefreshView.setVisibility(View.GONE);

                    strUrl = getListTask.strUrl;
                    openUrl(strUrl);
                } else {
                    webview.setVisibility(View.GONE);
                    if (action > 1) {
                        no_data.setVisibility(View.GONE);
                        list_PullToRefreshView.setVisibility(View.VISIBLE);
                    } else {
                        no_data.setVisibility(View.VISIBLE);
                        list_PullToRefreshView.setVisibility(View.GONE);
                    }
                    has_goods = false;
                    noGoods.setVisibility(View.VISIBLE);
                }
                // Reset after every branch so the next scroll or pull can start a request.
                start = false;
                loading_lay.setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                // A failure shows a toast, keeps the list area visible with the no-more text, and
                // stops load-more until a later list response sets has_goods again.
                list_PullToRefreshView.onHeaderRefreshComplete();
                Toast.makeText(GameIntegralListActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                has_goods = false;
                start = false;
                loading_lay.setVisibility(View.GONE);
                noGoods.setVisibility(View.VISIBLE);
                no_data.setVisibility(View.GONE);
                list_PullToRefreshView.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);
            }
        });
    }

    private void openUrl(String url) {
        // JavaScript is turned on, and zoom is allowed but without the built-in zoom buttons.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);

        webview.getSettings().setSupportZoom(true);
        webview.loadUrl(url);
        // Each call installs a new client whose shouldOverrideUrlLoading loads every link in this
        // same WebView and returns true, so followed links stay inside the screen; the page start
        // and finish hooks only call the superclass.
        webview.setWebViewClient(new WebViewClient() {
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         view.loadUrl(url);
                                         return true;
                                     }

                                     public void onPageFinished(WebView view, String url) {
                                         super.onPageFinished(view, url);
                                     }

                                     public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                         super.onPageStarted(view, url, favicon);
                                     }
                                 }
        );
    }

    @Override
    protected void onDestroy() {
        // The WebView is taken out of its parent layout before destroy is called on it.
        if (webview != null) {
            ((ViewGroup) layout).removeView(webview);
            webview.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen clears the WebView's back history, form data and cache, disk files
        // included since clearCache gets true; after a pause, back navigation starts over from the
        // page onStart reloads.
        if (webview != null) {
            webview.clearHistory();
            webview.clearFormData();
            webview.clearCache(true);
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back goes back in the WebView while it has history and reports the key as handled;
        // otherwise any key except codes 24 and 25 finishes the activity, and the superclass
        // result is returned.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack() && event.getAction() == KeyEvent.ACTION_DOWN) {
            webview.goBack();
        } else {
            if (keyCode != 25 && keyCode != 24) {
                finish();
            }
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Row adapter over the game maps; each map is read for its "id", "name" and "img" values.
     */
    class GameAdapter extends BaseAdapter {

        private ArrayList<LinkedHashTreeMap<String, Object>> list;
        private LayoutInflater                               mInflater = null;
        private Context                                      context;

        public GameAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> dataStructure) {
            this.context = context;
            this.list = dataStructure;
            mInflater = (LayoutInflater) context.getSystemService(android.app.Service.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView can hold the adapter before any data
            // exists.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
            // when the ListView offers no old view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.game_integral_item, null);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.onclick);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.get_into = (TextView) convertView.findViewById(R.id.get_into);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The name is written only when the map has a non-empty value for it.
            if (list != null && list.size() != 0 && list.get(position).get("name") != null && !list.get(position).get("name").equals("")) {
                holder.name.setText(list.get(position).get("name").toString());
            }
            // Without an img value the empty string is passed on, so every row goes through
            // setPicture.
            String pic = "";
            if (list != null && list.size() != 0 && list.get(position).get("img") != null && !list.get(position).get("img").equals("")) {
                pic = list.get(position).get("img").toString();
            }
            ServiceDialog.setPicture(pic, holder.image, ScaleType.CENTER_CROP);

            // The "get into" text and the whole row run the same check: with a non-empty token in
            // Database.USER_MAP they open GameRoundListActivity with the game's id and its name as
            // title, otherwise the login screen.
            holder.get_into.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ServiceDialog.ButtonClickZoomInAnimation(v, 0.8f);
                    if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
                        // A game whose id or name is missing or empty is ignored and no screen
                        // opens.
                        if (list != null && list.size() != 0 && list.get(position).get("id") != null && !list.get(position).get("id").equals("") && list.get(position).get("name") != null && !list.get(position).get("name").equals("")) {
                            Intent intent = new Intent();
                            intent.setClass(context, GameRoundListActivity.class);
                            intent.putExtra("id", list.get(position).get("id").toString());
                            intent.putExtra("title", list.get(position).get("name").toString());
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });

            // Same action as the text's handler, with a gentler press animation scale of 0.97 for
            // the whole row.
            holder.layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ServiceDialog.ButtonClickZoomInAnimation(v, 0.97f);
                    if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
                        if (list != null && list.size() != 0 && list.get(position).get("id") != null && !list.get(position).get("id").equals("") && list.get(position).get("name") != null && !list.get(position).get("name").equals("")) {
                            Intent intent = new Intent();
                            intent.setClass(context, GameRoundListActivity.class);
                            intent.putExtra("id", list.get(position).get("id").toString());
                            intent.putExtra("title", list.get(position).get("name").toString());
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds one row's views so recycled rows skip findViewById.
         */
        class ViewHolder {
            public RelativeLayout layout;
            public TextView       name;
            public TextView       get_into;
            public ImageView      image;
        }
    }

}
