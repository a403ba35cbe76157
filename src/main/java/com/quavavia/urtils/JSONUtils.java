/*
 * Converts JSON text into Java objects with one shared Gson instance.
 */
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
		return gson.fromJson(jsonstr, t);
	}
	
	/**
	 * Takes a full Type so that generic targets such as lists keep their element type, which a
	 * plain Class cannot express.
	 */
	public static <T> T parseJSONArray(String response, Type type) {
		return gson.fromJson(response, type);
	}
}
