/*
 * Builds an offline placeholder from Database.currentActivity, so that activity must be set before
 * construction. Its button opens the Wi-Fi settings screen. setNetWorkParameter looks up a
 * container by id, under a given root or the activity content, and adds the placeholder while
 * offline. It hides or removes the placeholder once the network is back. The layout and layout2
 * fields remember the container across calls, so removal works on the container from an earlier
 * offline call.
 */
package com.mx.talbetia.lord.common.util;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mx.talbetia.lord.constant.Database;
import com.mx.obdevel.R;

/**
 * 没网络时的展示图
 */
public class UnNetWork {
	public int id;
	public Object object;
	/**
	 * Containers the placeholder was last added to; an online call later removes it from them.
	 */
	public LinearLayout layout = null;
	public RelativeLayout layout2 = null;
	public View view;
	public View childView;
	public View network = null;
	public int layType;
	public UnNetWork() {

		// Inflated with no parent, so it starts detached and can be attached under any container.
		network = Database.currentActivity.getLayoutInflater().inflate(R.layout.network_unwork, null);
		Button net = (Button) network.findViewById(R.id.network_btn);
		net.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Database.currentActivity
						.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		});

	}

	/**
	 * 
	 * @param childView
	 *            查找容器的根视图，为空时使用当前Activity的内容视图
	 * @param id
	 *            容器id
	 * @param object
	 *            为空时才添加无网络视图
	 * @param layType
	 *            1:relativelayout 2:linearlayout
	 */
	public void setNetWorkParameter(View childView, int id, Object object, int layType) {

		// The view is added only when there is no network and object is null. Calling again while
		// offline first detaches the view from its current parent, then adds it again.
		if (!ActivityUtils.isNetworkAvailable()) {
			if (object == null) {
				View root = null;
				if (childView != null) {
					root = childView;
				} else {
					root = Database.currentActivity.getWindow().getDecorView()
							.findViewById(android.R.id.content);
				}
				// A View may have only one parent, and addView throws IllegalStateException
				// otherwise, so any earlier parent is cleared first.
				if (network.getParent() instanceof ViewGroup) {
					((ViewGroup) network.getParent()).removeView(network);
				}
				network.setVisibility(View.VISIBLE);
				// layType 1 casts to RelativeLayout and centres the placeholder filling its
				// parent; 2 appends it to a LinearLayout with default params; any other value adds
				// nothing.
				switch (layType) {
				case 1:
					layout2 = (RelativeLayout) root.findViewById(id);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					layout2.addView(network, params);
					break;
				case 2:
					layout = (LinearLayout) root.findViewById(id);
					layout.addView(network);
					break;
				default:
					break;
				}
			}

		} else if (ActivityUtils.isNetworkAvailable()) {
			// Removal uses the container saved by an earlier offline call; with layType 1 and no
			// saved layout2, the exception from removeView is swallowed.
			switch (layType) {
			case 1:
				if (layout2 != null) {
					network.setVisibility(View.GONE);
				}
				try {
					layout2.removeView(network);
				} catch (Exception e) {
				}
				break;
			case 2:
				if (layout != null) {
					layout.removeView(network);
				}
				break;
			default:
				break;
			}
		}

	}
}
