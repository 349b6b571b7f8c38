/*
 * A RelativeLayout that spawns short-lived ImageViews, either a heart drawn in the given colour or
 * a caller's bitmap. Each one starts at bottom centre and follows a random cubic Bezier path
 * upward for three seconds, fading out and growing in at the start. start adds the child and
 * builds four points from the current size. BezierEvaluator turns the animator's fraction into a
 * position, and the child is removed once the animation ends.
 */
package com.mx.talbetia.lord.ui.view.heartlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * 直播间飘心：addHeart(颜色) 从底部中间冒出一颗心，addFavor(图片) 冒出一张礼物图，
 * 沿随机的贝塞尔曲线向上飘并渐隐，到顶后移除。
 */
public class HeartLayout extends RelativeLayout {

	/**
	 * Length of each flight, in milliseconds.
	 */
	private static final int DURATION = 3000;
	private final Random mRandom = new Random();
	private int mHeartSize;// 心的边长 (像素)

	public HeartLayout(Context context) {
		super(context);
		init();
	}

	public HeartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeartLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 30dp is converted to pixels. It is used both as the heart bitmap's side and as each
		// child's layout size.
		mHeartSize = (int) (30 * getResources().getDisplayMetrics().density);
	}

	/** 飘一颗指定颜色的心 */
	public void addHeart(int color) {
		ImageView view = new ImageView(getContext());
		view.setImageBitmap(createHeart(color));
		start(view);
	}

	/** 飘一张图片 (收到的礼物) */
	public void addFavor(Bitmap bitmap) {
		ImageView view = new ImageView(getContext());
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setImageBitmap(bitmap);
		start(view);
	}

	/** 画一颗心 */
	private Bitmap createHeart(int color) {
		int s = mHeartSize;
		Bitmap bitmap = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		Path path = new Path();
		// Two mirrored cubics run from the bottom tip, at 0.95 of the height, to the top notch, at
		// 0.25, and back. Control points outside the square give the rounded lobes.
		path.moveTo(s / 2f, s * 0.95f);
		path.cubicTo(-s * 0.25f, s * 0.45f, s * 0.2f, -s * 0.15f, s / 2f, s * 0.25f);
		path.cubicTo(s * 0.8f, -s * 0.15f, s * 1.25f, s * 0.45f, s / 2f, s * 0.95f);
		path.close();
		canvas.drawPath(path, paint);
		return bitmap;
	}

	private void start(final View child) {
		// Every child is laid out at bottom centre. The animation moves it only through
		// translation.
		LayoutParams lp = new LayoutParams(mHeartSize, mHeartSize);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(child, lp);

		// Minimums stand in for the size before the layout is measured, which keeps every nextInt
		// bound positive. For example, 30 px hearts give at least 90 x 120.
		int w = Math.max(getWidth(), mHeartSize * 3);
		int h = Math.max(getHeight(), mHeartSize * 4);
		// 起点在底部中间，终点在顶部随机位置，两个控制点随机
		final PointF p0 = new PointF((w - mHeartSize) / 2f, h - mHeartSize);
		// p1 lies in the lower half, p2 in the upper half, and p3 on the top edge. Their x values
		// fall between 0 and w minus the heart size.
		final PointF p1 = new PointF(mRandom.nextInt(w - mHeartSize), mRandom.nextInt(h / 2) + h / 2f);
		final PointF p2 = new PointF(mRandom.nextInt(w - mHeartSize), mRandom.nextInt(h / 2));
		final PointF p3 = new PointF(mRandom.nextInt(w - mHeartSize), 0);
		ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(p1, p2), p0, p3);
		animator.setDuration(DURATION);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				PointF p = (PointF) animation.getAnimatedValue();
				float f = animation.getAnimatedFraction();
				// 相对布局中的初始位置做平移
				child.setTranslationX(p.x - p0.x);
				child.setTranslationY(p.y - p0.y);
				// Alpha falls linearly from 1 to 0 over the flight.
				child.setAlpha(1 - f);
				// The scale grows from 0.4 at fraction 0 to 1.0 at fraction 0.1 (0.4 + 0.1 × 6),
				// then stays at 1.
				float scale = f < 0.1f ? 0.4f + f * 6 : 1f;// 开始时由小变大
				child.setScaleX(scale);
				child.setScaleY(scale);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The removal is posted, so it runs after the animator's end callback has
				// returned.
				post(new Runnable() {
					@Override
					public void run() {
						removeView(child);
					}
				});
			}
		});
		animator.start();
	}

	/** 三阶贝塞尔曲线上的点 */
	static class BezierEvaluator implements TypeEvaluator<PointF> {

		private final PointF c1;
		private final PointF c2;

		BezierEvaluator(PointF c1, PointF c2) {
			this.c1 = c1;
			this.c2 = c2;
		}

		@Override
		public PointF evaluate(float t, PointF p0, PointF p3) {
			float u = 1 - t;
			// Standard cubic Bezier: t=0 gives p0 and t=1 gives p3, while c1 and c2 bend the path
			// between them. A new PointF is returned for each frame.
			float x = u * u * u * p0.x + 3 * u * u * t * c1.x + 3 * u * t * t * c2.x + t * t * t * p3.x;
			float y = u * u * u * p0.y + 3 * u * u * t * c1.y + 3 * u * t * t * c2.y + t * t * t * p3.y;
			return new PointF(x, y);
		}
	}
}
