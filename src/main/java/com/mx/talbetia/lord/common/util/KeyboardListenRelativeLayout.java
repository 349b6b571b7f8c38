package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的 RelativeLayout。
 * 窗口为 adjustResize 时，键盘弹出会让本布局变矮，收起时恢复原高度；高度变化超过阈值即回调。
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_HIDE = -2;// 键盘收起
	public static final int KEYBOARD_STATE_SHOW = -3;// 键盘弹出

	/** 高度变化超过这个值 (dp) 才当作键盘的弹出或收起 */
	private static final int MIN_KEYBOARD_DP = 100;

	private int mMaxHeight = 0;
	private boolean mHasKeyboard = false;
	private IOnKeyboardStateChangedListener mListener;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw && oldw != 0) {
			// 宽度变了是横竖屏切换，重新记录最大高度
			mMaxHeight = h;
			return;
		}
		if (h > mMaxHeight) {
			mMaxHeight = h;
		}
		int threshold = (int) (MIN_KEYBOARD_DP * getResources().getDisplayMetrics().density);
		if (mMaxHeight - h > threshold) {
			if (!mHasKeyboard) {
				mHasKeyboard = true;
				changeState(KEYBOARD_STATE_SHOW);
			}
		} else if (mHasKeyboard) {
			mHasKeyboard = false;
			changeState(KEYBOARD_STATE_HIDE);
		}
	}

	private void changeState(int state) {
		if (mListener != null) {
			mListener.onKeyboardStateChanged(state);
		}
	}

	public interface IOnKeyboardStateChangedListener {
		/** @param state KEYBOARD_STATE_SHOW (-3) 或 KEYBOARD_STATE_HIDE (-2) */
		void onKeyboardStateChanged(int state);
	}
}
