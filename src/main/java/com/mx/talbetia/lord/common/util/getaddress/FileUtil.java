package com.mx.talbetia.lord.common.util.getaddress;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 下的文本文件 (UTF-8)
 */
public class FileUtil {

	/**
	 * 返回文件全部内容；文件不存在或读取失败时返回 null (调用者把 null 当作没有数据)。
	 */
	public static String readAssets(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("FileUtil", "readAssets " + fileName + ": " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
