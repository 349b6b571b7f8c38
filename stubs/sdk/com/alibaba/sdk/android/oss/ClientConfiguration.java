// Stand-in for the Alibaba OSS SDK's ClientConfiguration (com.alibaba.sdk.android.oss), which no registry serves.
package com.alibaba.sdk.android.oss;

/** Kept only so the code can set it: the stand-in client writes to disk whatever is set. */
public class ClientConfiguration {
	public void setConnectionTimeout(int ms) {
	}

	public void setSocketTimeout(int ms) {
	}

	public void setMaxConcurrentRequest(int max) {
	}

	public void setMaxErrorRetry(int max) {
	}
}
