/*
 * An ImageView clipped to its inscribed circle, with a thin white ring drawn over the edge.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带边框的圆形图片 (直播间头像)：按内切圆裁剪，外面画一圈边框。
 */
public class RoundedImageView extends ImageView {

	private final Path mClipPath = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mBorderWidth;

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The 1dp width is truncated to whole pixels. Below density 1 it becomes 0, and no border
		// is drawn.
		mBorderWidth = (int) (1 * getResources().getDisplayMetrics().density);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		// The radius is half the shorter side, so a non-square view gets a circle centred in it.
		float radius = Math.min(w, h) / 2f;
		mClipPath.reset();
		mClipPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		// The border is drawn after restore so it is not clipped. Its radius is inset by half the
		// stroke so the full width stays inside the circle; a 1 px stroke on radius 40 draws at
		// 39.5.
		if (mBorderWidth > 0) {
			canvas.drawCircle(w / 2f, h / 2f, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
