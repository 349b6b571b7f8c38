/*
 * Hosts a mall home page: a horizontal strip of mall names above a ViewPager holding one
 * FragmentHomeShopChild page per mall. The pages come from Database.MID_UNIONLIST when it is set.
 * Otherwise they come from Database.MID_SHOWLIST when Constant.MID equals Constant.SuGooMid and an
 * area is set, and in any other case there is a single page. onCreateView wires the strip and
 * search views, then builds the page list and posts the pager setup. Selecting a page rewrites
 * Constant.MID and Database.CURRENT_MALL_NAME and refreshes the strip highlight through the shared
 * mallSelectedList; lifecycle callbacks drive the MediaHelp player.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetMallMidListTask;
import com.mx.talbetia.lord.ui.view.HorizontalListView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.lord.ui.view.videoview.MediaHelp;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentUnionHomeShopParent extends Fragment implements View.OnClickListener {
	
	/**
	 * One flag per page, index-aligned with the list given to MallUnionListAdapter; getView reads
	 * it by position, and the entry at the selected index is true while all others are false.
	 */
	public ArrayList<Boolean> mallSelectedList= new ArrayList<Boolean>();
	
	private View view_homePage;
	private Context context;
	
	private HorizontalListView mallsHorizontalListView;
	private ViewPager mallsListViewPager;
	private MallUnionListAdapter mallUnionListAdapter;
	
	private TextView home_shops_search_edit;
	private RelativeLayout home_shops_voice_search;
	
	protected String video_url = "";
	protected String videopic = "";
	

	/**
	 * Caches the host activity as the context that the search intents and the failure toast use.
	 */
	public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	context = getActivity();
	}
	
	/**
	 * The index is stored under "index" in the arguments bundle; nothing in this class reads it
	 * back.
	 */
	public static FragmentUnionHomeShopParent newInstance(int index){
		FragmentUnionHomeShopParent fragmentUnionHomeShopParent = new FragmentUnionHomeShopParent();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		fragmentUnionHomeShopParent.setArguments(bundle);
		return fragmentUnionHomeShopParent;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout parameters are not resolved against the
		// container.
		view_homePage = inflater.inflate(R.layout.union_mall_home_page, null);
		
		// Must run before initData, which uses mallsHorizontalListView as assigned here.
		InitViewHomePage();
		initData();
		return view_homePage;
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	@SuppressLint({ "NewApi", "HandlerLeak" })
	@SuppressWarnings("deprecation")
	private void InitViewHomePage() {
		mallsHorizontalListView = (HorizontalListView) view_homePage.findViewById(R.id.mallsHorizontalListView);
		mallsListViewPager = (ViewPager) view_homePage.findViewById(R.id.mallsListViewPager);
		
		// Tapping a mall moves the pager to the same index; onPageSelected then updates the
		// highlight and the current mall.
		mallsHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mallsListViewPager.setCurrentItem(position, true);
			}
		});
		
		// Both search views route their clicks through onClick below.
		home_shops_search_edit = 	(TextView) view_homePage.findViewById(R.id.home_shops_search_edit);  				home_shops_search_edit.setOnClickListener(this);				  											
		home_shops_voice_search = 	(RelativeLayout) view_homePage.findViewById(R.id.home_shops_voice_search); 			home_shops_voice_search.setOnClickListener(this);	

	}
	
	private void initData() {
		List<Fragment> fragemntList = new ArrayList<Fragment>();
		int pageCount = 0;
			
		// The union list wins; without it, the show list is used only when the current mall id is
		// the SuGooMid one and an area is known.
		if(Database.MID_UNIONLIST==null){
			if(Constant.MID.equals(Constant.SuGooMid)){
				// With no area, the strip is hidden and a single page is shown.
				if(Database.STR_AREA==null || Database.STR_AREA.equals("")){
					mallsHorizontalListView.setVisibility(View.GONE);
					FragmentHomeShopChild fragmentHomeShop = new FragmentHomeShopChild();
					fragemntList.add(fragmentHomeShop);
					pageCount = 1;
				}else{
					mallsHorizontalListView.setVisibility(View.VISIBLE);
					// With an area but no show list, this returns before the pager gets an
					// adapter, so the pager stays empty.
					if(Database.MID_SHOWLIST==null)return;
					pageCount = Database.MID_SHOWLIST.size();
					for (int i = 0; i < pageCount; i++) {
						FragmentHomeShopChild fragmentHomeShop = new FragmentHomeShopChild();
						fragemntList.add(fragmentHomeShop);
						// The first mall starts highlighted, matching setCurrentItem(0) in the
						// posted setup.
						if(i==0){
							mallSelectedList.add(true);
						}else{
							mallSelectedList.add(false);
						}
					}
					mallUnionListAdapter = new MallUnionListAdapter(Database.MID_SHOWLIST);
					mallsHorizontalListView.setAdapter(mallUnionListAdapter);
				}
			}else{
				// Another mall id gives one page, whose mid getItem takes from Constant.LOCAL_MID.
				pageCount = 1;
				FragmentHomeShopChild fragmentHomeShop = new FragmentHomeShopChild();
				fragemntList.add(fragmentHomeShop);
			}
		}else{
			mallsHorizontalListView.setVisibility(View.VISIBLE);
			pageCount = Database.MID_UNIONLIST.size();
			for (int i = 0; i < pageCount; i++) {
				if(i==0){
					mallSelectedList.add(true);
				}else{
					mallSelectedList.add(false);
				}
				FragmentHomeShopChild fragmentHomeShop = new FragmentHomeShopChild();
				fragemntList.add(fragmentHomeShop);
			}
			mallUnionListAdapter = new MallUnionListAdapter(Database.MID_UNIONLIST);
			mallsHorizontalListView.setAdapter(mallUnionListAdapter);
		}
		
		// The activity's fragment manager is used, not the child fragment manager, so the pages
		// belong to the host activity.
		// This page is itself added by a fragment transaction of that manager; the pager gets its
		// adapter once that transaction is done (a pager with an adapter runs the manager's
		// transactions when measured, and the manager does not allow that while it runs one).
		final int limit = pageCount;
		final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		mallsListViewPager.post(new Runnable() {
			public void run() {
		mallsListViewPager.setAdapter(new MyViewPagerAdapter(fragmentManager,fragemntList));
		// The limit equals the page count, so with 3 malls all 3 fragments stay created while
		// swiping.
		mallsListViewPager.setOffscreenPageLimit(limit);
		mallsListViewPager.setCurrentItem(0, true);
		// The listener is attached after setCurrentItem(0), so that initial selection does not run
		// onPageSelected.
		mallsListViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			}
		});
	}
	
	public interface HomeShopClickListener{
		void onHomeShopClick(int position);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// Playback resumes muted: both volume channels are set to 0 on every resume.
		MediaHelp.resume();
	   MediaHelp.getInstance().setVolume(0, 0);
    }
	
	@Override
	public void onPause() {
		// The player is paused before the fragment's own pause handling runs.
		MediaHelp.pause();
		super.onPause();
	}
	
	@Override
    public void onDestroyView() {
        // The player is released together with the view that shows it.
        MediaHelp.release();
        super.onDestroyView();
    }
	
	/**
	 * Serves the pre-built fragments in order and gives each one a "mid" argument taken from the
	 * same source that initData chose.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentList;
		
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyViewPagerAdapter(FragmentManager fm,List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			int mid = 0;
			if(Database.MID_UNIONLIST==null && Constant.MID.equals(Constant.SuGooMid) && Database.MID_SHOWLIST!=null){
				// The same order of sources as initData: a union list first, then MID_SHOWLIST.
				// The "uid" value is parsed as a float and truncated, so a value stored as "12.0"
				// yields mid 12.
				mid = (int) Float.parseFloat(Database.MID_SHOWLIST.get(position).get("uid").toString());
			}else{
				if(Database.MID_UNIONLIST!=null){
					mid = (int) Float.parseFloat(Database.MID_UNIONLIST.get(position).get("uid").toString());
				}else{
					// Parsed the same way as the list values, so "7.0" also yields 7.
					mid = (int) Float.parseFloat(Constant.LOCAL_MID);
				}
			}
			// Stored as the integer text, for example "12".
			bundle.putString("mid", String.valueOf(mid));
			
			Fragment f = fragmentList.get(position);
			// FragmentPagerAdapter calls getItem only when its manager holds no fragment under
			// that page's tag, so the arguments are set before the fragment is added.
			f.setArguments(bundle);
			
			return f;
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int position) {
			// Each page switch clears these four global change flags.
			Constant.IS_CATEGORY_CHANGED = false;
			Constant.IS_FRAGMENT_HOME_SHOP_CHILD_CHANGED = false;
			Constant.IS_PANIC_BUYING_CHANGED = false;
			Constant.IS_BRAND_CHANGED = false;
			
			// The position is already current here, so this call does not fire onPageSelected
			// again.
			mallsListViewPager.setCurrentItem(position, true);
			// Offsets the strip by 100 per index, for example 300 for page 3.
			mallsHorizontalListView.scrollTo(position*100);
			LinkedHashTreeMap<String, Object> mallUnion = null;
			
			// switch the current mall id to the selected page's mall
			if(Database.MID_UNIONLIST==null && Constant.MID.equals(Constant.SuGooMid)){
				mallUnion = Database.MID_SHOWLIST.get(position);
				int mid = (int) Float.parseFloat(mallUnion.get("uid").toString());
				// In this branch both fields get the new id, so MID.equals(SuGooMid) still holds
				// on later switches and the show list stays the source.
				Constant.SuGooMid = mid+"";
				Constant.MID = mid+"";
			}else{
				if(Database.MID_UNIONLIST!=null){
					mallUnion = Database.MID_UNIONLIST.get(position);
					int mid = (int) Float.parseFloat(mallUnion.get("uid").toString());
					Constant.MID = mid+"";
				}else{
					Constant.MID = Constant.LOCAL_MID;
				}
			}
			
			Database.CURRENT_MALL_NAME = mallUnion.get("name").toString();
			
			// Rebuilt at the same size with only the selected index true; with size 3 and position
			// 1 the list becomes false, true, false.
			int size = mallSelectedList.size();
			mallSelectedList.clear();
			for (int i = 0; i < size; i++) {
				if(i==position){
					mallSelectedList.add(true);
				}else{
					mallSelectedList.add(false);
				}
			}
			// Makes the strip redraw every item so getView picks up the new flags.
			mallUnionListAdapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Wraps the address as param.string under request LOCATION, serialises it with JsonHelper and
	 * runs GetMallMidListTask; on failure a short toast shows R.string.failure.
	 */
	public void getMidList(String address){ 
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("string", address);
	
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("request", "LOCATION");
		parameters.put("param", params);
	
		String data = JsonHelper.toJson(parameters);
		
		final GetMallMidListTask getMallMidListTask = new GetMallMidListTask("", getActivity(), data);
		getMallMidListTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				if (getMallMidListTask.code == 1000) {
					if (getMallMidListTask.mid != null) {
						String mallMid = getMallMidListTask.mid;
						if(!mallMid.equals("")){
							
						}
					}
				}
			}
			@Override
			public void onFailed() {
				Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
			}
		} });
	}

	@Override
	public void onClick(View v) {
		Intent intent_search;
		switch (v.getId()) {
			case R.id.home_shops_voice_search:
				ServiceDialog.ButtonClickZoomInAnimation(home_shops_voice_search,0.9f);
				Intent intent_search2 = new Intent();
				intent_search2.setClass(context, SearchActivity.class);
				// The voice button and the text field open the same SearchActivity and differ only
				// in the "from" extra, B here and A below.
				intent_search2.putExtra("from", "B");
				startActivity(intent_search2);
				break;
			case R.id.home_shops_search_edit:
				ServiceDialog.ButtonClickZoomInAnimation(home_shops_search_edit,0.9f);
				ServiceDialog.ButtonClickZoomInAnimation(home_shops_search_edit,0.97f);
				intent_search = new Intent();
				intent_search.setClass(context, SearchActivity.class);
				intent_search.putExtra("from", "A");
				startActivity(intent_search);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Feeds the mall strip from a list of maps, reading "name" for the label and mallSelectedList
	 * for the highlight.
	 */
	public class MallUnionListAdapter extends BaseAdapter {
		private ArrayList<LinkedHashTreeMap<String, Object>> mallUnionList;
		
		private MallUnionListAdapter(ArrayList<LinkedHashTreeMap<String, Object>> mallUnionList){
			this.mallUnionList = mallUnionList;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, so the strip shows no items.
			return mallUnionList==null?0:mallUnionList.size();
		}
	
		@Override
		public Object getItem(int position) {
			return mallUnionList.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			ViewHolder holder;
			
			// Recycled rows reuse their ViewHolder from the tag instead of looking up their views
			// again.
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
			
			String mallName = (String) mallUnionList.get(position).get("name");
			
			if(mallName!=null && (!mallName.equals(""))){
				holder.newsTypeNameTextView.setText(mallName);
			}else{
				// A fixed placeholder label is shown when the name is missing or empty.
				holder.newsTypeNameTextView.setText("未知");
			}
			
			// The selected mall shows its underline and the highlight colour; the others hide the
			// line but keep its space and use black text.
			if (mallSelectedList.get(position)) {
				holder.newsTypeLineView.setVisibility(View.VISIBLE);
				holder.newsTypeNameTextView.setTextColor(getResources().getColor(R.color.title_background_color4));
			} else {
				holder.newsTypeLineView.setVisibility(View.INVISIBLE);
				holder.newsTypeNameTextView.setTextColor(getResources().getColor(R.color.text_color_black));
			}
			return convertView;
		}
	
		public class ViewHolder {
			public LinearLayout newsTypeItemLinearLayout;
			public TextView newsTypeNameTextView;
			public View newsTypeLineView;
		}
	}
	
}
