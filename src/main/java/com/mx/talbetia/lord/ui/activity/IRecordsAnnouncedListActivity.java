/*
 * Shows announced records as swipeable pages, one page per goods entry returned by a GetIRListTask
 * request. onStart asks for the first batch, and the task callback either shows the no_data panel
 * or builds page views and installs or refreshes an AdPageAdapter. When the user nears the end,
 * AdPageChangeListener requests the next batch with action "DOWN" and the id of the last entry in
 * Database.IR_GOODS_LIST; those pages are appended to the same pageViews list. The start and
 * has_goods flags are shared by the callback and the listener, so only one paging request runs at
 * a time and paging stops after an empty or failed batch.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIRListTask;
import com.mx.talbetia.lord.ui.view.CustomDialogPBNumList;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IRecordsAnnouncedListActivity extends BaseActivity implements View.OnClickListener {
	
	private LayoutInflater inflter;
	private View view_panicbuying;
	private ViewPager flipView;
	private List<View> pageViews = null;
	private RelativeLayout left_return_btn, no_data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_list_layout2);
		
		inflter = getLayoutInflater();
		pageViews = new ArrayList<View>();
		InitView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Runs each time the activity becomes visible, so coming back reloads from scratch: empty
		// id and action ask for the first batch, and type false replaces pageViews and the
		// adapter.
		getGoodsList("", Constant.MID, "", getResources().getString(R.string.please_later), (ViewGroup)view_panicbuying, false, false);
	}
	
	private void InitView(){
		view_panicbuying = this.findViewById(R.id.panicbuying_list);
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		no_data = (RelativeLayout)findViewById(R.id.no_data);
		left_return_btn.setOnClickListener(this);

		flipView = (ViewPager)findViewById(R.id.flip_view);
		flipView.setOnPageChangeListener(new AdPageChangeListener());
		// Keeps up to three pages on each side of the current one attached, so nearby pages are
		// not destroyed and rebuilt while swiping.
		flipView.setOffscreenPageLimit(3);
		flipView.setPageMargin(20);
		
		// Forwards touches on the surrounding panel to the pager, so a swipe that starts outside
		// the pager's own bounds still flips pages; the pager's result decides whether the touch
		// is consumed.
		view_panicbuying.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return flipView.dispatchTouchEvent(event);
			}
		});
	}
    
    
    /**
     * The id is the last loaded entry's id when paging; type true appends the new pages to the
     * current list, false starts a new list and a new adapter; message, vg and isrefresh are only
     * passed on to the task.
     */
    public void getGoodsList(final String id, final String mid, final String action, String message, ViewGroup vg, boolean isrefresh, final boolean type){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("mid", mid);
		map.put("action", action);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// The body sent is {"request":"GETALL","param":{"id":...,"mid":...,"action":...}}, with
		// empty strings for the first batch.
		hashMap.put("request", "GETALL");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		
		final GetIRListTask getIRListTask = new GetIRListTask(message, this, vg, json, isrefresh);
		getIRListTask.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				// Cleared before anything else so the page listener may ask for another batch once
				// this one has been handled, whatever its outcome.
				start = false;
				
				// Only code 1000 is handled as a usable result; any other code falls to the else
				// branch below.
				if(getIRListTask.code == 1000)
				{
					if(getIRListTask.IR_GOODS_LIST == null || getIRListTask.IR_GOODS_LIST.size() == 0)
					{
						has_goods = false;
						// For a "DOWN" request an empty batch leaves the pages already shown in
						// place; has_goods false stops further paging.
						if(!action.equals("DOWN"))
						{
							no_data.setVisibility(View.VISIBLE);
							flipView.setVisibility(View.GONE);
						}
					}
					else
					{
						has_goods = true;
						no_data.setVisibility(View.GONE);
						flipView.setVisibility(View.VISIBLE);
						// With type true, the new views are appended to the pageViews list the
						// adapter already holds, then setListViews recomputes its cached count
						// before notifying; without that call the pager would not see the added
						// pages.
						if(!type)
						{
							pageViews = new ArrayList<View>();
						}
						initPageAdapter(getIRListTask.IR_GOODS_LIST);
						if(!type)
						{
							adapter = new AdPageAdapter(pageViews);
							flipView.setAdapter(adapter);
						}
						else
						{
							adapter.setListViews(pageViews);
							adapter.notifyDataSetChanged();
						}
					}
				}
				else
				{
					has_goods = false;
					// A failing code while paging keeps the pager visible and hides no_data, so
					// earlier pages remain usable.
					if(action.equals("DOWN"))
					{
						no_data.setVisibility(View.GONE);
						flipView.setVisibility(View.VISIBLE);
					}
					else
					{
						no_data.setVisibility(View.VISIBLE);
						flipView.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onFailed() {
				// Same outcome as an empty result: the paging flags are reset and, for a first
				// load only, the no_data panel replaces the pager.
				Toast.makeText(IRecordsAnnouncedListActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				if(!action.equals("DOWN"))
				{
					no_data.setVisibility(View.VISIBLE);
					flipView.setVisibility(View.GONE);
				}
				has_goods = false;
				start = false;
			}
		});
	}
	
	/**
	 * Inflates one page per entry in list order and adds it to pageViews, so page index i matches
	 * GOODS_LIST index i, which addGoods relies on.
	 */
	private void initPageAdapter(ArrayList<LinkedHashTreeMap<String, Object>> GOODS_LIST){
		
		for(int i = 0; i < GOODS_LIST.size(); i++)
		{
			View newsView = inflter.inflate(R.layout.list_panicbuying_item2, null);
			ImageView goods_image = (ImageView)newsView.findViewById(R.id.goods_image);
			TextView each_number = (TextView)newsView.findViewById(R.id.each_number);
			TextView the_type = (TextView)newsView.findViewById(R.id.the_type);
			TextView the_winner= (TextView)newsView.findViewById(R.id.the_winner);
			TextView the_winner_numb = (TextView)newsView.findViewById(R.id.the_winner_numb);
			TextView goods_content = (TextView)newsView.findViewById(R.id.goods_content);
			TextView total_required = (TextView)newsView.findViewById(R.id.total_required);
			TextView lucky_number= (TextView)newsView.findViewById(R.id.lucky_number);
			TextView the_end_time = (TextView)newsView.findViewById(R.id.the_end_time);
			TextView the_start_time = (TextView)newsView.findViewById(R.id.the_start_time);

			addGoods(i, goods_image, goods_content, total_required, each_number, the_type, the_winner, the_winner_numb, lucky_number, the_end_time,
					the_start_time, GOODS_LIST);
			pageViews.add(newsView);
		}
	}

	
	/**
	 * Fills one page from the entry at position; each field is used only when present and
	 * non-empty, otherwise the text is set blank, defaulted, or left as the layout has it.
	 */
	public void addGoods(final int position, ImageView icon, TextView name, TextView total_required, TextView eachNumber, TextView the_type, TextView winner, 
			TextView winnerNumb, TextView luckyNumber, TextView endTime, TextView startTime, final ArrayList<LinkedHashTreeMap<String, Object>> list)
	{
		if(list!=null && list.get(position).get("name")!=null && !list.get(position).get("name").equals("") && list.get(position).get("name").toString().length()!=0)
		{
			name.setText(TextViewUtil.StringFilter(list.get(position).get("name").toString()));
		}
		else
		{
			name.setText("");
		}
		
		String nameStr = "";
		// The unfiltered name is kept for the winner dialog, while the visible title went through
		// TextViewUtil.StringFilter.
		if(list!=null && list.get(position).get("name")!=null && !list.get(position).get("name").equals("") && list.get(position).get("name").toString().length()!=0)
		{ nameStr = list.get(position).get("name").toString(); }
		
		if(list!=null && list.get(position).get("issue")!=null && !list.get(position).get("issue").equals("") && list.get(position).get("issue").toString().length()!=0)
		{
			eachNumber.setText(getResources().getString(R.string.each_number) + list.get(position).get("issue").toString());
		}
		else
		{
			eachNumber.setText("");
		}
		
		// Type "10" and "5" pick the ten and five yuan labels; any other value, including a
		// missing type, shows the one yuan label.
		if(list!=null && list.get(position).get("type")!=null && list.get(position).get("type").equals("10"))
		{
			the_type.setText(getResources().getString(R.string.from_ten_yuan));
		}
		else if(list!=null && list.get(position).get("type")!=null && list.get(position).get("type").equals("5"))
		{
			the_type.setText(getResources().getString(R.string.from_five_yuan));
		}
		else
		{
			the_type.setText(getResources().getString(R.string.from_one_yuan));
		}
		
		String luckyNumberStr = "0";
		int nTotal = 0;
		// The price is parsed as a float and truncated, e.g. "99.9" gives 99; missing or
		// non-positive prices show 0, and non-numeric text makes Float.parseFloat throw.
		if(list!=null && list.get(position).get("price")!=null && !list.get(position).get("price").equals("") && list.get(position).get("price").toString().length()!=0 && Float.parseFloat(list.get(position).get("price").toString()) > 0)
		{ nTotal = (int)Float.parseFloat(list.get(position).get("price").toString()); }
		total_required.setText(String.format(getResources().getString(R.string.the_total_required), nTotal));
		
		
		if(list!=null && list.get(position).get("starttime")!=null && !list.get(position).get("starttime").equals("") && list.get(position).get("starttime").toString().length()!=0)
		{
			startTime.setText(String.format(getResources().getString(R.string.the_start_time), list.get(position).get("starttime").toString()));
		}
		
		if(list!=null && list.get(position).get("endtime")!=null && !list.get(position).get("endtime").equals("") && list.get(position).get("endtime").toString().length()!=0)
		{
			endTime.setText(getResources().getString(R.string.the_open_time) + list.get(position).get("endtime").toString());
		}
		
		String winnerstr = "";
		if(list!=null && list.get(position).get("bcidphone")!=null && !list.get(position).get("bcidphone").equals("") && list.get(position).get("bcidphone").toString().length()!=0)
		{
			winnerstr = list.get(position).get("bcidphone").toString();
		}
		// Shortens the winner text to its first five characters plus "...", e.g. "13812345678"
		// becomes "13812...".
		if(winnerstr.length() > 5)
		{
			winnerstr = winnerstr.substring(0, 5) + "...";
		}
		winner.setText(winnerstr);
		if(list!=null && list.get(position).get("bcidnumber")!=null && !list.get(position).get("bcidnumber").equals(""))
		{
			// The count shown is the number of comma-separated parts, e.g. "3,17,42" gives 3;
			// split drops trailing empty parts, so "3,17," also gives 2.
			String bcidnumber[] = list.get(position).get("bcidnumber").toString().split(",");
			if(bcidnumber!=null && !bcidnumber.equals("") && bcidnumber.length!=0){
				winnerNumb.setText(String.format(getResources().getString(R.string.the_winner_numb), bcidnumber.length));
			}
		}
		
		int nLuckyNum = 0;
		// The lucky number text is set only for a positive parsed value; otherwise the view keeps
		// its layout text while luckyNumberStr stays "0" for the dialog.
		if(list!=null && list.get(position).get("number")!=null && !list.get(position).get("number").equals("") && list.get(position).get("number").toString().length()!=0&&Float.parseFloat(list.get(position).get("number").toString()) > 0)
		{ nLuckyNum = (int)Float.parseFloat(list.get(position).get("number").toString()); luckyNumber.setText(nLuckyNum+""); }
		luckyNumberStr = nLuckyNum + "";
		
		// Final copies let the anonymous click listener below capture these values.
		final String nameStr2 = nameStr;
		final String luckyNumberStr2 = luckyNumberStr;
		winner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The entry is read again when the winner is tapped, and the raw comma-separated
				// number string is passed to the dialog unchanged.
				if(list!=null && list.get(position).get("bcidnumber")!=null && !list.get(position).get("bcidnumber").equals(""))
				{
					ServiceDialog.ButtonClickZoomInAnimation(v, 0.7f);
					showAlertDialog(nameStr2, luckyNumberStr2, list.get(position).get("bcidnumber").toString());
				}
			}
		});
		
		String picture_url = "";
		if(list!=null && list.get(position).get("picture")!=null && !list.get(position).get("picture").equals(""))
		{ picture_url = list.get(position).get("picture").toString(); }
		setPicture(picture_url, icon, ImageView.ScaleType.FIT_CENTER);
	}
	
	/**
	 * Builds a CustomDialogPBNumList showing the goods name, the lucky number and the winner's
	 * numbers, with one button that only dismisses it.
	 */
	public void showAlertDialog(String message, String luckyNum, String myNumber){
		CustomDialogPBNumList.Builder builder = new CustomDialogPBNumList.Builder(this);
        builder.setMessage(message);
        builder.setLuckyNum(luckyNum);
        builder.setMyNumber(myNumber);
        builder.setPositiveButton(getResources().getString(R.string.order_dialog_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });
        builder.create().show();
	}
	
	/**
	 * An empty url is still passed to the image loader when the entry has no picture; every
	 * callback reapplies the requested scale type, and view bounds adjust only after a successful
	 * load.
	 */
	private void setPicture(String pic, final ImageView imageView, final ImageView.ScaleType scaleType){

		MyApplication.getInstance().imageLoader.displayImage(pic,
				imageView, MyApplication.getInstance().options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView imageView = (ImageView)view;
						if(imageView != null){
							imageView.setScaleType(scaleType);
						}
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ImageView imageView = (ImageView)view;
						if(imageView != null){
							imageView.setScaleType(scaleType);
						}
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ImageView imageView = (ImageView)view;
						if(imageView != null){
							imageView.setAdjustViewBounds(true);
							imageView.setScaleType(scaleType);
						}
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ImageView imageView = (ImageView)view;
						if(imageView != null){
							imageView.setAdjustViewBounds(false);
							imageView.setScaleType(scaleType);
						}
						
					}
				});
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		// Plays the zoom animation on the back button and closes the activity.
		case R.id.left_return_btn:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		}
	}
	
	/**
	 * Caches the page count when it is built or given a new list, so getCount does not follow
	 * later changes to the list until setListViews is called.
	 */
	private final class AdPageAdapter extends PagerAdapter
	{
		private List<View> views = null;
		private int size;

		public AdPageAdapter(List<View> views)
		{
			this.views = views;
			size = views == null ? 0 : views.size();
		}
		
		public void setListViews(List<View> views)
		{
			this.views = views;
			size = views == null ? 0 : views.size();
		}
		
		/**
		 * Removes the page for this position from the pager, relying on views still holding the
		 * same list indexes as when the page was added.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) 
		{
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() 
		{
			return size;
		}
		
		 @Override
		 public Object instantiateItem(View container, int position)
		 {
			// Adds the page at index 0 of the container and gives it a click listener with an
			// empty body; any exception is ignored and the page view is still returned as the item
			// key.
			try
			{
				((ViewPager) container).addView(views.get(position), 0);
				views.get(position).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});	
			}
	        catch(Exception e){}
			return views.get(position);
		 }

		 @Override
		 public boolean isViewFromObject(View view, Object object) 
		 {
		    // Identity match works because instantiateItem returns the page view itself as the
		    // key.
		    return view == object;
		 }
	}
	
    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener
    {
 	    int state;
 	    
 	    @Override
 	    public void onPageScrollStateChanged(int position)
 	    {
 		    state = position;
 	    }

    	@Override
 	    public void onPageScrolled(int arg0, float arg1, int arg2){}

 	    @Override
 	    public void onPageSelected(int position)
 	    {
 	    	// load the next page when nearing the end of the list
 	    	if(Database.IR_GOODS_LIST!=null && Database.IR_GOODS_LIST.size()>12 && has_goods)
		    {
		    	// Fires only when the selected page is exactly ten from the end, e.g. with 20
		    	// pages at index 10; start is set before the request so further page changes
		    	// cannot start a second load until the callback clears it.
		    	if(!start && position == flipView.getAdapter().getCount()-10
						&& Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size()-1).get("id")!=null 
						&& !Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size()-1).get("id").equals(""))
		    	{
		    		start = true;
		    		getGoodsList(Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size()-1).get("id").toString(), Constant.MID,"DOWN", null, null, false, true);
		    	}
			}
 	    }
    }
    
    /**
     * start marks a paging request in flight; has_goods turns false after an empty or failed batch
     * and blocks further paging until a successful non-empty load.
     */
    private boolean start = false;
    private boolean has_goods = true;
    private AdPageAdapter adapter;
}
