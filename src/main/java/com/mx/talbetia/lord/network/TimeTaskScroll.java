/*
 * Auto-scrolls a ListView: the constructor attaches a WelcomeListAdapter over the given strings,
 * and each timer tick scrolls the list by 2 pixels.
 */
package com.mx.talbetia.lord.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.mx.talbetia.lord.adapter.WelcomeListAdapter;

import java.util.List;
import java.util.TimerTask;

public class TimeTaskScroll extends TimerTask {

	private ListView listView;

	/**
	 * Bound to the constructing thread's Looper, so the task must be built on the UI thread; run
	 * posts here from the Timer thread because views may only be touched on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			listView.smoothScrollBy(2, 0);
		}
	};

	public TimeTaskScroll(Context context, ListView listView, List<String> bean) {
		this.listView=listView;
		WelcomeListAdapter foodTypeAdapter = new WelcomeListAdapter(context,
				bean);
		listView.setAdapter(foodTypeAdapter);
	}
	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		handler.sendMessage(msg);
		
	}

}
