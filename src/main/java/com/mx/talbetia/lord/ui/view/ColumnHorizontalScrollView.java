/*
 * A horizontal column strip that shows a left or right shade image while more content lies past
 * that edge. setParam hands over the shades and a screen width. After that, every scroll and size
 * change recomputes both shades from the scroll offset, the content width and the visible width.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 横向滚动的栏目条：左右两端的阴影按滚动位置显示/隐藏——
 * 还能往左滚时显示左阴影，还能往右滚时显示右阴影；内容不超过屏宽时都不显示。
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View ll_content;// 栏目内容
	private ImageView leftImage;
	private ImageView rightImage;
	private int mScreenWidth = 0;
	private Activity activity;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 传入栏目内容和左右阴影，之后按滚动位置更新阴影 (最后一个参数是整条栏目，这里不用)。
	 */
	public void setParam(Activity activity, int mScreenWidth, View paramView1, ImageView paramView2,
			ImageView paramView3, View paramView5) {
		this.activity = activity;
		this.mScreenWidth = mScreenWidth;
		ll_content = paramView1;
		leftImage = paramView2;
		rightImage = paramView3;
		updateShade(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShade(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateShade(getScrollX());
	}

	private void updateShade(int l) {
		// Until setParam has run there are no shades, so scroll and size events before it do
		// nothing.
		if (activity == null || leftImage == null || rightImage == null) {
			return;
		}
		int contentWidth = contentWidth();
		// Before the first layout the view's width is 0, so the screen width passed to setParam is
		// used instead.
		int visibleWidth = getWidth() > 0 ? getWidth() : mScreenWidth;
		if (contentWidth <= visibleWidth) {
			// 内容不超过可见宽度，不需要阴影
			leftImage.setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);
			return;
		}
		leftImage.setVisibility(l > 0 ? View.VISIBLE : View.GONE);
		// Example: with content 900 and visible 400, at l=0 only the right shade shows, and at
		// l=500 (500+400=900) only the left one shows.
		rightImage.setVisibility(l + visibleWidth < contentWidth ? View.VISIBLE : View.GONE);
	}

	private int contentWidth() {
		if (getChildCount() > 0) {
			// The scroll view's own child is measured first; the view from setParam is used only
			// when there is no child yet.
			return getChildAt(0).getMeasuredWidth();
		}
		return ll_content == null ? 0 : ll_content.getMeasuredWidth();
	}
}
