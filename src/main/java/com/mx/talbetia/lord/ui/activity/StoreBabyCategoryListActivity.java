/*
 * Shows a paged product list for one category, with pull-to-refresh and load-more when scrolling
 * stops at the bottom. onCreate reads the category id and name from the intent, builds the views
 * in init, then asks for the first page. Every request goes through getListOfData, whose callback
 * reads the shared Database.listof_data list and hands it to the adapter. The flags getListStart
 * and has_ListStart gate the scroll handler so only one load-more runs at a time, and none runs
 * after an empty or 1001 reply.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.ProductListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.GetListOfDataTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;
import java.util.Map;

public class StoreBabyCategoryListActivity extends BaseActivity implements View.OnClickListener{
	private ProductListAdapter adapter;
	private RelativeLayout left_return_btn;
	private NewPullToRefreshView product_PullToRefreshView;
	private ListView product_listview;
	private View view_lay,view_loading;
	private LinearLayout loading_lay;
	private TextView noGoods,the_title,title_name;
	private String from = null, List_id = null,List_name = null;
	/**
	 * getListStart is true while a request is in flight; has_ListStart turns false once a reply
	 * brings no items, which stops further load-more.
	 */
	private boolean getListStart = false,has_ListStart = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.product_list_lay);
				// Cleared so the refresh and scroll handlers, which both check it for null, do
				// nothing until the first reply arrives.
				Database.listof_data=null;
				Bundle extras = getIntent().getExtras();
				// Expects the intent to carry a FROM_LAY extra; the id and name are read only when
				// it equals HomeStoreActivity.
				from = extras.get("FROM_LAY").toString();
				if (from.equals("HomeStoreActivity")) {
					List_id = getIntent().getStringExtra("List_id");
					List_name = getIntent().getStringExtra("List_name");
				}
				init();
			// Without a category id no request is made and no refresh or scroll handlers are
			// attached.
			if(List_id!=null&&List_id.length()!=0) {
				// The first page is asked for with an empty gid and action and with isrefresh
				// false.
				getListOfData(StoreBabyCategoryListActivity.this, "","", (ViewGroup)view_lay, false,List_id);
				product_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						if(null != Database.listof_data){
							getListStart = true;
							// Refresh asks again from the start of the list, with isrefresh true
							// and no view.
							getListOfData(StoreBabyCategoryListActivity.this, "", "",null,true,List_id);
						}
					}
				});
				// Added here, before the callback sets the adapter, as older ListView versions
				// require for footers.
				product_listview.addFooterView(view_loading);
				product_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView arg0, int arg1) {
						// Load the next page once scrolling stops at the last row
						if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& arg0.getLastVisiblePosition() == arg0.getCount() - 1) {
							if(null != Database.listof_data && has_ListStart && !getListStart){
								
								getListStart = true;
								loading_lay.setVisibility(View.VISIBLE);
								// Nudges the list 90 pixels over 500 ms so the loading footer
								// comes into view.
								product_listview.smoothScrollBy(90, 500);
								// The next page is keyed by the last loaded item: if its id is 57,
								// the request carries gid 57 and action DOWN.
								if(Database.listof_data.size()!=0&&Database.listof_data.get(Database.listof_data.size()-1)!=null
										&&Database.listof_data.get(Database.listof_data.size()-1).size()!=0
										&&!Database.listof_data.get(Database.listof_data.size()-1).equals(""))
									getListOfData(StoreBabyCategoryListActivity.this,Database.listof_data.get(Database.listof_data.size() - 1).get("id").toString(),"DOWN", null, false,List_id);
							}
						}
					}
					@Override
					public void onScroll(AbsListView arg0, int arg1, int arg2,int arg3) {}
				});			
			}
	}
	private void init() {
		view_lay = findViewById(R.id.product_list_lay);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.GONE);
		the_title.setText(List_name);
		left_return_btn.setOnClickListener(this);
		product_listview = (ListView) findViewById(R.id.product_listview);
		product_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.product_PullToRefreshView);
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
	}
	@Override
	public void onClick(View arg0) {
		// Plays the button's zoom animation, then closes the screen.
		ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
		finish();
	}
	public void getListOfData(final Context context, String product_id,String sliding_type, ViewGroup view,boolean isrefresh,final String List_id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		param.put("mid", Constant.MID);
		param.put("id", List_id);
		param.put("gid", product_id);
		param.put("action", sliding_type);
		// Sent as {"request":"TYPEGOOD","param":{uid,mid,id,gid,action}}.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("request", "TYPEGOOD");
		request.put("param", param);
		String jsonParam = JsonHelper.toJson(request);			
		final GetListOfDataTask getListOfDataTask = new GetListOfDataTask("", context, view, jsonParam,isrefresh);
		getListOfDataTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {			
				// Both callbacks end the refresh, clear getListStart and hide the footer spinner,
				// so a later scroll can load again.
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				// Code 1000 with items shows them; 1000 with an empty list, or code 1001, shows
				// the no-goods text and stops load-more.
				if(getListOfDataTask.code == 1000){
					if(null != Database.listof_data && Database.listof_data.size() != 0) {
						has_ListStart = true;
						noGoods.setVisibility(View.GONE);
						// The adapter is built on the first non-empty reply; later replies only
						// notify it of changes.
						if(null == adapter){
							adapter = new ProductListAdapter(StoreBabyCategoryListActivity.this,Database.listof_data,from);
							product_listview.setAdapter(adapter);
						}else adapter.notifyDataSetChanged();
					}else {
						has_ListStart = false;
						noGoods.setVisibility(View.VISIBLE);
					}
				}else if(getListOfDataTask.code == 1001){
					has_ListStart = false;
					noGoods.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailed() {
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				// A failure leaves has_ListStart as it was, so scrolling to the bottom again
				// retries the load.
				Toast.makeText(context, StoreBabyCategoryListActivity.this.getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
