/*
 * A WebView whose touch handling runs normally but always reports the event as unconsumed, logging
 * the WebView's own result.
 */
package com.mx.talbetia.lord.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NewsWebView extends WebView {

	public NewsWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NewsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsWebView(Context context) {
		super(context);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// let the WebView handle the event, but report it as not consumed
    	boolean handled=super.onTouchEvent(ev);
    	Log.d("touchevent", "touchevent---->" + handled);
        // Returning false even for ACTION_DOWN tells the parent's dispatch that this view is not
        // interested, which can change where the later events of the gesture are delivered.
        return false;
    }
}
