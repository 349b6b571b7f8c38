/*
 * A full-size container that shows one centre-cropped image, swallows every touch so nothing below
 * it reacts, and follows its Scroller on each frame.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.view.animation.BounceInterpolator;

import com.mx.obdevel.R;

/**
 * 首页的开屏广告“门帘”：铺满的一张广告图。
 * 上拉的手势由页面的 OnTouchListener 处理 (scrollTo 跟随手指，松手后关上或弹回)，
 * 本控件负责显示图片、吃掉触摸事件。
 */
public class PullDoorView extends RelativeLayout {

	private ImageView mImgView;
	private Scroller mScroller;

	public PullDoorView(Context context) {
		super(context);
		setupView(context);
	}

	public PullDoorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	private void setupView(Context context) {
		// BounceInterpolator makes any scroller-driven motion overshoot and settle at its end.
		mScroller = new Scroller(context, new BounceInterpolator());
		mImgView = new ImageView(context);
		// CENTER_CROP fills the whole view, cropping the image as needed. default_pic shows until
		// setBgImage supplies a bitmap.
		mImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImgView.setImageResource(R.drawable.default_pic);
		addView(mImgView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 设置广告图 */
	public void setBgImage(Bitmap bitmap) {
		mImgView.setImageBitmap(bitmap);
	}

	@Override
	public void computeScroll() {
		// While the scroller has an unfinished animation, each frame scrolls to its current
		// position and asks for another frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 门帘盖住下面的页面，触摸不往下传
		return true;
	}
}
