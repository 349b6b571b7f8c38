/*
 * A text switcher for a rolling one-line notice. It makes its own single-line, ellipsized, 14sp
 * child views and gives every text change a vertical slide with a cross-fade. The in and out
 * animations are set once at construction by next(). After that, each setText() slides the new
 * line up from below while the old one leaves upward.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 上下滚动的公告/头条：调用 next() 后再 setText()，新文字从下往上滚入，旧文字向上滚出。
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private static final int DURATION = 400;

	public AutoTextView(Context context) {
		super(context);
		init();
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setFactory(this);
		// Without these animations a TextSwitcher swaps its text instantly, so even the first
		// setText would not roll.
		next();
	}

	@Override
	public View makeView() {
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		t.setSingleLine(true);
		t.setEllipsize(TextUtils.TruncateAt.END);
		// Each child fills the switcher, so the relative translations move it by the switcher's
		// whole height.
		t.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return t;
	}

	/** 下一条：从下往上滚 */
	public void next() {
		// The new line starts one own height below (Y 1 to 0) and fades in, while the old one
		// moves one height up (0 to -1) and fades out, both over DURATION ms.
		setInAnimation(createAnim(1f, 0f, 0f, 1f));
		setOutAnimation(createAnim(0f, -1f, 1f, 0f));
	}

	private Animation createAnim(float fromY, float toY, float fromAlpha, float toAlpha) {
		AnimationSet set = new AnimationSet(true);
		// RELATIVE_TO_SELF makes the Y values fractions of the child's own height, so 1 means a
		// full line below.
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY));
		set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
		set.setDuration(DURATION);
		return set;
	}
}
