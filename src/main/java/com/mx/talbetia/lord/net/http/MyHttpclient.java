/*
 * Builds Apache HttpClient instances with the given connect and read timeouts in milliseconds,
 * adding a default proxy when the system property is set.
 */
package com.mx.talbetia.lord.net.http;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 创建 HttpClient。系统属性 mall.server (host:port) 设置后，所有请求经该地址作为 HTTP 代理发出，
 * 请求行里保留原来的完整 URL。连接池让几个线程可以共用一个 client (图片加载器)。
 */
public class MyHttpclient {

	public static final String SERVER_PROPERTY = "mall.server";

	public HttpClient getHttpClient(int connTimeout, int soTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		String server = System.getProperty(SERVER_PROPERTY);
		// A null or empty property means a direct connection. The property is read on every call,
		// so a change affects only clients created afterwards.
		if (server != null && server.length() != 0) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, HttpHost.create(server));
		}
		// Each call creates its own connection pool; threads share a pool only if they reuse one
		// returned client.
		return new DefaultHttpClient(new PoolingClientConnectionManager(), params);
	}
}
