/*
 * A GridView that measures itself tall enough for every cell, so an enclosing scroll container
 * scrolls it as one block.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度随内容展开的 GridView：放在 ScrollView 里时显示全部格子，不自己滚动。
 */
public class MyExpandGirdView extends GridView {

	public MyExpandGirdView(Context context) {
		super(context);
	}

	public MyExpandGirdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyExpandGirdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 keeps the size clear of the MeasureSpec mode bits, and AT_MOST
		// makes the grid report the full height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
