// Stand-in for the Alibaba OSS SDK's OSSLog (com.alibaba.sdk.android.oss.common), which no registry serves.
package com.alibaba.sdk.android.oss.common;

public class OSSLog {
	private OSSLog() {
	}

	/**
	 * Does nothing in this stub; the real call turns on the SDK's logging.
	 */
	public static void enableLog() {
	}
}
