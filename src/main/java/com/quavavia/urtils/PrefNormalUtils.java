/*
 * Reads and writes boolean, String and int values in the private preferences file named by
 * PREF_NAME, opening it through whatever Context the caller passes. Each setter writes with
 * commit, which saves synchronously before returning.
 */
package com.quavavia.urtils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefNormalUtils {

	/**
	 * SPrefUtils uses the same file name, so both classes read and write one shared store.
	 */
	public static final String PREF_NAME = "info";
	@SuppressWarnings("unused")
	private Context mContext;

	public PrefNormalUtils(Context context) {
		this.mContext = context;
	}

	/**
	 * 获取boolean类型的值
	 */
	public static boolean getBoolean(Context c, String key, boolean defValue) {
		SharedPreferences sp = c.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// Returns defValue when the key is absent.
		return sp.getBoolean(key, defValue);
	}

	/**
	 * 保存boolean类型值
	 */
	public static void setBoolean(Context c, String key, boolean value) {
		SharedPreferences sp = c.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * 获取String类型值
	 */
	public static String getString(Context c, String key, String defValue) {
		SharedPreferences sp = c.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * 保存String类型值
	 */
	public static void setString(Context c, String key, String value) {
		SharedPreferences sp = c.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public static int getInt(Context c, String key, int defValue) {
		SharedPreferences sp = c.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}
	/**
	 * Stores defValue as the new value for the key; here it is not a fallback.
	 */
	public static void setInt(Context c, String key, int defValue) {
		SharedPreferences sp = c.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putInt(key, defValue).commit();
	}
}
