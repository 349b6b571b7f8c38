// Stand-in for the Alibaba OSS SDK's OSSPlainTextAKSKCredentialProvider (com.alibaba.sdk.android.oss.common.auth), which no registry serves.
package com.alibaba.sdk.android.oss.common.auth;

/** Access key id and secret; the stand-in client checks neither. */
public class OSSPlainTextAKSKCredentialProvider implements OSSCredentialProvider {
	public OSSPlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
	}
}
