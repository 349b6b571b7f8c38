// Stand-in for the Alibaba OSS SDK's OSSClient (com.alibaba.sdk.android.oss), which no registry serves: a local folder as storage.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps each object put as the file &lt;folder&gt;/&lt;bucket&gt;/&lt;object key&gt;, where the folder is the
 * system property oss.dir, by default &lt;java.io.tmpdir&gt;/oss. Endpoint and credentials are not used.
 */
public class OSSClient implements OSS {
	public static final String DIR_PROPERTY = "oss.dir";

	/**
	 * Endpoint, credentials and configuration are ignored here; the real client sends its requests
	 * to that endpoint, signed with those credentials.
	 */
	public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
	}

	/** The folder that holds the buckets. */
	public static File folder() {
		return new File(System.getProperty(DIR_PROPERTY, new File(System.getProperty("java.io.tmpdir"), "oss").getPath()));
	}

	public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
		try {
			File root = folder().getCanonicalFile();
			File target = new File(new File(root, request.getBucketName()), request.getObjectKey()).getCanonicalFile();
			if (!target.getPath().startsWith(root.getPath() + File.separator) || target.getParentFile().equals(root)) {
				throw new ServiceException("invalid bucket or object name: " + request.getBucketName() + "/" + request.getObjectKey());
			}
			target.getParentFile().mkdirs();
			InputStream in = request.getUploadData() != null ? null : new FileInputStream(request.getUploadFilePath());
			OutputStream out = new FileOutputStream(target);
			try {
				if (in == null) {
					out.write(request.getUploadData());
				} else {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				}
			} finally {
				out.close();
				if (in != null) {
					in.close();
				}
			}
			return new PutObjectResult();
		} catch (IOException e) {
			throw new ClientException("put failed: " + request.getObjectKey(), e);
		}
	}
}
