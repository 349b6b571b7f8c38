/*
 * A ViewPager whose swipe paging is switched off, while setCurrentItem still changes pages.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指左右滑动的 ViewPager (首页各栏目只能点底部按钮切换)，setCurrentItem 照常可用。
 */
public class NoScrollViewPager extends ViewPager {

	/**
	 * Nothing in this class changes the flag. Both touch hooks therefore return false, and swipes
	 * never reach the pager.
	 */
	private boolean noScroll = true;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return !noScroll && super.onTouchEvent(arg0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		return !noScroll && super.onInterceptTouchEvent(arg0);
	}

	@Override
	public void setCurrentItem(int item) {
		// 禁止滑动时切换也不要滚动动画
		super.setCurrentItem(item, !noScroll);
	}
}
