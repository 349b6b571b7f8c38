package com.mx.talbetia.lord.common.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.mx.talbetia.lord.common.exception.MyApplication;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 用 MyApplication 的 imageLoader/options 加载网络图片
 */
public class SetPictureUtil {

	/**
	 * 把 url 的图片显示到 imageView；scaleType 不为 null 时在每个加载阶段都设置它，
	 * 为 null 时保留布局里的缩放方式。应用未初始化图片加载器时不做任何事。
	 */
	public static void setPicture(String url, ImageView imageView, final ImageView.ScaleType scaleType) {
		MyApplication app = MyApplication.getInstance();
		if (imageView == null || app == null || app.imageLoader == null || !app.imageLoader.isInited()) {
			return;
		}
		if (scaleType != null) {
			imageView.setScaleType(scaleType);
		}
		app.imageLoader.displayImage(url, imageView, app.options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				applyScaleType(view, scaleType);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				applyScaleType(view, scaleType);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				applyScaleType(view, scaleType);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				applyScaleType(view, scaleType);
			}
		});
	}

	private static void applyScaleType(View view, ImageView.ScaleType scaleType) {
		if (scaleType != null && view instanceof ImageView) {
			((ImageView) view).setScaleType(scaleType);
		}
	}
}
