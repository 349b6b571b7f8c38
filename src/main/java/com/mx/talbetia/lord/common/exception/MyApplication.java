package com.mx.talbetia.lord.common.exception;

import android.app.Application;

import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.obdevel.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;

public class MyApplication extends Application {

	private static MyApplication instance;

	public ImageLoader imageLoader;
	public DisplayImageOptions options;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(new ImageLoaderConfiguration.Builder(this).imageDownloader(new HttpClientImageDownloader(this,
				new MyHttpclient().getHttpClient(BaseImageDownloader.DEFAULT_HTTP_CONNECT_TIMEOUT,
						BaseImageDownloader.DEFAULT_HTTP_READ_TIMEOUT))).build());
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_pic)
				.showImageForEmptyUri(R.drawable.default_pic)
				.showImageOnFail(R.drawable.default_pic)
				.cacheInMemory().cacheOnDisc().build();
	}
}
