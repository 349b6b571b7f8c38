// Stand-in for the Alibaba OSS SDK's OSS interface (com.alibaba.sdk.android.oss), which no registry serves.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public interface OSS {
	PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException;
}
