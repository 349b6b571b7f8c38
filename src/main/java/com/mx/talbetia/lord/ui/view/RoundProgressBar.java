/*
 * A view that draws a grey ring, a coloured arc over it for progress/max, and an optional centred
 * percentage, all with one shared Paint reset for each part.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上按 progress/max 画一段彩色圆弧，中间显示百分比。
 */
public class RoundProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mRoundColor = 0xFFE5E5E5;// 底环颜色
	private int mRoundProgressColor = 0xFF3C9BFF;// 进度颜色
	private int mTextColor = 0xFF3C9BFF;
	private float mTextSize;
	private float mRoundWidth;
	private boolean mTextIsDisplayable = true;
	private int mMax = 100;
	private int mProgress = 0;

	public RoundProgressBar(Context context) {
		super(context);
		init();
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// An 8dp stroke and 18sp text are converted to pixels once. The sp value follows the
		// user's font scale.
		mRoundWidth = 8 * density;
		mTextSize = 18 * getResources().getDisplayMetrics().scaledDensity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centre = getWidth() / 2f;
		// Half the stroke is subtracted so the ring's outer edge touches the shorter side. For
		// example, a 200x200 view with a 16 px stroke gets a radius of 92.
		float radius = Math.min(getWidth(), getHeight()) / 2f - mRoundWidth / 2;
		if (radius <= 0) {
			return;
		}
		float centreY = getHeight() / 2f;
		// 底环
		mPaint.setShader(null);
		mPaint.setColor(mRoundColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		canvas.drawCircle(centre, centreY, radius, mPaint);
		// 进度圆弧，从 12 点钟方向顺时针
		mPaint.setColor(mRoundProgressColor);
		mOval.set(centre - radius, centreY - radius, centre + radius, centreY + radius);
		// An angle of -90 starts at 12 o'clock. For example, progress 25 of 100 sweeps 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
		// 百分比
		if (mTextIsDisplayable) {
			mPaint.setStrokeWidth(0);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			// The percentage is truncated. For example, 2 of 3 shows 66%.
			String text = (int) (100f * mProgress / mMax) + "%";
			float textWidth = mPaint.measureText(text);
			// Adding a third of the text size to the centre puts the baseline low enough that the
			// digits sit roughly in the middle.
			canvas.drawText(text, centre - textWidth / 2, centreY + mTextSize / 3, mPaint);
		}
	}

	/** 设置进度 (0..max)，可以在非 UI 线程调用 */
	public synchronized void setProgress(int progress) {
		// Values above max are clamped. For example, 150 with max 100 stores 100.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		mProgress = Math.min(progress, mMax);
		postInvalidate();
	}
}
