package com.mx.talbetia.lord.common.update;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mx.talbetia.lord.net.http.MyHttpclient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 下载安装包：后台线程下载，进度和结果发给handler（msg.getData()里带"position"）
 * what 0 = 下载中（"progress" 0-100），2 = 下载失败，3 = 下载完成（"APKpath" 文件路径）
 */
public class UpdateUtilAPK {

	public static void downLoadNewVesionApk(final Context context, final String url, final Handler handler,
			final String fileName, final int position) {
		new Thread() {
			public void run() {
				HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
				try {
					HttpResponse response = httpclient.execute(new HttpGet(url));
					HttpEntity entity = response.getEntity();
					long total = entity.getContentLength();
					File dir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
					File file = new File(dir, fileName);
					InputStream in = entity.getContent();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long done = 0;
					int last = -1;
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						done += n;
						int progress = total > 0 ? (int) (done * 100 / total) : 0;
						if (progress != last) {
							last = progress;
							send(handler, 0, position, progress, null);
						}
					}
					out.close();
					in.close();
					send(handler, 3, position, 100, file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					send(handler, 2, position, 0, null);
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	private static void send(Handler handler, int what, int position, int progress, String path) {
		Message msg = handler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putInt("progress", progress);
		bundle.putString("APKpath", path);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
