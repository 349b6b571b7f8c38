/*
 * An ImageView that clips its drawing to the largest circle centred in the view.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片 (头像)：按控件内切圆裁剪图片。
 */
public class RoundImageView extends ImageView {

	private final Path mClipPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// With no size or no drawable there is nothing to clip, so the image draws normally.
		if (w == 0 || h == 0 || getDrawable() == null) {
			super.onDraw(canvas);
			return;
		}
		mClipPath.reset();
		// The radius is half the shorter side. For example, a 100x60 view gets a circle of radius
		// 30 centred at (50, 30).
		mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Save and restore keep the clip limited to the image drawing.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
