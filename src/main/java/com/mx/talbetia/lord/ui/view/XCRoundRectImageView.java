/*
 * An ImageView clipped to a rectangle with corners rounded by 8dp.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角矩形图片 (直播封面、店铺 logo)：默认圆角 8dp。
 */
public class XCRoundRectImageView extends ImageView {

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public XCRoundRectImageView(Context context) {
		super(context);
		init();
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 8dp is converted to pixels once, here.
		mRadius = 8 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With zero size or no radius there is nothing to round, so the image draws normally.
		if (getWidth() == 0 || getHeight() == 0 || mRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		// The rounded rect covers the full view bounds, padding included.
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
