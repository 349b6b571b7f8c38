package com.mx.talbetia.lord.common.update;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mx.talbetia.lord.net.http.MyHttpclient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 下载安装包到应用的 files 目录，进度交给调用者的 Handler：
 * what 0 下载中 (progress)，1 下载完毕 (progress 100)，2 下载失败，3 文件可安装 (APKpath)；
 * 每条消息的 Bundle 都带 position (列表中的位置)。
 */
public class UpdateUtilAPK {

	public static void downLoadNewVesionApk(final Context context, final String url, final Handler handler,
			final String fileName, final int position) {
		final File file = new File(context.getFilesDir(), fileName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
				try {
					HttpResponse response = httpclient.execute(new HttpGet(url));
					HttpEntity entity = response.getEntity();
					if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
						throw new Exception("下载失败");
					}
					long total = entity.getContentLength();
					long done = 0;
					int progress = 0;
					InputStream in = entity.getContent();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							done += n;
							// 百分比变了才通知
							if (total > 0 && (int) (done * 100 / total) > progress) {
								progress = (int) (done * 100 / total);
								send(handler, 0, position, progress, null);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					send(handler, 1, position, 100, null);
					send(handler, 3, position, 100, file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
					send(handler, 2, position, 0, null);
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	private static void send(Handler handler, int what, int position, int progress, String path) {
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putInt("position", position);
		data.putInt("progress", progress);
		if (path != null) {
			data.putString("APKpath", path);
		}
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
