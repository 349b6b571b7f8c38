package com.mx.talbetia.lord.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON 与对象互转
 */
public class JsonHelper {
	private static final Gson gson = new Gson();

	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, TypeToken<?> typeToken) {
		return (T) gson.fromJson(json, typeToken.getType());
	}

	public static String toJson(Object o) {
		return gson.toJson(o);
	}
}
