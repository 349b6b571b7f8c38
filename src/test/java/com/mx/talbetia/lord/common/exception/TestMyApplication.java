package com.mx.talbetia.lord.common.exception;

import com.mx.talbetia.MallTestSupport;

/**
 * The application Robolectric runs in the tests (it takes the class named "Test" + the manifest's one):
 * the stand-in server is started first, so that mall.server is set when MyApplication builds its image
 * loader's HTTP client, as it is set before the app starts outside the tests.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		// This must stay before super.onCreate(), where the image loader's client reads
		// mall.server.
		MallTestSupport.server();
		super.onCreate();
	}
}
