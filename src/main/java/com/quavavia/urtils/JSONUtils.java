package com.quavavia.urtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON工具类...
 *   
 */
public final class JSONUtils {

	private static Gson gson = new Gson();

	public static <T> T parseJSON(String jsonstr, Class<T> t) {
		T bean = gson.fromJson(jsonstr, t);
		return bean;
	}
	
	public static <T> T parseJSONArray(String response, Type type) {
		T data = gson.fromJson(response, type);
		return data;
	}
}
