package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mx.talbetia.lord.common.exception.MyApplication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class ActivityUtils {

	/**
	 * 是否含有空格
	 */
	public static boolean hasKongge(String s) {
		return s != null && s.contains(" ");
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 本机第一个非回环地址，没有时返回空串
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (!addr.isLoopbackAddress()) {
						String host = addr.getHostAddress();
						boolean isIPv4 = host.indexOf(':') < 0;
						if (useIPv4 == isIPv4) {
							return isIPv4 ? host : host.split("%")[0].toUpperCase();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
