/*
 * Masks the middle digits of phone-like strings with asterisks, and checks whether a string is 11
 * digits, starting with 1 followed by 3, 4, 5, 7 or 8.
 */
package com.mx.talbetia.lord.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtil {
	/**
	 * 处理电话号码的工具方法（保留前后几位，中间数字替换为*，长号码保留前三位和后四位）
	 */
	public static String getNewNum(String idNum) {
		// Example: "13812345678" has length 11, so it keeps 3 leading and 4 trailing characters,
		// giving "138****5678"; "123456" keeps 2 on each side, giving "12**56".
		String idStr = "";
		int length = idNum.length();
		if (length < 5) {
			idStr = idNum.substring(0, 1) + idNum.substring(1, idNum.length() - 1).replaceAll("\\d", "*")
					+ idNum.substring(idNum.length() - 1, idNum.length());
		} else if (length >= 5 && length <= 7) {
			idStr = idNum.substring(0, 2) + idNum.substring(2, idNum.length() - 2).replaceAll("\\d", "*")
					+ idNum.substring(idNum.length() - 2, idNum.length());
		} else if (length > 7) {
			idStr = idNum.substring(0, 3) + idNum.substring(3, idNum.length() - 4).replaceAll("\\d", "*")
					+ idNum.substring(idNum.length() - 4, idNum.length());
		}
		return idStr;
	}
	 public static boolean isMobileNum(String mobiles) {
			boolean flag = false;
			if (mobiles != null && !mobiles.equals("")) {
				// matches() requires the whole string to fit the pattern, so extra characters make
				// it fail.
				Pattern p = Pattern.compile("[1][34578]\\d{9}");
				Matcher m = p.matcher(mobiles);
				flag = m.matches();
			}
			return flag;
		}

}
