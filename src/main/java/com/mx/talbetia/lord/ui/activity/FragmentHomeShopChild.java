/*
 * Builds one mall's home screen from three requests started in onCreateView: top ads, first-level
 * categories and the latest goods, each wrapped by json() with this fragment's mid. The ads and
 * categories callbacks return early once the fragment is detached, then fill their views in place.
 * Goods are paged: the scroll listener asks for the page after the last loaded id, and the loading
 * and hasMore flags gate those requests. Every quick-entry button in the list header goes through
 * onClick.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.NewGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetLatestGoodsTask;
import com.mx.talbetia.lord.network.task.GetTopAdsMainTask;
import com.mx.talbetia.lord.network.task.orderTask.GetMallTypeListTask;
import com.mx.talbetia.lord.ui.view.ActivityJump;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个商城的首页：顶部广告轮播、快捷入口、一级分类（点"全部"转到分类页）和最新商品列表（滑到底加载下一页）。
 * 商城号由FragmentUnionHomeShopParent放在参数"mid"里。
 */
public class FragmentHomeShopChild extends Fragment implements View.OnClickListener {

	/** 首页点击回调：0 = 转到分类页 */
	public interface HomeShopClickListener {
		/**
		 * The host activity must implement this, because the "all" category entry casts
		 * getActivity() to it when clicked.
		 */
		void onHomeShopClick(int position);
	}

	private Context context;
	/**
	 * The mall every request from this fragment is sent for; it is read once in onCreateView.
	 */
	private String mid;
	private View view_home;
	private ListView mall_home_listview;
	private ViewPager view_pager_content;
	private LinearLayout home_category_lay;
	private TextView home_no_goods;

	private ArrayList<LinkedHashTreeMap<String, Object>> goodsList = new ArrayList<LinkedHashTreeMap<String, Object>>();
	private NewGoodsAdapter goodsAdapter;
	/**
	 * True while a latest-goods request is running; it stops repeated scroll stops from sending
	 * duplicate page requests.
	 */
	private boolean loading = false;
	/**
	 * Cleared when a page response has a code other than 1000 or no list, and set back to true
	 * only by a successful first-page load. An empty list with code 1000 leaves it true.
	 */
	private boolean hasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		// With no arguments or no "mid" argument, this falls back to Constant.MID as it is at view
		// creation.
		mid = getArguments() != null && getArguments().getString("mid") != null ? getArguments().getString("mid") : Constant.MID;
		view_home = inflater.inflate(R.layout.mall_home_page_child, container, false);
		View head = inflater.inflate(R.layout.mall_home_head_lan, null);

		view_pager_content = (ViewPager) head.findViewById(R.id.view_pager_content);
		home_category_lay = (LinearLayout) head.findViewById(R.id.home_category_lay);
		int[] quick = { R.id.quick_event, R.id.quick_food, R.id.quick_message_ima, R.id.quick_order, R.id.quick_brand,
				R.id.quick_collection, R.id.quick_kefu, R.id.quick_news, R.id.quick_game, R.id.quick_snapup };
		// Each id must exist in the header layout, since findViewById returning null would fail at
		// setOnClickListener.
		for (int id : quick) {
			head.findViewById(id).setOnClickListener(this);
		}

		home_no_goods = (TextView) view_home.findViewById(R.id.home_no_goods);
		mall_home_listview = (ListView) view_home.findViewById(R.id.mall_home_listview);
		// The header is added before setAdapter, which older ListView versions require; getCount
		// therefore includes the header row.
		mall_home_listview.addHeaderView(head);
		goodsAdapter = new NewGoodsAdapter(context, goodsList);
		mall_home_listview.setAdapter(goodsAdapter);
		mall_home_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停在列表底部时加载下一页，按最后一件商品的id
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
						&& hasMore && goodsList.size() != 0) {
					// Because getCount includes the header, count - 1 is the last goods row.
					// Example: if the last goods item has id "57", this requests id=57 with action
					// DOWN. The size check stops a request when only the header is showing.
					getLatestGoods(goodsList.get(goodsList.size() - 1).get("id").toString(), "DOWN");
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// The three requests run independently and are sent again every time the view is rebuilt.
		getTopAds();
		getCategoryList();
		// An empty id and action ask for the first page.
		getLatestGoods("", "");
		return view_home;
	}

	/**
	 * Adds "mid" to the caller's map, which is modified, and wraps it. Example with mid "1":
	 * json("TOPAD", {}) gives {"request":"TOPAD","param":{"mid":"1"}}.
	 */
	private String json(String request, HashMap<String, String> param) {
		param.put("mid", mid);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", request);
		hashMap.put("param", param);
		return JsonHelper.toJson(hashMap);
	}

	/** 顶部广告轮播：点击有链接的广告用浏览器打开 */
	private void getTopAds() {
		final GetTopAdsMainTask task = new GetTopAdsMainTask("", context, json("TOPAD", new HashMap<String, String>()),
				HttpURL.HTTP_LOGIN);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (task.code != 1000 || getActivity() == null) {
					return;
				}
				// Each ad is {picture, link}; optString yields "" for a missing key, so an ad
				// without a link opens nothing.
				final ArrayList<String[]> ads = new ArrayList<String[]>();
				try {
					JSONArray result = new JSONObject(task.result).getJSONArray("result");
					for (int i = 0; i < result.length(); i++) {
						JSONObject ad = result.getJSONObject(i);
						ads.add(new String[] { ad.optString("picture"), ad.optString("link") });
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				view_pager_content.setAdapter(new PagerAdapter() {
					@Override
					public int getCount() {
						return ads.size();
					}

					@Override
					public boolean isViewFromObject(View view, Object object) {
						return view == object;
					}

					@Override
					public Object instantiateItem(ViewGroup container, final int position) {
						ImageView image = new ImageView(context);
						ServiceDialog.setPicture(ads.get(position)[0], image, ImageView.ScaleType.FIT_XY);
						image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String link = ads.get(position)[1];
								if (link != null && link.length() != 0) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
								}
							}
						});
						// The view is both added to the container and returned as the page key,
						// which is why isViewFromObject can compare the two directly.
						container.addView(image);
						return image;
					}

					@Override
					public void destroyItem(ViewGroup container, int position, Object object) {
						container.removeView((View) object);
					}
				});
			}

			@Override
			public void onFailed() {
			}
		});
	}

	/** 一级分类：点分类进入商品列表，最后的"全部"转到分类页 */
	private void getCategoryList() {
		final GetMallTypeListTask task = new GetMallTypeListTask("", context, json("MTYPE", new HashMap<String, String>()));
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (task.code != 1000 || task.mallTypeList == null || getActivity() == null) {
					return;
				}
				final ArrayList<LinkedHashTreeMap<String, Object>> list = task.mallTypeList;
				// Old entries are removed so that a repeated load does not duplicate the row.
				home_category_lay.removeAllViews();
				// The loop runs list.size() + 1 times; the extra pass is the "all" entry. Example:
				// 3 categories give entries 0 to 2 plus the "all" entry at index 3.
				for (int i = 0; i <= list.size(); i++) {
					TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.home_category_item,
							home_category_lay, false);
					// The listener needs a final copy of the loop index to capture.
					final int position = i;
					if (i < list.size()) {
						item.setText(list.get(i).get("name").toString());
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityJump.categoryIntent(position, context, ProductListActivity.class, "HOMESHOP", list);
							}
						});
					} else {
						item.setText(R.string.all_category);
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((HomeShopClickListener) getActivity()).onHomeShopClick(0);
							}
						});
					}
					home_category_lay.addView(item);
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	/** 最新商品：gid为空是第一页，否则取它之后的一页 */
	private void getLatestGoods(String gid, String action) {
		// Only one page request runs at a time; any call made while one is running is dropped,
		// first-page calls included.
		if (loading) {
			return;
		}
		loading = true;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("id", gid);
		param.put("action", action);
		param.put("lng", Database.LONGITUDE);
		param.put("lat", Database.LATITUDE);
		final boolean firstPage = gid.length() == 0;
		final GetLatestGoodsTask task = new GetLatestGoodsTask("", context, json("LATEST", param));
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				loading = false;
				if (task.code == 1000 && task.latestGoodsList != null) {
					// A first page replaces the list and re-enables paging; later pages append to
					// it.
					if (firstPage) {
						goodsList.clear();
						hasMore = true;
					}
					goodsList.addAll(task.latestGoodsList);
				} else {
					hasMore = false;
				}
				// The "no goods" label appears only while the list is empty after a response.
				home_no_goods.setVisibility(goodsList.size() == 0 ? View.VISIBLE : View.GONE);
				goodsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed() {
				// A failure only releases the lock and leaves hasMore unchanged, so the next stop
				// at the bottom retries the same page.
				loading = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		ServiceDialog.ButtonClickZoomInAnimation(v, 0.9f);
		// Logged in means USER_MAP exists and holds a non-empty "token".
		boolean login = Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0;
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.quick_event: // 商城活动
			intent.setClass(context, MallEventListActivity.class);
			break;
		case R.id.quick_food: // 便民服务
			intent.setClass(context, HtmlActivity.class);
			intent.putExtra("addressUrl", "http://service.example/webPage/convenientSerMall/index.html");
			break;
		case R.id.quick_message_ima: // 消息
			intent.setClass(context, MessageBoxActivity.class);
			intent.putExtra("FROM_LAY", "shop_message");
			break;
		case R.id.quick_brand: // 品牌街
			intent.setClass(context, BrandStreetActivity.class);
			break;
		case R.id.quick_order: // 我的订单（需登录）
			// Example: without a token, tapping orders opens LoginActivity with from=home instead
			// of MyOrderActivity.
			intent.setClass(context, login ? MyOrderActivity.class : LoginActivity.class);
			intent.putExtra("from", login ? "home_alllist" : "home");
			break;
		case R.id.quick_collection: // 收藏的商品（需登录）
			intent.setClass(context, login ? MyCollectionActivity.class : LoginActivity.class);
			intent.putExtra("from", login ? "GoodsCollection" : "home");
			break;
		case R.id.quick_news: // 热点资讯
			intent.setClass(context, NewsActivity.class);
			break;
		case R.id.quick_game: // 游戏积分
			intent.setClass(context, GameIntegralListActivity.class);
			break;
		case R.id.quick_snapup: // 限时抢购
			intent.setClass(context, StartSnapUpActivity.class);
			break;
		case R.id.quick_kefu: // 客服
			// The service dialog opens only when MALL_SERVICE_MAP has been loaded; either way the
			// method returns, because this intent has no target to start.
			if (Database.MALL_SERVICE_MAP != null) {
				ServiceDialog.CustomerServiceDialog(context, Database.MALL_SERVICE_MAP.get("phone"),
						Database.MALL_SERVICE_MAP.get("address"));
			}
			return;
		default:
			return;
		}
		// Only cases that set a target class reach this line; unknown ids and the service button
		// have already returned.
		startActivity(intent);
	}
}
