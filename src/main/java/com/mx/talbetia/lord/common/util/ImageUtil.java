package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具：按 URL 取图 (带本地缓存)，压缩图片，取选中的图片或视频的文件路径。
 */
public class ImageUtil {
	/** comp 的目标：长边不超过 800 像素，JPEG 不超过 100 KB */
	private static final int MAX_SIDE = 800;
	private static final int MAX_KB = 100;

	/**
	 * 取 URL 对应的图片：先读缓存目录里的文件，没有则下载并存入缓存。
	 * 下载是同步的；失败 (含在主线程上不允许联网) 时返回 null。
	 */
	public static Bitmap getImg(String url, Context context) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		File file = new File(context.getCacheDir(), "img_" + Integer.toHexString(url.trim().hashCode()));
		if (file.exists() && file.length() > 0) {
			Bitmap cached = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (cached != null) {
				return cached;
			}
			file.delete();// 坏文件，重新下载
		}
		byte[] data;
		try {
			data = GetBitmapByUrlUtil.getBytes(url);
		} catch (RuntimeException e) {
			Log.e("ImageUtil", "getImg " + url + ": " + e);
			return null;
		}
		if (data == null || data.length == 0) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				out.write(data);
			} catch (Exception e) {
				file.delete();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * 压缩图片：先按比例缩小到长边不超过 800，再降低 JPEG 质量直到不超过 100 KB，返回解码后的新图。
	 * image 为 null 时返回 null。
	 */
	public static Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		Bitmap scaled = image;
		int w = image.getWidth();
		int h = image.getHeight();
		int side = Math.max(w, h);
		if (side > MAX_SIDE) {
			float ratio = (float) MAX_SIDE / side;
			scaled = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * ratio)),
					Math.max(1, Math.round(h * ratio)), true);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() / 1024 > MAX_KB && quality > 10) {
			quality -= 10;
			baos.reset();
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
		return result != null ? result : scaled;
	}

	/** 选择或拍摄返回的 Uri 对应的文件路径 (file: 直接取，content: 查媒体库)；取不到时返回 null */
	public static String pathOf(Context context, Uri uri) {
		if (uri == null || "file".equals(uri.getScheme())) {
			return uri == null ? null : uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
