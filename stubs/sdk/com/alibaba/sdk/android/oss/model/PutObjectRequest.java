// Stand-in for the Alibaba OSS SDK's PutObjectRequest (com.alibaba.sdk.android.oss.model), which no registry serves.
package com.alibaba.sdk.android.oss.model;

/** An object to store: from a file (uploadFilePath) or from bytes (uploadData). */
public class PutObjectRequest {
	private final String bucketName;
	private final String objectKey;
	private String uploadFilePath;
	private byte[] uploadData;

	public PutObjectRequest(String bucketName, String objectKey, String uploadFilePath) {
		this.bucketName = bucketName;
		this.objectKey = objectKey;
		this.uploadFilePath = uploadFilePath;
	}

	public PutObjectRequest(String bucketName, String objectKey, byte[] uploadData) {
		this.bucketName = bucketName;
		this.objectKey = objectKey;
		this.uploadData = uploadData;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getObjectKey() {
		return objectKey;
	}

	public String getUploadFilePath() {
		return uploadFilePath;
	}

	public byte[] getUploadData() {
		return uploadData;
	}
}
