// Stand-in for the Qiniu streaming SDK's AspectFrameLayout (com.qiniu.pili.droid.streaming.widget), which no registry serves.
package com.qiniu.pili.droid.streaming.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain FrameLayout: the show mode is not applied. */
public class AspectFrameLayout extends FrameLayout {
	public enum SHOW_MODE {
		FULL
	}

	public AspectFrameLayout(Context context) {
		super(context);
	}

	public AspectFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShowMode(SHOW_MODE mode) {
	}
}
