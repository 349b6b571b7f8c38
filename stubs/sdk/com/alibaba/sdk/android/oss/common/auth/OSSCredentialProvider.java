// Stand-in for the Alibaba OSS SDK's OSSCredentialProvider (com.alibaba.sdk.android.oss.common.auth), which no registry serves.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
