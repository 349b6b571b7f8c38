package com.mx.talbetia.lord.common.util.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：菜单项列表，以及这一行在适配器中的类型。
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems;
	private int mViewType;

	public SwipeMenu() {
		mItems = new ArrayList<SwipeMenuItem>();
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	public SwipeMenuItem getMenuItem(int index) {
		return mItems.get(index);
	}

	public int getViewType() {
		return mViewType;
	}

	public void setViewType(int viewType) {
		mViewType = viewType;
	}
}
