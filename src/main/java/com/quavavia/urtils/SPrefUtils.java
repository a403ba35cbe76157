/*
 * Gives static access to the private preferences file named by PREF_NAME without a Context
 * argument, using an application context that initSp stores once. initSp must run before any other
 * method, since each of them calls mContext directly. Besides typed getters and setters, it offers
 * fixed-key reads for "token" and "yindao" and whole-file clear, remove and contains.
 */
package com.quavavia.urtils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class SPrefUtils {

	public static final String PREF_NAME = "info";
	/**
	 * Null until initSp runs.
	 */
	private static Context mContext;
	/**
	 * 初始化一个全局可用的上下文
	 * @param app 注意，这里就是application本身，而不是application的context
	 */
	public static void initSp(Application app) {
		// getApplicationContext gives a context that lasts as long as the process.
		mContext = app.getApplicationContext();
	}

	/**
	 * 获取boolean类型的值
	 */
	public static boolean getBoolean(String key, boolean defValue) {
		SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}

	/**
	 * 保存boolean类型值
	 */
	public static void setBoolean(String key, boolean value) {
		SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * 获取String类型值
	 */
	public static String getString(String key, String defValue) {
		SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * 保存String类型值
	 */
	public static void setString(String key, String value) {
		SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}
	public static void setInt(String key, int defValue) {
		SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putInt(key, defValue).commit();
	}
	/**
	 * 获取token
	 */
	public static String getToken() {
		SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		// Returns an empty string, not null, when no token is stored.
		return sp.getString("token", "");
	}
	/**
	 * 获取yindao的值
	 */
	public static String getYindao() {
		SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("yindao", "");
	}
	/**
	 * 清空所有的sp信息
	 */
	public static void clear() {
		SharedPreferences.Editor edit = mContext.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE).edit();
		// Removes every key in the file, including values written through PrefNormalUtils, since
		// both classes use the same name.
		edit.clear();
		edit.commit();
	}
	/**
	 * 删除sp中的某个键值对
	 */
	public static void remove(String key) {
		SharedPreferences.Editor edit = mContext.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE).edit();
		// Removing an absent key leaves the file unchanged.
		edit.remove(key);
		edit.commit();
	}
	/**
	 * 判断是否包含一个key
	 */
	public static boolean contains(String key) {
		SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.contains(key);
	}
}
