// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which no registry serves: records nothing.
package com.umeng.analytics;

public class MobclickAgent {
	private MobclickAgent() {
	}

	public static void onProfileSignOff() {
	}
}
