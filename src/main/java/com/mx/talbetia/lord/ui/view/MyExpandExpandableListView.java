/*
 * An ExpandableListView that measures itself tall enough for all its groups and children, so an
 * enclosing scroll container does all the scrolling.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 高度随内容展开的 ExpandableListView：放在 ScrollView 里时显示全部分组和子项，不自己滚动。
 */
public class MyExpandExpandableListView extends ExpandableListView {

	public MyExpandExpandableListView(Context context) {
		super(context);
	}

	public MyExpandExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyExpandExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is a huge size that stays clear of the MeasureSpec mode bits, and
		// AT_MOST lets the list measure every row instead of clipping to the parent's height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
