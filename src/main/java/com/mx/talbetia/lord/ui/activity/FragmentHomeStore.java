/*
 * Builds and fills a store home page: a product list with a header holding store details, an event
 * picture, up to three recommended goods and a horizontal category strip, plus a footer with
 * loading and no-goods views. onCreateView inflates a fresh view tree, then starts each network
 * request only when its cached field is still null and its in-flight flag is false. Each request's
 * callback stores the result, draws its section and clears the flag when nothing usable came back.
 * Pull-to-refresh refetches the sections already loaded. Scrolling to the bottom asks for the next
 * product page, using the last product's id as a cursor. The product rows come from the shared
 * Database.NewProductList, which this fragment reads but never assigns.
 */
package com.mx.talbetia.lord.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.adapter.ProductListAdapter;
import com.mx.talbetia.lord.common.util.DateUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpRequest;
import com.mx.talbetia.lord.network.task.GetBusinessTask;
import com.mx.talbetia.lord.network.task.collectionTask.AddCollectionTask;
import com.mx.talbetia.lord.network.task.collectionTask.DeleteCollectionTask;
import com.mx.talbetia.lord.network.task.orderTask.GetStoreAllgoodsListTask;
import com.mx.talbetia.lord.network.task.orderTask.GetStoreBabyCategoryListTask;
import com.mx.talbetia.lord.network.task.orderTask.GetStoreInformationDataTask;
import com.mx.talbetia.lord.network.task.orderTask.GetStoreRecommendDataTask;
import com.mx.talbetia.lord.ui.view.CustomDialogBusiness;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most view fields and state flags are declared after the inner listener class. The cached data
 * fields outlive onCreateView, so a rebuilt view can be refilled without new requests.
 */
public class FragmentHomeStore extends Fragment {
	/**
	 * Set in onAttach. Every task, Toast and Intent in this fragment uses it, so it is valid only
	 * after the fragment has been attached.
	 */
	private Context context;
	private View view_storehome;
	private View storehome_headlan;
	private View view_loading;
	private RelativeLayout left_return_btn_store;
	private TextView title_store;

	/**
	 * Receives header taps 0 to 4. It is called without a null check, so the host must set it
	 * before those controls can be tapped.
	 */
	private HomeStoreClickListener homeStoreClickListener;

	public void setHomeStoreClickListener(
			HomeStoreClickListener homeStoreClickListener) {
		this.homeStoreClickListener = homeStoreClickListener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// getActivity already returns the activity being attached once super.onAttach has run, so
		// this is the same object as the parameter.
		context = getActivity();
	}

	/**
	 * Stores the index in the arguments bundle under "index", which survives fragment re-creation
	 * by the system.
	 */
	public static FragmentHomeStore newInstance(int index) {
		FragmentHomeStore fragment = new FragmentHomeStore();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The store title comes from the hosting activity's Intent and not from the fragment
		// arguments.
		String storename = getActivity().getIntent().getStringExtra(
				"store_name");

		// A null or empty extra leaves store_name at its earlier value, which starts as the
		// field's initial value.
		if (storename == null || storename.equals("")
				|| storename.length() == 0) {
		} else {
			store_name = storename;
		}

		// Must run first, because every view field used below, and in the callbacks, is assigned
		// here. Each call inflates a brand-new tree and replaces the earlier references.
		InitViewHomePage();
		// The footer starts hidden. The scroll listener shows it while a further page loads.
		loading_lay.setVisibility(View.GONE);
		noGoods.setVisibility(View.GONE);

		// Each request runs only while its cached data is still null (for products, also while
		// this fragment has no product adapter yet) and no request of that kind is in flight.
		// When the view is rebuilt with data already held in fields, the header is
		// refilled from those fields instead of being fetched again.
		if (StoreInformationData == null && getStoreInformationDataStart == false) {
			// The flag is raised before the request, so a second onCreateView during the request
			// does not start a duplicate. A first load passes the root view with isrefresh false,
			// and a refresh passes null and true.
			getStoreInformationDataStart = true;
			getStoreInformationData(context, (ViewGroup) view_storehome, false);
		} else {
			// Only store information is redrawn from the cache here. The recommend and category
			// sections are not redrawn from their cached data when the view is recreated.
			if (StoreInformationData != null
					&& StoreInformationData.size() != 0) {
				// Redraws the header from the cached map, because the freshly inflated views are
				// empty.
				setViewStoreInformationData(storehome_header_log,
						storehome_header_name, storehome_header_fans,
						storehome_header_allbaby, storehome_header_new,
						storehome_header_discount, storehome_header_broadcast,
						storehome_collection, StoreInformationData);

				if (StoreInformationData != null
						&& StoreInformationData.size() != 0
						&& StoreInformationData.get("brand") != null
						&& !StoreInformationData.get("brand").equals("")) {
					ServiceDialog.setPicture(StoreInformationData.get("brand")
							.toString(), storehome_header_imag, null);
				}
			}
		}

		// The event picture uses its own thread and flag instead of a task class. See
		// getEventPicture.
		if (EventData == null && getEventStart == false) {
			getEventStart = true;
			getEventPicture();
		}

		// / ///////////////////////////ListView 附加头部 --- 今日推荐（默认3件）
		// 01 request=WEEK &param uid --- (今日推荐)
		if (RecommendData == null && getRecommendStart == false) {
			// A recommend request is skipped once RecommendData is set. The rebuilt header then
			// keeps these views in their layout defaults.
			getRecommendStart = true;
			getStoreRecommendData(context, (ViewGroup) view_storehome, false);
		}

		// / ///////////////////////////ListView 附加头部 --- 单品分类（滑动分类列表）
		// 01 request=STORETYPE &param uid --- (店铺宝贝分类)
		if (babyCategoryList == null && getbabyCategoryListStart == false) {
			getbabyCategoryListStart = true;
			getStoreBabyCategoryList(context, (ViewGroup) view_storehome, false);
		}

		// /////////////////////////// “新品推荐”下面的内容（一个个的商品列表）
		// 01 request=NEWGOOD &param [uid --- (店铺新品推荐)
		if ((Database.NewProductList == null || newProductListAdapter == null)
				&& getNewProductListStart == false) {
			getNewProductListStart = true;
			// "0" as id and an empty action ask for the first page of new goods. Later pages pass
			// the last item's id with "DOWN".
			getStoreAllgoodsList(context, "0", "", "NEWGOOD",
					(ViewGroup) view_storehome, false);
		} else if (newProductListAdapter != null) {
			// The adapter outlives the view, so a recreated ListView gets the existing rows
			// without a new request.
			storehome_lay_list.setAdapter(newProductListAdapter);
		}

		// 下拉刷新
		storehome_PullToRefreshView
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						// Only sections that have already loaded once are refetched. The flags are
						// raised without checking whether a request of that kind is still running.
						if (StoreInformationData != null) {
							getStoreInformationDataStart = true;
							getStoreInformationData(context, null, true);
						}
						if (EventData != null) {
							getEventStart = true;
							getEventPicture();
						}

						// / ///////////////////////////ListView 附加头部 ---
						// 今日推荐（默认3件）
						// 01 request=WEEK &param uid --- (今日推荐)
						if (RecommendData != null) {
							getRecommendStart = true;
							getStoreRecommendData(context, null, true);
						}

						// / ///////////////////////////ListView 附加头部 ---
						// 单品分类（滑动分类列表）
						// 01 request=STORETYPE &param uid --- (店铺宝贝分类)
						if (babyCategoryList != null) {
							getbabyCategoryListStart = true;
							getStoreBabyCategoryList(context, null, true);
						}

						// /////////////////////////// “新品推荐”下面的内容（一个个的商品列表）
						// 01 request=NEWGOOD &param [uid --- (店铺新品推荐)
						if (Database.NewProductList != null) {
							getNewProductListStart = true;
							getStoreAllgoodsList(context, "0", "", "NEWGOOD",
									null, true);
						}

						// Only the category and product callbacks close the refresh header. When
						// neither of those requests was started here, it has to be closed at once
						// or the spinner stays.
						if (babyCategoryList == null
								&& Database.NewProductList == null) {
							storehome_PullToRefreshView.onHeaderRefreshComplete();
						}
					}
				});

		// Runs on every onCreateView. A 1001 reply opens a business-hours dialog each time the
		// view is built.
		isbusiness(Constant.UID);
		return view_storehome;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Inflates the page, the list header and the footer, looks up every child view and wires all
	 * header click listeners.
	 */
	private void InitViewHomePage() {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// A null parent means layout params from the XML root are not applied. The views are
		// attached later through the ListView and the returned root.
		view_storehome = inflater.inflate(R.layout.store_home_page, null);
		storehome_headlan = inflater.inflate(R.layout.storehome_headlan, null);
		view_loading = inflater.inflate(R.layout.loading_lay, null);

		left_return_btn_store = (RelativeLayout) view_storehome
				.findViewById(R.id.left_return_btn);
		left_return_btn_store.setVisibility(View.VISIBLE);
		title_store = (TextView) view_storehome.findViewById(R.id.title_name);
		title_store.setVisibility(View.VISIBLE);
		title_store.setText(store_name);

		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);

		storehome_lay_list = (ListView) view_storehome
				.findViewById(R.id.storehome_lay_list);
		storehome_PullToRefreshView = (NewPullToRefreshView) view_storehome
				.findViewById(R.id.storehome_PullToRefreshView);
		// The header and footer are added before any setAdapter call, which older Android versions
		// require for ListView.
		storehome_lay_list.addHeaderView(storehome_headlan);
		storehome_lay_list.addFooterView(view_loading);

		// 滚动事件监听
		storehome_lay_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging is checked only when scrolling stops. The footer counts as a list
				// position, so with 10 products, one header and one footer getCount is 12, and the
				// bottom is reached when position 11 is visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 当滚动到最后一行
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// A further page is asked for only if a list exists, the last reply still
						// had products, and no product request is in flight.
						if (Database.NewProductList != null
								&& has_NewProductListStart == true
								&& getNewProductListStart == false) {
							getNewProductListStart = true;
							loading_lay.setVisibility(View.VISIBLE);
							// Scrolls 90 pixels over 500 ms so that the loading footer just made
							// visible comes into view.
							storehome_lay_list.smoothScrollBy(90, 500);

							// The cursor is the id of the last loaded product. It must be present
							// and non-empty before a request is built.
							if (Database.NewProductList.size() != 0
									&& Database.NewProductList.get(Database.NewProductList
											.size() - 1) != null
									&& Database.NewProductList.get(
											Database.NewProductList.size() - 1)
											.size() != 0
									&& Database.NewProductList.get(
											Database.NewProductList.size() - 1)
											.get("id") != null
									&& !Database.NewProductList.get(
											Database.NewProductList.size() - 1)
											.get("id").equals("")) {

								// A null view and isrefresh false are passed, so the task gets no
								// root view for this page request.
								getStoreAllgoodsList(
										context,
										Database.NewProductList.get(
												Database.NewProductList.size() - 1)
												.get("id").toString(), "DOWN",
										"NEWGOOD", null, false);
							}
						} else {
							// Reached when there is no list, when the last reply ended paging
							// (has_NewProductListStart false), or when a request is already
							// running.
							noGoods.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}

		});

		// Every view below lives in the list header layout and not in the page layout.
		storehome_header_imag = (ImageView) storehome_headlan
				.findViewById(R.id.storehome_header_imag);
		storehome_header_log = (ImageView) storehome_headlan
				.findViewById(R.id.storehome_header_log);
		storehome_header_name = (TextView) storehome_headlan
				.findViewById(R.id.storehome_header_name);
		storehome_header_fans = (TextView) storehome_headlan
				.findViewById(R.id.storehome_header_fans);

		storehome_business = (TextView) storehome_headlan
				.findViewById(R.id.storehome_business);

		storehome_collection = (TextView) storehome_headlan
				.findViewById(R.id.storehome_collection);

		storehome_header_allbaby_lay = (RelativeLayout) storehome_headlan
				.findViewById(R.id.storehome_header_allbaby_lay);
		storehome_header_new_lay = (RelativeLayout) storehome_headlan
				.findViewById(R.id.storehome_header_new_lay);
		storehome_header_discount_lay = (RelativeLayout) storehome_headlan
				.findViewById(R.id.storehome_header_discount_lay);
		storehome_header_broadcast_lay = (RelativeLayout) storehome_headlan
				.findViewById(R.id.storehome_header_broadcast_lay);

		storehome_header_allbaby = (TextView) storehome_headlan
				.findViewById(R.id.storehome_header_allbaby);
		storehome_header_new = (TextView) storehome_headlan
				.findViewById(R.id.storehome_header_new);
		storehome_header_discount = (TextView) storehome_headlan
				.findViewById(R.id.storehome_header_discount);
		storehome_header_broadcast = (TextView) storehome_headlan
				.findViewById(R.id.storehome_header_broadcast);

		event_pic_title = (RelativeLayout) storehome_headlan
				.findViewById(R.id.event_pic_title);
		event_pic = (ImageView) storehome_headlan.findViewById(R.id.event_pic);

		todays_recommendation_lay = (RelativeLayout) storehome_headlan
				.findViewById(R.id.todays_recommendation_lay);
		recommend_goods_lay = (RelativeLayout) storehome_headlan
				.findViewById(R.id.recommend_goods_lay);
		recommend_goods_lay2 = (RelativeLayout) storehome_headlan
				.findViewById(R.id.recommend_goods_lay2);
		recommend_goods_lay3 = (RelativeLayout) storehome_headlan
				.findViewById(R.id.recommend_goods_lay3);
		recommend_goods_imag = (ImageView) storehome_headlan
				.findViewById(R.id.recommend_goods_imag);
		recommend_goods_imag2 = (ImageView) storehome_headlan
				.findViewById(R.id.recommend_goods_imag2);
		recommend_goods_imag3 = (ImageView) storehome_headlan
				.findViewById(R.id.recommend_goods_imag3);
		recommend_goods_content = (TextView) storehome_headlan
				.findViewById(R.id.recommend_goods_content);
		recommend_goods_content2 = (TextView) storehome_headlan
				.findViewById(R.id.recommend_goods_content2);
		recommend_goods_content3 = (TextView) storehome_headlan
				.findViewById(R.id.recommend_goods_content3);
		recommend_goods_price = (TextView) storehome_headlan
				.findViewById(R.id.recommend_goods_price);
		recommend_goods_price2 = (TextView) storehome_headlan
				.findViewById(R.id.recommend_goods_price2);
		recommend_goods_price3 = (TextView) storehome_headlan
				.findViewById(R.id.recommend_goods_price3);

		category_lay = (RelativeLayout) storehome_headlan
				.findViewById(R.id.category_lay);
		storehome_category_gallery = (LinearLayout) storehome_headlan
				.findViewById(R.id.storehome_category_gallery);

		storehome_recommended_name = (TextView) storehome_headlan
				.findViewById(R.id.storehome_recommended_name);

		// Listener
		left_return_btn_store.setOnClickListener(new StoreHomeOnClickListener(
				0));
		storehome_collection.setOnClickListener(new StoreHomeOnClickListener(1));

		storehome_header_allbaby_lay
				.setOnClickListener(new StoreHomeOnClickListener(2));
		storehome_header_new_lay
				.setOnClickListener(new StoreHomeOnClickListener(3));
		storehome_header_discount_lay
				.setOnClickListener(new StoreHomeOnClickListener(4));
		storehome_header_broadcast_lay
				.setOnClickListener(new StoreHomeOnClickListener(5));
		storehome_header_imag.setOnClickListener(new StoreHomeOnClickListener(6));
		event_pic.setOnClickListener(new StoreHomeOnClickListener(7));
	}

	/**
	 * The positions run from 0 to 4: 0 for the return button and 1 to 4 for the four header tabs,
	 * in layout order.
	 */
	public interface HomeStoreClickListener {
		public void onHomeStoreClick(int position);
	}

	/**
	 * Maps each header control to an action by the index given at construction. Indexes 0 and 2 to
	 * 5 are forwarded to homeStoreClickListener as 0 to 4, while 1, 6 and 7 are handled here. Any
	 * other index, including the default of 100, does nothing.
	 */
	private class StoreHomeOnClickListener implements View.OnClickListener {
		/**
		 * Every instance sets the index in its constructor, so the default of 100 only matters if
		 * that assignment is removed.
		 */
		private int index = 100;

		public StoreHomeOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				ServiceDialog.ButtonClickZoomInAnimation(
						left_return_btn_store, 0.75f);
				homeStoreClickListener.onHomeStoreClick(0);
				break;
			case 1:
				ServiceDialog
						.ButtonClickZoomInAnimation(storehome_collection, 0.9f);
				// Raising this flag keeps onCreateView from starting another info request while
				// the follow change and the refetch it triggers are pending.
				getStoreInformationDataStart = true;
				// collection_bool was set from the "collect" field at the last header render. true
				// sends an unfollow, false sends a follow.
				setClickFocusOn(collection_bool);
				break;
			case 2:
				ServiceDialog
						.ButtonClickZoomInAnimation(
								storehome_header_allbaby_lay, 0.9f);
				homeStoreClickListener.onHomeStoreClick(1);
				break;
			case 3:
				ServiceDialog.ButtonClickZoomInAnimation(
						storehome_header_new_lay, 0.9f);
				homeStoreClickListener.onHomeStoreClick(2);
				break;
			case 4:
				ServiceDialog.ButtonClickZoomInAnimation(
						storehome_header_discount_lay, 0.9f);
				homeStoreClickListener.onHomeStoreClick(3);
				break;
			case 5:
				ServiceDialog.ButtonClickZoomInAnimation(
						storehome_header_broadcast_lay, 0.9f);
				homeStoreClickListener.onHomeStoreClick(4);
				break;
			// Does nothing until store info has loaded. The shared static SERVICE_MAP is how
			// BrandActivity receives the title and text.
			case 6: // 品牌图：店铺名称和介绍作为品牌介绍
				if (StoreInformationData != null && StoreInformationData.size() != 0) {
					Database.SERVICE_MAP = new LinkedHashTreeMap<String, String>();
					// String.valueOf turns a missing key into the text "null" instead of throwing.
					Database.SERVICE_MAP.put("title", String.valueOf(StoreInformationData.get("app_name")));
					Database.SERVICE_MAP.put("info", String.valueOf(StoreInformationData.get("info")));
					startActivity(new Intent(context, BrandActivity.class));
				}
				break;
			case 7:
				ServiceDialog.ButtonClickZoomInAnimation(event_pic, 0.98f);
				// The event page opens only when the loaded event has a non-empty id. A missing
				// event or a missing id makes the tap do nothing beyond the animation.
				if (EventData != null && EventData.size() != 0
						&& !EventData.equals("") && EventData.get("id") != null
						&& !EventData.get("id").equals("")) {

					Intent intent_event = new Intent();
					intent_event.setClass(context, MallEventActivity.class);
					intent_event.putExtra("id", EventData.get("id").toString());
					// "from" tells the event activity which screen opened it.
					intent_event.putExtra("from", "homeStore");
					startActivity(intent_event);
				}
				break;

			default:
				break;
			}
		}
	}

	private TextView storehome_header_allbaby;
	private TextView storehome_header_new;
	private TextView storehome_header_discount;
	private TextView storehome_header_broadcast;

	private NewPullToRefreshView storehome_PullToRefreshView;

	private ListView storehome_lay_list;

	/**
	 * Built once, over Database.NewProductList. Later replies only call notifyDataSetChanged, so
	 * they rely on that same list object.
	 */
	private ProductListAdapter newProductListAdapter;
	private TextView storehome_recommended_name;

	private ImageView storehome_header_imag;
	private ImageView storehome_header_log;
	private TextView storehome_header_name;
	private TextView storehome_header_fans;
	private TextView storehome_business;

	private TextView storehome_collection;

	private RelativeLayout storehome_header_allbaby_lay;
	private RelativeLayout storehome_header_new_lay;
	private RelativeLayout storehome_header_discount_lay;
	private RelativeLayout storehome_header_broadcast_lay;

	private RelativeLayout event_pic_title;
	private ImageView event_pic;
	// /////////////////////////////////今日推荐
	private RelativeLayout todays_recommendation_lay;
	private RelativeLayout recommend_goods_lay;
	private RelativeLayout recommend_goods_lay2;
	private RelativeLayout recommend_goods_lay3;
	private ImageView recommend_goods_imag;
	private ImageView recommend_goods_imag2;
	private ImageView recommend_goods_imag3;
	private TextView recommend_goods_content;
	private TextView recommend_goods_content2;
	private TextView recommend_goods_content3;
	private TextView recommend_goods_price;
	private TextView recommend_goods_price2;
	private TextView recommend_goods_price3;

	// /////////////////////////////////单品分类
	private RelativeLayout category_lay;
	private LinearLayout storehome_category_gallery;
	/**
	 * Mirrors whether the store is followed, as read from the "collect" field. It decides between
	 * FAVDEL and AFAV.
	 */
	private boolean collection_bool = false;

	/**
	 * noGoods and loading_lay both sit in the footer view.
	 */
	private TextView noGoods;
	private LinearLayout loading_lay;
	/**
	 * The null values here mean "not loaded". A non-null value makes onCreateView skip the request
	 * and lets pull-to-refresh include that section.
	 */
	private LinkedHashTreeMap<String, Object> StoreInformationData = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> RecommendData = null;
	private LinkedHashTreeMap<String, Object> EventData = null;
	private ArrayList<LinkedHashTreeMap<String, Object>> babyCategoryList = null;
	private ArrayList<LinkedHashTreeMap<String, String>> business_list;
	/**
	 * True while a request of that kind is in flight, and after a success that stored data, so the
	 * request is not started twice.
	 */
	private boolean getStoreInformationDataStart = false;
	private boolean getEventStart = false;
	private boolean getRecommendStart = false;
	private boolean getbabyCategoryListStart = false;
	private boolean getNewProductListStart = false;
	/**
	 * Whether another product page may exist. It starts true and is cleared when a product reply
	 * is empty or has code 1001.
	 */
	private boolean has_NewProductListStart = true;
	private String store_name = "";
	/**
	 * Written and read only on the main thread, inside getEventPicture's posted runnables.
	 */
	String resultString = null;

	/**
	 * 01 request=STOREINFO &param uid --- (店铺内容信息)
	 * 
	 * @param context
	 */
	public void getStoreInformationData(final Context context,
			final ViewGroup view, final boolean isrefresh) {
		// Sends {"request":"STOREINFO","param":{mid, uid, token}}. An empty token is sent when no
		// user is logged in.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		map.put("uid", Constant.UID);

		if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0) {
			map.put("token", Database.USER_MAP.get("token"));
		} else {
			map.put("token", "");
		}

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "STOREINFO");
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);

		@SuppressWarnings("rawtypes")
		final GetStoreInformationDataTask getStoreInformationDataTask = new GetStoreInformationDataTask(
				"", context, view, json, isrefresh);
		getStoreInformationDataTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Codes other than 1000 and 1001 leave the flag raised, which blocks further
				// automatic info requests until a refresh or a follow tap starts one.
				if (getStoreInformationDataTask.code == 1000) {
					if (getStoreInformationDataTask.StoreInformationData != null
							&& getStoreInformationDataTask.StoreInformationData
									.size() != 0) {
						// The brand image is set here directly, because
						// setViewStoreInformationData does not handle "brand".
						StoreInformationData = getStoreInformationDataTask.StoreInformationData;

						if (StoreInformationData != null
								&& StoreInformationData.size() != 0
								&& StoreInformationData.get("brand") != null
								&& !StoreInformationData.get("brand").equals("")) {
							ServiceDialog.setPicture(
									StoreInformationData.get("brand")
											.toString(), storehome_header_imag,
									null);
						}

						setViewStoreInformationData(storehome_header_log,
								storehome_header_name, storehome_header_fans,
								storehome_header_allbaby, storehome_header_new,
								storehome_header_discount,
								storehome_header_broadcast,
								storehome_collection, StoreInformationData);

					} else {
						// Clearing the flag lets the next onCreateView retry, because
						// StoreInformationData is still null.
						getStoreInformationDataStart = false;
					}
				} else if (getStoreInformationDataTask.code == 1001) {
					getStoreInformationDataStart = false;
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(context,
						context.getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
				getStoreInformationDataStart = false;
			}
		});
	}

	/**
	 * Each header field is written only when its key holds a non-empty value. A missing key keeps
	 * the text from an earlier render.
	 */
	public void setViewStoreInformationData(ImageView pic, TextView name,
			TextView fans, TextView goods, TextView newIn, TextView discount,
			TextView news, TextView collection,
			LinkedHashTreeMap<String, Object> maplist) {
		if (maplist != null && maplist.size() != 0 && !maplist.equals("")) {
			if (maplist.get("pic") != null && !maplist.get("pic").equals("")
					&& maplist.get("pic").toString().length() != 0) {
				ServiceDialog.setPicture(maplist.get("pic").toString(), pic,
						ImageView.ScaleType.FIT_XY);
			}
			if (maplist.get("app_name") != null
					&& !maplist.get("app_name").equals("")
					&& maplist.get("app_name").toString().length() != 0) {
				name.setText(maplist.get("app_name").toString());
			}
			if (maplist.get("fans") != null && !maplist.get("fans").equals("")
					&& maplist.get("fans").toString().length() != 0) {
				fans.setText(maplist.get("fans").toString());
			}
			if (maplist.get("goods") != null
					&& !maplist.get("goods").equals("")
					&& maplist.get("goods").toString().length() != 0) {
				goods.setText(maplist.get("goods").toString());
			}
			if (maplist.get("newIn") != null
					&& !maplist.get("newIn").equals("")
					&& maplist.get("newIn").toString().length() != 0) {
				newIn.setText(maplist.get("newIn").toString());
			}
			if (maplist.get("discount") != null
					&& !maplist.get("discount").equals("")
					&& maplist.get("discount").toString().length() != 0) {
				discount.setText(maplist.get("discount").toString());
			}
			if (maplist.get("news") != null
					&& !maplist.get("news").equals("")
					&& maplist.get("news").toString().length() != 0) {
				news.setText(maplist.get("news").toString());
			}
			// Only the exact value "Y" counts as followed. Any other value, or a missing key,
			// draws the follow button and sets collection_bool false.
			if (maplist.get("collect") != null
					&& !maplist.get("collect").equals("")
					&& maplist.get("collect").toString().length() != 0
					&& maplist.get("collect").toString().equals("Y")) {
				collection_bool = true;
				// setBounds must be called before setCompoundDrawables. Without bounds, that call
				// draws the drawable with zero size.
				Drawable drawable1 = context.getResources().getDrawable(
						R.drawable.haveyes);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
						drawable1.getMinimumHeight());
				collection.setCompoundDrawables(drawable1, null, null, null);
				collection.setText(context.getResources().getString(
						R.string.already_collected));
				collection.setTextColor(0xFF838281);
				collection.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.shape_corner4));
			} else {
				collection_bool = false;
				Drawable drawable1 = context.getResources()
						.getDrawable(R.drawable.focuson);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
						drawable1.getMinimumHeight());
				collection.setCompoundDrawables(drawable1, null, null, null);
				collection.setText(context.getResources().getString(R.string.focus_on));
				collection.setTextColor(0xFFFFFFFF);
				collection.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.ellipse_red_background_bg2));
			}
		}
	}

	/**
	 * 商场内容消息资料接收
	 */
	public void getEventPicture() {
		// Created on the calling thread, which is the main thread because onCreateView and the
		// refresh listener run there. The result is posted back to that thread.
		final Handler myHandler2 = new Handler();
		// The response is read once the background thread has finished and handed it to the
		// main thread.
		final Runnable showEvent = new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> hashMap2;
				// An empty or null reply hides the event row and clears the flag, as a failed code
				// does.
				if (resultString != null && !resultString.equals("")) {
					// 解析json
					hashMap2 = JsonHelper
							.fromJson(
									resultString,
									new TypeToken<HashMap<String, Object>>() {
									});

					// Gson reads untyped JSON numbers as Double, so a code of 1000 arrives as
					// 1000.0. It is parsed through Double and truncated to an int before the
					// comparison.
					if (hashMap2 != null && hashMap2.get("code") != null
							&& !hashMap2.get("code").equals("")
							&& Double.valueOf(hashMap2.get("code").toString())
									.intValue() == 1000) {

						LinkedHashTreeMap<String, Object> list = (LinkedHashTreeMap<String, Object>) hashMap2
								.get("result");

						if (EventData == null) {
							EventData = list;
						} else {
							EventData.remove(EventData);
							EventData = list;
						}

						if (EventData != null && EventData.size() != 0
								&& !EventData.equals("")
								&& EventData.get("picture") != null
								&& !EventData.get("picture").equals("")) {
							// The row is shown only when the event has a non-empty picture.
							// Otherwise it stays hidden even though EventData is stored.
							event_pic_title.setVisibility(View.VISIBLE);
							ServiceDialog.setPicture(EventData.get("picture")
									.toString(), event_pic, null);
						} else {
							event_pic_title.setVisibility(View.GONE);
						}
					} else {// 1001 -无或其他错误
						event_pic_title.setVisibility(View.GONE);
					}

				} else {// 1001 -无或其他错误
					event_pic_title.setVisibility(View.GONE);
				}

				// Cleared on every path, so both a refresh and a later onCreateView can request
				// the event again.
				getEventStart = false;
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				// resultString is set on the main thread from the value fetched here, and is
				// read there right after.
				final String result = HttpRequest.getEventInfoPicture();
				myHandler2.post(new Runnable() {
					@Override
					public void run() {
						resultString = result;
						showEvent.run();
					}
				});
			}
		}).start();
	}

	// ---------------------------网络接口请求---------------------------------
	/**
	 * 01 request=WEEK &param uid --- (今日推荐)
	 * 
	 * @param context
	 */
	public void getStoreRecommendData(final Context context,
			final ViewGroup view, final boolean isrefresh) {
		// Sends {"request":"WEEK","param":{uid}}.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.UID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "WEEK");
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);

		@SuppressWarnings("rawtypes")
		final GetStoreRecommendDataTask getStoreRecommendDataTask = new GetStoreRecommendDataTask(
				"", context, view, json, isrefresh);
		getStoreRecommendDataTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (getStoreRecommendDataTask.code == 1000) {
					if (getStoreRecommendDataTask.RecommendData != null
							&& getStoreRecommendDataTask.RecommendData.size() != 0) {
						RecommendData = getStoreRecommendDataTask.RecommendData;

						// All three slots are hidden first. setViewRecommendData shows each slot
						// it fills, so two items show the first two slots and leave the third
						// hidden.
						todays_recommendation_lay.setVisibility(View.VISIBLE);
						recommend_goods_lay.setVisibility(View.GONE);
						recommend_goods_lay2.setVisibility(View.GONE);
						recommend_goods_lay3.setVisibility(View.GONE);

						// 3个商品
						for (int i = 0; i < RecommendData.size(); i++) {
							// Only the first three items are drawn, because the header has three
							// slots.
							if (i == 3) {
								break;
							} else {
								if (i == 0) {
									setViewRecommendData(context, i,
											recommend_goods_imag,
											recommend_goods_content,
											recommend_goods_price,
											recommend_goods_lay, RecommendData);
								} else if (i == 1) {
									setViewRecommendData(context, i,
											recommend_goods_imag2,
											recommend_goods_content2,
											recommend_goods_price2,
											recommend_goods_lay2, RecommendData);
								} else if (i == 2) {
									setViewRecommendData(context, i,
											recommend_goods_imag3,
											recommend_goods_content3,
											recommend_goods_price3,
											recommend_goods_lay3, RecommendData);
								}
							}
						}

					} else {
						todays_recommendation_lay.setVisibility(View.GONE);
						// The flag is cleared only when nothing usable came back. A stored list
						// keeps it raised.
						getRecommendStart = false;
					}
				} else if (getStoreRecommendDataTask.code == 1001) {
					todays_recommendation_lay.setVisibility(View.GONE);
					getRecommendStart = false;
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(context,
						context.getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
				todays_recommendation_lay.setVisibility(View.GONE);
				getRecommendStart = false;
			}
		});
	}

	/**
	 * k must be a valid index into list, because list.get(k) is not range-checked. The slot is
	 * made visible even if every field turns out to be empty.
	 */
	public void setViewRecommendData(final Context context, final int k,
			ImageView pic, final TextView name, final TextView price,
			final RelativeLayout lay,
			final ArrayList<LinkedHashTreeMap<String, Object>> list) {
		lay.setVisibility(View.VISIBLE);
		if (list != null && list.size() != 0 && !list.equals("")) {
			if (list.get(k).get("picture") != null
					&& !list.get(k).get("picture").equals("")
					&& list.get(k).get("picture").toString().length() != 0) {
				ServiceDialog.setPicture(list.get(k).get("picture").toString(),
						pic, null);
			}
			if (list.get(k).get("name") != null
					&& !list.get(k).get("name").equals("")
					&& list.get(k).get("name").toString().length() != 0) {
				name.setText(list.get(k).get("name").toString());
			}
			// A non-zero dprice wins over price. With dprice "0" and price "59", the slot shows
			// the currency symbol followed by "59". A non-numeric dprice makes Float.parseFloat
			// throw NumberFormatException.
			if (list.get(k).get("dprice") != null
					&& !list.get(k).get("dprice").equals("")
					&& list.get(k).get("dprice").toString().length() != 0
					&& Float.parseFloat(list.get(k).get("dprice").toString()) != 0) {
				price.setText(context.getResources().getString(
						R.string.currency_symbol)
						+ list.get(k).get("dprice").toString());
			} else if (list.get(k).get("price") != null
					&& list.get(k).get("price").toString().length() != 0
					&& !list.get(k).get("price").toString().equals("")) {
				price.setText(context.getResources().getString(
						R.string.currency_symbol)
						+ list.get(k).get("price").toString());
			}

			// The listener captures list and k and reads the id at tap time, from the list object
			// held when this slot was drawn.
			lay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (list.get(k).get("id") != null
							&& !list.get(k).get("id").equals("")
							&& list.get(k).get("id").toString().length() != 0) {
						// 点击放大动画效果
						ServiceDialog.ButtonClickZoomInAnimation(lay, 0.95f);

						Intent intent = new Intent();
						intent.setClass(context, GoodsDetailsActivity.class);
						intent.putExtra("gid", list.get(k).get("id").toString());
						// "from" and an empty "pid" are passed with the goods id to the details
						// screen.
						intent.putExtra("from", "HomeStoreActivity");
						intent.putExtra("pid", "");
						context.startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * 01 request=STORETYPE &param uid --- (店铺宝贝分类)
	 * 
	 * @param context
	 */
	public void getStoreBabyCategoryList(final Context context,
			final ViewGroup view, final boolean isrefresh) {
		// Sends {"request":"STORETYPE","param":{uid}}.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.UID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "STORETYPE");
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);

		@SuppressWarnings("rawtypes")
		final GetStoreBabyCategoryListTask getStoreBabyCategoryListTask = new GetStoreBabyCategoryListTask(
				"", context, view, json, isrefresh);
		getStoreBabyCategoryListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Called in both callbacks, so a refresh that reaches this request always closes
				// the refresh header.
				storehome_PullToRefreshView.onHeaderRefreshComplete();
				if (getStoreBabyCategoryListTask.code == 1000) {
					if (getStoreBabyCategoryListTask.babyCategoryList != null
							&& getStoreBabyCategoryListTask.babyCategoryList
									.size() != 0) {
						babyCategoryList = getStoreBabyCategoryListTask.babyCategoryList;
						category_lay.setVisibility(View.VISIBLE);

						// 加载 宝贝分类 滑动列表
						horizontalScrollViewLayout(context, babyCategoryList,
								storehome_category_gallery);

					} else {
						// An empty reply hides the strip and clears the flag, so a later
						// onCreateView asks again.
						category_lay.setVisibility(View.GONE);
						getbabyCategoryListStart = false;
					}
				} else if (getStoreBabyCategoryListTask.code == 1001) {
					category_lay.setVisibility(View.GONE);
					getbabyCategoryListStart = false;
				}
			}

			@Override
			public void onFailed() {
				storehome_PullToRefreshView.onHeaderRefreshComplete();
				category_lay.setVisibility(View.GONE);
				Toast.makeText(context,
						context.getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
				getbabyCategoryListStart = false;
			}
		});
	}

	// ---店铺宝贝分类----加载外层滑动列表----
	public void horizontalScrollViewLayout(final Context context,
			final ArrayList<LinkedHashTreeMap<String, Object>> list,
			LinearLayout gallery) {

		// Clearing first keeps a refresh from appending a second copy of every category.
		gallery.removeAllViews();

		/*
		 * 使用LayoutInflater方法将xml界面布局转换为View
		 */
		LayoutInflater mInflater = LayoutInflater.from(context);
		for (int i = 0; i < list.size(); i++) {
			/*
			 * 以gallery为父布局装入一个View（不自动添加），最后添加到gallery中
			 */
			final View view = mInflater.inflate(
					R.layout.storehome_category_lay_scroll_item, gallery, false);

			RelativeLayout item_lay = (RelativeLayout) view
					.findViewById(R.id.storehome_category_scroll_item_lay);
			ImageView img = (ImageView) view
					.findViewById(R.id.storehome_category_gallery_image);
			TextView txt = (TextView) view
					.findViewById(R.id.storehome_category_gallery_text);

			if (list != null && list.size() != 0
					&& list.get(i).get("picture") != null
					&& !list.get(i).get("picture").equals("")
					&& list.get(i).get("picture").toString().length() != 0) {
				ServiceDialog.setPicture(list.get(i).get("picture").toString(),
						img, null);
			}

			if (list != null && list.size() != 0
					&& list.get(i).get("name") != null
					&& !list.get(i).get("name").equals("")
					&& list.get(i).get("name").toString().length() != 0) {
				txt.setText(list.get(i).get("name").toString());
			}

			// A final copy of the loop index is needed so the anonymous listener can capture it.
			final int j = i;
			item_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (list != null
							&& list.size() != 0
							&& list.get(j).get("id") != null
							&& !list.get(j).get("id").equals("")
							&& list.get(j).get("id").toString().length() != 0) {
						// Opens the category screen only for an item with a non-empty id. A
						// missing name is sent as an empty string.
						ServiceDialog.ButtonClickZoomInAnimation(view, 0.9f);

						Intent intent = new Intent();
						intent.setClass(context,
								StoreBabyCategoryListActivity.class);
						intent.putExtra("FROM_LAY", "HomeStoreActivity");
						intent.putExtra("List_id", list.get(j).get("id")
								.toString());
						if (list.get(j).get("name") != null
								&& !list.get(j).get("name").equals("")) {
							intent.putExtra("List_name", list.get(j).get("name")
									.toString());
						} else {

							intent.putExtra("List_name", "");
						}

						context.startActivity(intent);
					}
				}
			});

			gallery.addView(view);
		}
	}

	/**
	 * request=AFAV / FAVDEL &param [uid --- (关注 / 取消关注)
	 */
	public void setClickFocusOn(boolean bool) {
		// bool true means the store is followed, so it sends FAVDEL. Otherwise it sends AFAV when
		// a token exists, and opens the login screen when none does.
		if (bool == true && Database.USER_MAP != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mid", Constant.MID);
			map.put("oid", Constant.UID);
			// oid carries the store's Constant.UID, and type "2" is sent with both requests.
			map.put("type", "2");
			// Unlike the follow branch, the unfollow branch reads the token without checking that
			// the token exists; a missing USER_MAP falls to the branch that opens login.
			map.put("token", Database.USER_MAP.get("token"));

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("request", "FAVDEL");
			hashMap.put("param", map);

			String json = JsonHelper.toJson(hashMap);

			@SuppressWarnings("rawtypes")
			final DeleteCollectionTask deleteGoodsTask = new DeleteCollectionTask(
					"", context, null, json);
			deleteGoodsTask.execute(new TaskCallback() {
				public void onSucceed() {
					// On success, store info is fetched again with isrefresh true. The new
					// "collect" value then redraws the button and updates collection_bool.
					getStoreInformationData(context, null, true);
				}

				// A failure leaves the button and collection_bool unchanged, and shows no message.
				public void onFailed() {
				}
			});
		} else {
			if (Database.USER_MAP != null
					&& Database.USER_MAP.get("token") != null
					&& Database.USER_MAP.get("token").length() != 0) {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mid", Constant.MID);
				map.put("oid", Constant.UID);
				map.put("type", "2");
				map.put("token", Database.USER_MAP.get("token"));

				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("request", "AFAV");
				hashMap.put("param", map);

				String json = JsonHelper.toJson(hashMap);

				@SuppressWarnings("rawtypes")
				AddCollectionTask addCollectionTask = new AddCollectionTask("",
						context, null, json);
				// Both follow callbacks leave getStoreInformationDataStart raised, as the tap set
				// it, until the info reply clears it or stores data.
				addCollectionTask.execute(new TaskCallback() {
					@Override
					public void onSucceed() {
						getStoreInformationData(context, null, true);
					}

					@Override
					public void onFailed() {
					}
				});
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				// "from" tells the login screen which screen sent the user there.
				intent.putExtra("from", "HomeStoreActivity");
				startActivity(intent);
			}
		}
	}

	/**
	 * 01 request=NEWGOOD &param [uid --- (店铺新品推荐)
	 * 
	 * @param context
	 */
	public void getStoreAllgoodsList(final Context context,
			String product_id, String sliding_type, final String request,
			final ViewGroup view, final boolean isrefresh) {
		// product_id and sliding_type become the id and action params. The first page uses "0" and
		// an empty action, and later pages use the last id and "DOWN".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.UID);
		map.put("mid", Constant.MID);
		map.put("id", product_id);
		map.put("action", sliding_type);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", request);
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);

		@SuppressWarnings("rawtypes")
		final GetStoreAllgoodsListTask getStoreAllgoodsListTask = new GetStoreAllgoodsListTask(
				"", context, view, request, json, isrefresh);
		getStoreAllgoodsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// For NEWGOOD the footer and refresh state are reset, and the adapter is created
				// or notified, before the code is checked, so the list redraws on any reply.
				if (request.equals("NEWGOOD")) {
					storehome_PullToRefreshView.onHeaderRefreshComplete();
					getNewProductListStart = false;
					loading_lay.setVisibility(View.GONE);

					if (newProductListAdapter == null) {
						newProductListAdapter = new ProductListAdapter(context,
								Database.NewProductList, "StoreActivity");
						storehome_lay_list
								.setAdapter(newProductListAdapter);
					} else {
						newProductListAdapter.notifyDataSetChanged();
					}
				}

				// The paging flag follows the whole Database.NewProductList: a non-empty list
				// allows more pages and an empty one stops paging and shows no-goods.
				if (getStoreAllgoodsListTask.code == 1000) {
					if (request.equals("NEWGOOD")) {
						if (Database.NewProductList != null
								&& Database.NewProductList.size() != 0) {
							storehome_recommended_name.setVisibility(View.VISIBLE);
							has_NewProductListStart = true;
							noGoods.setVisibility(View.GONE);
						} else {
							storehome_recommended_name.setVisibility(View.GONE);
							has_NewProductListStart = false;
							noGoods.setVisibility(View.VISIBLE);
						}
					}
				} else if (getStoreAllgoodsListTask.code == 1001) {
					// Code 1001 ends paging and shows the no-goods footer, even when earlier pages
					// are still listed.
					if (request.equals("NEWGOOD")) {
						storehome_recommended_name.setVisibility(View.GONE);
						has_NewProductListStart = false;
						noGoods.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(context,
						context.getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();

				// A failed NEWGOOD request still builds or refreshes the adapter, so any rows
				// already in Database.NewProductList stay visible.
				if (request.equals("NEWGOOD")) {
					storehome_PullToRefreshView.onHeaderRefreshComplete();
					storehome_recommended_name.setVisibility(View.GONE);
					loading_lay.setVisibility(View.GONE);
					getNewProductListStart = false;

					if (newProductListAdapter == null) {
						newProductListAdapter = new ProductListAdapter(context,
								Database.NewProductList, "StoreActivity");
						storehome_lay_list
								.setAdapter(newProductListAdapter);
					} else {
						newProductListAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Sends a BUSINESS request for the given uid. The result replaces the shared
	 * Database.BUSINESS_LIST whatever the reply code.
	 */
	private void isbusiness(String uid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		hashMap.put("request", "BUSINESS");
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);

		final GetBusinessTask businessTask = new GetBusinessTask("", context,
				(ViewGroup) view_storehome, json);
		businessTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (Database.BUSINESS_LIST != null) {
					Database.BUSINESS_LIST = null;
				}
				Database.BUSINESS_LIST = businessTask.business_list;
				// 1000 hides the business label. 1001 shows it and opens a dialog listing the
				// opening hours.
				if (businessTask.code == 1000) {
					storehome_business.setVisibility(View.GONE);
					business_list = businessTask.business_list;

				} else if (businessTask.code == 1001) {
					storehome_business.setVisibility(View.VISIBLE);
					business_list = businessTask.business_list;
					CustomDialogBusiness.Builder builder = new CustomDialogBusiness.Builder(
							context);
					StringBuffer sb_businesshours = new StringBuffer();
					if (business_list == null || business_list.equals("")
							|| business_list.size() == 0) {
						// A fixed message is shown when no hours are listed.
						builder.setMessage("店主没有标明营业时间");

					} else {
						// Header row of the hours table, aligned with tabs like the rows added
						// below it.
						sb_businesshours.append("\t\t开始\t\t\t~\t\t结束" + "\n");
						for (int i = 0; i < business_list.size(); i++) {
							// The "start" and "end" values must be numeric strings. They are
							// parsed to int and passed to DateUtil.secToTime, and a non-numeric
							// value throws NumberFormatException.
							int start_time = Integer
									.parseInt((String) business_list.get(i)
											.get("start"));
							int end_time = Integer
									.parseInt((String) business_list.get(i)
											.get("end"));

							sb_businesshours.append("\n");
							sb_businesshours.append("\t\t");
							sb_businesshours.append(DateUtil
									.secToTime(start_time));
							sb_businesshours.append("\t\t~\t\t");
							sb_businesshours.append(DateUtil
									.secToTime(end_time));
							sb_businesshours.append("\n");
						}
						builder.setMessage(sb_businesshours.toString());
					}

					// The positive button only closes the dialog. It has no other effect.
					builder.setPositiveButton(getResources().getString(
							R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}

			@Override
			public void onFailed() {
				// A failed business request shows the shared failure toast and leaves the label
				// and Database.BUSINESS_LIST unchanged.
				Toast.makeText(context,
						context.getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
