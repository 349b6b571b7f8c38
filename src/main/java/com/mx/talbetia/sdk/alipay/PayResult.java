/*
 * Parses an Alipay result string of key={value} fields separated by ';' into resultStatus, result
 * and memo. Each stays an empty string when it is missing or the input is null.
 */
package com.mx.talbetia.sdk.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：resultStatus={9000};result={...};memo={...}
 * 9000 支付成功，8000 等待确认，6001 用户取消，其他为失败
 */
public class PayResult {
	/**
	 * A value ends only at a '}' followed by the next known key or the end of the string, so
	 * braces and newlines inside a value are kept; for example, result={a}b} gives a}b.
	 */
	private static final Pattern FIELD = Pattern.compile("(resultStatus|result|memo)=\\{(.*?)\\}(?=;(?:resultStatus|result|memo)=\\{|;?\\s*$)",
			Pattern.DOTALL);
	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = FIELD.matcher(rawResult.trim());
		while (m.find()) {
			if (m.group(1).equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (m.group(1).equals("result")) {
				result = m.group(2);
			} else {
				memo = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
