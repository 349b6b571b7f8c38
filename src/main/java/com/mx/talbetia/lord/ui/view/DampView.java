/*
 * Scroll view that, while at the top, turns a further downward drag into extra height for a header
 * view given by setView, then animates the header back when the finger lifts.
 * onInterceptTouchEvent takes a downward move at the top away from the children. onTouchEvent
 * stretches the header by half the drag, capped at MAX_STRETCH_DP, and back() returns it to its
 * size. The header's height and layout height are recorded at the first pull and reused for every
 * later pull until setView is called again.
 */
package com.mx.talbetia.lord.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 带阻尼下拉效果的 ScrollView (个人中心)：滚到顶后继续下拉，setView 给的头部随手指变高
 * (只跟随一半距离，最多高出 MAX_STRETCH_DP)，松手后弹回原高度。
 */
public class DampView extends ScrollView {

	private static final float DAMP = 0.5f;
	private static final int MAX_STRETCH_DP = 150;
	private static final int BACK_DURATION = 200;

	private View mView;// 被拉伸的头部
	private int mOrigLpHeight;// 头部原来的 LayoutParams 高度
	/**
	 * -1 means not yet recorded; startPull fills it from the header's laid-out height.
	 */
	private int mOrigHeight = -1;// 头部原来的实际高度
	private float mStartY;
	private boolean mPulling;
	private ValueAnimator mBackAnimator;
	private final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	public DampView(Context context) {
		super(context);
	}

	public DampView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DampView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 设置下拉时被拉伸的头部 */
	public void setView(View view) {
		mView = view;
		mOrigHeight = -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
		} else if (mView != null && ev.getAction() == MotionEvent.ACTION_MOVE
				&& getScrollY() == 0 && ev.getY() - mStartY > mTouchSlop) {
			// The gesture is claimed only once the finger has moved down more than the touch slop
			// at scroll 0, so taps and small moves still reach the children.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			// The down still goes to ScrollView, so normal scrolling and flinging keep working
			// when no pull follows.
			super.onTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mStartY;
			if (getScrollY() == 0 && dy > 0) {
				if (!mPulling) {
					startPull();
				}
				// Example: at density 2 the cap is 300 px; a 100 px drag adds 50 px, and a 700 px
				// drag (350) is held at 300.
				int max = (int) (MAX_STRETCH_DP * getResources().getDisplayMetrics().density);
				setViewHeight(mOrigHeight + Math.min(max, (int) (dy * DAMP)));
				return true;
			}
			// If the finger moves back above its start point, ScrollView handles the move but
			// mPulling stays set, so the header keeps its last height until the finger lifts.
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				back();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startPull() {
		mPulling = true;
		// Stops a running bounce-back so that it and the drag don't both write the height.
		if (mBackAnimator != null) {
			mBackAnimator.cancel();
		}
		// Recorded only once, so a pull that starts during or after a bounce-back doesn't take a
		// stretched height as its base.
		if (mOrigHeight < 0) {
			ViewGroup.LayoutParams lp = mView.getLayoutParams();
			mOrigLpHeight = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
			mOrigHeight = mView.getHeight();
		}
	}

	private void setViewHeight(int height) {
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		if (lp != null) {
			lp.height = height;
			mView.setLayoutParams(lp);
		}
	}

	/** 弹回原高度 */
	private void back() {
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		if (lp == null) {
			return;
		}
		// Runs from the current stretched pixel height down to the recorded height.
		mBackAnimator = ValueAnimator.ofInt(lp.height, mOrigHeight);
		mBackAnimator.setDuration(BACK_DURATION);
		mBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setViewHeight((Integer) animation.getAnimatedValue());
			}
		});
		mBackAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// At the end the original layout height, for example WRAP_CONTENT, is put back so
				// the header can follow its content again.
				setViewHeight(mOrigLpHeight);
			}
		});
		mBackAnimator.start();
	}
}
