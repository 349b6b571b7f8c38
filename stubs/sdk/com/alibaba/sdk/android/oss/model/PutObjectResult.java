// Stand-in for the Alibaba OSS SDK's PutObjectResult (com.alibaba.sdk.android.oss.model), which no registry serves.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
