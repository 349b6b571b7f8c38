// Stand-in for the Alibaba OSS SDK's ClientException (com.alibaba.sdk.android.oss), which no registry serves.
package com.alibaba.sdk.android.oss;

/** The request could not be made, e.g. the file to upload cannot be read or the object not written. */
public class ClientException extends Exception {
	public ClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
