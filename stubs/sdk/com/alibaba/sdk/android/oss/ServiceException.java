// Stand-in for the Alibaba OSS SDK's ServiceException (com.alibaba.sdk.android.oss), which no registry serves.
package com.alibaba.sdk.android.oss;

/** The storage server refused the request: the stand-in refuses a bucket or object name that leaves its folder. */
public class ServiceException extends Exception {
	public ServiceException(String message) {
		super(message);
	}
}
