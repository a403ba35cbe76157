/*
 * Sends form POSTs through one lazily created Volley queue built from the application context;
 * each request is tagged with its caller's context so cancel can drop that caller's pending
 * requests.
 */
package com.quavavia.volley;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley网络请求（表单POST）
 */
public class HTTPUtils {

	private static RequestQueue queue;

	/**
	 * 设置了系统属性shop.server（如 http://127.0.0.1:41234）时，
	 * 把地址的协议、主机和端口换成它，保留路径和参数
	 */
	public static String url(String url) {
		String server = System.getProperty("shop.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	public static void postVolley(Context context, String url,
			final HashMap<String, String> params, VolleyListener listener) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		StringRequest request = new StringRequest(Method.POST, url(url), listener, listener) {
			@Override
			protected Map<String, String> getParams() {
				// Removes null-valued keys from the caller's own map, not a copy.
				params.values().removeAll(Collections.singleton(null));// 空值不发送
				return params;
			}
		};
		request.setShouldCache(false);// POST不缓存
		request.setTag(context);
		queue.add(request);
	}

	/** 取消以context发出、还没送达的请求 */
	public static void cancel(Context context) {
		if (queue != null) {
			queue.cancelAll(context);
		}
	}
}
