package com.mx.talbetia.lord.common.util;

/**
 * 把全角标点换成半角，去掉多余空白，避免 TextView 排版错乱
 */
public class TextViewUtil {
	public static String StringFilter(String str) {
		return str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!")
				.replaceAll("：", ":").replaceAll("，", ",").replaceAll("；", ";")
				.replaceAll("（", "(").replaceAll("）", ")").trim();
	}
}
