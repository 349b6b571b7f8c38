// Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework), which no registry serves: no share service.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private ShareSDK() {
	}

	/**
	 * Does nothing in this stub; the real call initializes ShareSDK.
	 */
	public static void initSDK(Context context) {
	}
}
