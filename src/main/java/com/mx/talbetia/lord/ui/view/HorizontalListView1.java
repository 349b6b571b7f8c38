/*
 * A horizontal list that passes both constructors through to HorizontalListView and adds no
 * behaviour of its own.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 直播间商品横条用的横向列表，行为与 HorizontalListView 相同。
 */
public class HorizontalListView1 extends HorizontalListView {

	public HorizontalListView1(Context context) {
		super(context);
	}

	public HorizontalListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
