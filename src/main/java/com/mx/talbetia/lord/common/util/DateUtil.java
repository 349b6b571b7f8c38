package com.mx.talbetia.lord.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String formatTimesTampDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String getStringDate(long millis) {
		return formatTimesTampDate(new Date(millis));
	}

	/**
	 * 一天中的秒数转为 HH:mm
	 */
	public static String secToTime(int sec) {
		return String.format("%02d:%02d", sec / 3600, sec % 3600 / 60);
	}
}
