/*
 * Hosts a store screen as three swipeable fragment pages (store home, all goods, contact seller)
 * with three title tabs above them. onCreate clears two shared lists in Database, binds the tabs,
 * then builds the pager. Tab clicks and swipes both move the pager, and the page-change listener
 * recolours the tabs, so the highlighted tab follows the current page. The fragments report clicks
 * back through their listener interfaces: code 0 always finishes the activity, and the home and
 * contact-seller pages also pass codes 1 to 4 to setClickEvent. There, code 1 switches to the
 * goods page and codes 2 to 4 open other activities.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mx.talbetia.lord.constant.Database;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @说明	店铺首页
 */
@SuppressLint("ResourceAsColor")
public class HomeStoreActivity extends FragmentActivity implements View.OnClickListener,
		FragmentHomeStore.HomeStoreClickListener,FragmentStoreAllGoods.StoreAllGoodsClickListener,
		FragmentStoreContactseller.StoreContactsellerClickListener{
	private TextView store_title, store_title2, store_title3;
	private FragmentHomeStore mHomeStore;//店铺首页
	private FragmentStoreAllGoods mStoreAllGoods;//全部商品
	private FragmentStoreContactseller mStoreContactseller;//联系客服
	private List<Fragment> fragmentList;
	private ViewPager store_pager;
	
	/**
	 * 初始化界面
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home_store);
		// Both lists are reset to null before the pages are built, so the fragments start without
		// lists left in Database by an earlier screen.
		Database.allgoods_list = null;//清空全部商品
		Database.NewProductList = null;//清空新品
		// InitTextView must run first because it looks up store_pager, which InitViewAddPager then
		// configures; in the other order setAdapter would be called on a null field.
		InitTextView();
		InitViewAddPager();
	}

	/**
	 * 当activity界面已经开始加载执行的方法
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from the activities that setClickEvent opens;
		// the adapter is always set in onCreate, so getAdapter() is not null here.
		store_pager.getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * 当activity重新启动时执行的方法
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * 初始化设置界面主标题槽
	 */
	private void InitTextView() {
		store_pager = (ViewPager) findViewById(R.id.store_pager);
		store_title = (TextView) findViewById(R.id.store_title);
		store_title2 = (TextView) findViewById(R.id.store_title2);
		store_title3 = (TextView) findViewById(R.id.store_title3);

		// Tab 0 starts highlighted to match page 0, which InitViewAddPager selects;
		// TextViewChanged uses the same colour value to mark the active tab.
		store_title.setTextColor(0xff66d5de);

		store_title.setFocusable(true);
		// Each listener only moves the pager; the tab colour changes afterwards through
		// onPageSelected.
		store_title.setOnClickListener(new MyOnClickListener(0));
		store_title2.setOnClickListener(new MyOnClickListener(1));
		store_title3.setOnClickListener(new MyOnClickListener(2));
		
	}

	/**
	 * 设置切换主标题颜色
	 * 
	 * @param position
	 */
	private void TextViewChanged(int position) {
		// All three titles are reset to the normal colour, then only the one at position is
		// highlighted; a position outside 0 to 2 leaves every tab in the normal colour.
		store_title.setTextColor(getResources().getColor(R.color.font_color));
		store_title2.setTextColor(getResources().getColor(R.color.font_color));
		store_title3.setTextColor(getResources().getColor(R.color.font_color));

		switch (position) {
		case 0:
			store_title.setTextColor(0xff66d5de);
			break;
		case 1:
			store_title2.setTextColor(0xff66d5de);		
			break;
		case 2:
			store_title3.setTextColor(0xff66d5de);	
			break;
		}
	}
	
	/**
	 * 初始化数据,将View添加到viewpager中
	 */
	private void InitViewAddPager() {
		mHomeStore = new FragmentHomeStore();
		mStoreAllGoods = new FragmentStoreAllGoods();
		mStoreContactseller = new FragmentStoreContactseller();
		mHomeStore.setHomeStoreClickListener(this);
		mStoreAllGoods.setStoreAllGoodsClickListener(this);
		mStoreContactseller.setStoreContactsellerClickListener(this);
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(mHomeStore);
		fragmentList.add(mStoreAllGoods);
		fragmentList.add(mStoreContactseller);
		
		//设置适配器 
        store_pager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(),fragmentList));
		// A limit of 2 with three pages keeps every fragment alive whichever page is showing, so
		// swiping never tears down a page's view.
		store_pager.setOffscreenPageLimit(2);
		store_pager.setCurrentItem(0, true);
		// Registered after setCurrentItem(0), so the initial selection does not reach
		// TextViewChanged; tab 0 was already coloured in InitTextView.
		store_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		
	}

	/**
	 * 主界面每个tab菜单点击跳转处理
	 * @param param
	 */
	public void setClickEvent(int param){
		// Codes 1 to 4 come from the fragments' click callbacks; any other value does nothing.
		switch (param) {
		case 1://全部商品
			store_pager.setCurrentItem(1);
			TextViewChanged(1);
			break;
		case 2://新品上架
			// Codes 2 and 3 launch the same ProductListActivity and differ only in the FROM_LAY
			// extra.
			Intent store_new = new Intent ();
			store_new.setClass(HomeStoreActivity.this, ProductListActivity.class);
			store_new.putExtra("FROM_LAY", "store_new_product");
			startActivity(store_new);
			break;
		case 3://优惠专区
			Intent store_discount = new Intent ();
			store_discount.setClass(HomeStoreActivity.this, ProductListActivity.class);
			store_discount.putExtra("FROM_LAY", "store_discount_product");
			startActivity(store_discount);
			break;
		case 4://消息中心
			Intent message = new Intent ();
			message.setClass(HomeStoreActivity.this, MessageBoxActivity.class);
			message.putExtra("FROM_LAY", "store_message");
			startActivity(message);
			break;
		}
	}
	
	/**
	 * 自定义Adapter
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter{
		/**
		 * Set only by the two-argument constructor, the one InitViewAddPager uses; getItem and
		 * getCount read it directly, so page n is fragmentList element n.
		 */
		private List<Fragment> fragmentList;

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		} 
		
		public MyViewPagerAdapter(FragmentManager fm,List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		} 

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
        
        @Override
        public CharSequence getPageTitle(int position) {
                // Pages have no titles; the three TextViews above the pager act as tabs instead.
                return null;
        }

	}

	/**
	 * 自定义页面改变事件监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {

			// Keeps the highlighted tab in step with the page after either a swipe or a tab click.
			TextViewChanged(position);
		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * 自定义点击事件
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * The page this tab selects: 0, 1 or 2, as passed in InitTextView.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			store_pager.setCurrentItem(index);
		}
	}
	
	/**
	 * 页面点击监听事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
	}

	@Override
	public void onStoreContactsellerClick(int position) {
		// Same routing as onHomeStoreClick: 0 closes the store screen, and 1 to 4 go unchanged to
		// setClickEvent.
		switch (position) {
		case 0:
			this.finish();
			break;
		case 1:
			setClickEvent(1);
			break;
		case 2:
			setClickEvent(2);
			break;
		case 3:
			setClickEvent(3);
			break;
		case 4:
			setClickEvent(4);
			break;
		}
	}

	@Override
	public void onStoreAllGoodsClick(int position) {
		// Only code 0 is handled, so the all-goods page can close the screen but triggers no other
		// navigation here.
		switch (position) {
		case 0:
			this.finish();
			break;

		}
	}

	@Override
	public void onHomeStoreClick(int position) {
		switch (position) {
		case 0:
			this.finish();
			break;
		case 1:
			setClickEvent(1);
			break;
		case 2:
			setClickEvent(2);
			break;
		case 3:
			setClickEvent(3);
			break;
		case 4:
			setClickEvent(4);
			break;
		}
	}
}
