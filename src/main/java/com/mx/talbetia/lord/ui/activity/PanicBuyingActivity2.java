/*
 * Shows a paged list of goods for one price tier, kept in the shared static Database.PB_GOODS_LIST
 * and shown through a PanicBuyingAdapter. onStart clears the list and adapter and asks for the
 * first page. Pull-to-refresh and scrolling to the footer ask for more pages; the start flag lets
 * one request run at a time, and has_goods stops paging after an empty or failed reply. Every
 * request goes through getGoodsList, whose callback merges the page, toggles the empty view, and
 * creates or notifies the adapter. From the second start on, a logged-in user also triggers a HINT
 * request; a reply code of 1000 opens a falling-coin popup.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.PanicBuyingAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.flake.FlakeView;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetPBGoodsListTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;

public class PanicBuyingActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * True while a list request is in flight. The refresh and scroll listeners check it, and both
     * callbacks reset it.
     */
    private boolean start = false;
    private RelativeLayout left_return_btn;
    private TextView title_name, the_title;
    private View view_loading_more, view_panicbuying;
    private LinearLayout loading_lay;
    private RelativeLayout no_data;
    private ListView listview;
    private NewPullToRefreshView list_PullToRefreshView;
    private TextView noGoods;
    /**
     * Set false after a failure or a non-1000 reply, which blocks load-more until onStart or a
     * later successful reply sets it back.
     */
    private boolean has_goods = true;
    private PopupWindow pop;
    private FlakeView flakeView;
    private PanicBuyingAdapter PBAdapter;
    /**
     * Price tier sent with each list request and used to pick the title. It stays "5" unless the
     * launching intent carries a non-empty "type" extra.
     */
    private String type = "5";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_panicbuying_lay);
        // The list is static and shared, so it is cleared here to keep items from an earlier
        // instance out of the merge logic in getGoodsList.
        Database.PB_GOODS_LIST = null;
        PBAdapter = null;

		if (getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").equals("")) {
            type = getIntent().getStringExtra("type");
        }
		// Must run before the next line, since it assigns list_PullToRefreshView.
		InitVipGoodsPager();
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// Sends an empty bid and action with isrefresh true, so the callback empties the
				// shared list before adding the new first page. Ignored while another request
				// runs.
				if (!start) {
					start = true;
					getGoodsList("", Constant.MID, "", "", null, true);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		noGoods.setVisibility(View.GONE);
        // Each start reloads from scratch: the flags are reset and the list and adapter are
        // dropped, so the first reply becomes the list and a new adapter is built.
        start = false;
        has_goods = true;
        Database.PB_GOODS_LIST = null;
        PBAdapter = null;
        getGoodsList("", Constant.MID, "", this.getResources().getString(R.string.please_later), (ViewGroup) view_panicbuying, false);
		// Pauses and closes a coin popup left open from an earlier visit.
		if (flakeView != null && pop != null) {
			flakeView.pause();
			pop.dismiss();
		}

        // The flag reads false only until the first start writes true. So the hint check runs on
        // the second and later starts, and only with a non-empty token. Both branches write the
        // same value.
        boolean isCheck = PreferenceHelper.getMyPreference().getSetting().getBoolean("goto_indiana", false);
        if (isCheck) {
            PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana", true).commit();
            if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
                 getPayWayData(view_panicbuying);
            }
        } else {
            PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana", true).commit();
        }

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops the coin animation and closes the popup when the screen leaves the foreground.
		if (flakeView != null && pop != null) {
			flakeView.pause();
			pop.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void InitVipGoodsPager() {
		view_loading_more = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading_more.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading_more.findViewById(R.id.noGoods);
		view_panicbuying = this.findViewById(R.id.home_panicbuying);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		the_title = (TextView) this.findViewById(R.id.the_title);
		title_name = (TextView) findViewById(R.id.title_name);
		left_return_btn.setVisibility(View.VISIBLE);
		title_name.setVisibility(View.GONE);
		the_title.setVisibility(View.VISIBLE);
		// Other types keep whatever title text the layout defines.
		if (type.equals("5")) {
            the_title.setText(this.getResources().getString(R.string.five_yuan));
        } else if (type.equals("10")) {
            the_title.setText(this.getResources().getString(R.string.ten_yuan));
        }
		left_return_btn.setOnClickListener(this);
		no_data = (RelativeLayout) findViewById(R.id.no_data);
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.list_PullToRefreshView);
		listview = (ListView) findViewById(R.id.goods_list);
		// The footer holds loading_lay, the spinner shown during load-more, and noGoods, the text
		// shown when paging stops.
		listview.addFooterView(view_loading_more);

		// 滑到底部时加载下一页
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when the list is idle at its last row. The footer counts in
				// getCount, so with 10 items the count is 11 and the last visible position must be
				// 10. The list must also be non-empty, more pages must be expected, no request may
				// be running, and the last item must have a non-empty bid.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& Database.PB_GOODS_LIST != null
						&& has_goods
						&& !start
						&& Database.PB_GOODS_LIST.size() != 0
						&& Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid") != null
						&& !Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid").equals("")) {

					start = true;
					loading_lay.setVisibility(View.VISIBLE);
					// The last item's bid with action "DOWN" asks the server for the page after
					// it. No message or group is passed for this request.
					getGoodsList(
							Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get("bid").toString(),
							Constant.MID, "DOWN", null, null, false);

				}

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}


    /**
     * 一元夺宝是否有获奖记录
     */
    public void getPayWayData(final View view) {
        // Posts {"request":"HINT","param":{mid,token}} as JSON to the one-yuan URL. The caller has
        // already checked that a token exists. Failure is ignored.
        final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "HINT");
		hashMap.put("param", map);

		String params = JsonHelper.toJson(hashMap);
		final PayWayTask payWayTask = new PayWayTask("", this, null, params, HttpURL.HTTP_ONEYUAN);
		payWayTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (payWayTask.code == 1000) {
                    showPopWindows(view, true);
				}

			}

			@Override
			public void onFailed() {
			}
		});
    }


    /**
     * 展示中奖提示
     */
    @SuppressLint("NewApi")
    private PopupWindow showPopWindows(View v, boolean show) {
        // Each call builds a new FlakeView and popup and stores them in the fields that onStart
        // and onPause use to pause and dismiss them. The caller ignores the returned popup.
        flakeView = new FlakeView(this);
        View view = getLayoutInflater().inflate(R.layout.view_drop_gold_animation, null);

        final LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
        container.addView(flakeView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Sixteen falling items are drawn inside the popup's container.
        flakeView.addFlakes(16);
        flakeView.setLayerType(View.LAYER_TYPE_NONE, null);

        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_color));
        pop.setBackgroundDrawable(dw);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.showAtLocation(v, Gravity.CENTER, 0, 0);
        // Both buttons remove the animation view and close the popup. This one also opens
        // IndianaRecordsListActivity.
        view.findViewById(R.id.btn_ikow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (container != null) {
                    container.removeAllViews();
                }
                pop.dismiss();
                // 跳转到一元夺宝我的记录
                Intent intent = new Intent(PanicBuyingActivity2.this, IndianaRecordsListActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (container != null) {
                    container.removeAllViews();
                }
                pop.dismiss();
            }
        });
        return pop;
    }



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			// Plays the button zoom, then closes the screen.
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * id is the bid to page from (empty for the first page), and action is "DOWN" for load-more.
	 * message and group go straight to the task. isrefresh makes a successful reply replace the
	 * list instead of extending it.
	 */
	public void getGoodsList(final String id, String mid, final String action, String message, ViewGroup group,
			boolean isrefresh) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("bid", id);
		map.put("mid", mid);
		map.put("action", action);
		map.put("status", "1");
		map.put("type", this.type);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ONELIST");
		hashMap.put("param", map);

		String params = JsonHelper.toJson(hashMap);
		final GetPBGoodsListTask getListTask = new GetPBGoodsListTask(message, this, group, params, isrefresh, HttpURL.HTTP_ONEYUAN);
		getListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				if (getListTask.code == 1000) {
					// On the first page the shared field takes the task's own list object.
					if (Database.PB_GOODS_LIST == null) {
                        Database.PB_GOODS_LIST = getListTask.PB_GOODS_LIST;
                    } else {

						if (isrefresh && Database.PB_GOODS_LIST != null) {
                            // removeAll on itself empties the list but keeps the same object, so
                            // the existing adapter, which holds that object, sees the new items.
                            Database.PB_GOODS_LIST.removeAll(Database.PB_GOODS_LIST);
                        }

						// A page whose last bid equals the current last bid is treated as a
						// repeat. For example, if the list ends at bid "42" and the reply also
						// ends at "42", the callback returns here without appending. That skips
						// the visibility updates, the adapter notify and the hiding of
						// loading_lay. After a refresh the list is empty, so this check never
						// applies.
						if (Database.PB_GOODS_LIST.size() != 0 && getListTask.PB_GOODS_LIST.size() != 0
								&& getListTask.PB_GOODS_LIST.get(getListTask.PB_GOODS_LIST.size() - 1).get("bid")
										.equals(
                                                Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size() - 1).get(
														"bid"))) {
                            return;
                        }

						for (int i = 0; i < getListTask.PB_GOODS_LIST.size(); i++) {
                            Database.PB_GOODS_LIST.add(getListTask.PB_GOODS_LIST.get(i));
                        }
					}

					// An empty combined list swaps the list for the no-data view.
					if (Database.PB_GOODS_LIST == null || Database.PB_GOODS_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);

					// The adapter is built once per load cycle over the shared list. Later pages
					// mutate that same list, so a notify is enough.
					if (PBAdapter == null) {
                        PBAdapter = new PanicBuyingAdapter(PanicBuyingActivity2.this,
                                Database.PB_GOODS_LIST);
                        listview.setAdapter(PBAdapter);
                    }
					else {
                        PBAdapter.notifyDataSetChanged();
                    }

				} else {
					// A non-1000 reply during load-more keeps the loaded items visible. On a first
					// load or a refresh, the no-data view is shown instead. Either way paging
					// stops and the noGoods footer appears.
					if (action.equals("DOWN")) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				Toast.makeText(PanicBuyingActivity2.this,
                        PanicBuyingActivity2.this.getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				// A failed first load or refresh shows the empty view; a failed load-more keeps the
				// items shown. Either stops further paging until the next start or refresh.
				if (!action.equals("DOWN")) {
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				// Clearing start lets pull-to-refresh send a new request after a failure.
				start = false;
			}
		});

	}

}
