/*
 * Builds a multipart/form-data request from text fields and files, sends it on a new thread and
 * passes the response text, or an empty string on any failure, to a listener on the main thread.
 * pS and pF must be called before post, because send reads both maps when the thread runs; text
 * parts go first, then file parts, each in insertion order.
 */
package com.quavavia.urtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavavia.volley.HTTPUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data 上传（文字和文件），结果在主线程回调
 */
public class MyPostUtil {

	private static final String BOUNDARY = "----MyPostUtilBoundary";
	private Map<String, String> strings = new LinkedHashMap<String, String>();
	private Map<String, File> files = new LinkedHashMap<String, File>();

	public interface OnJsonResultListener {
		/** @param json 服务器返回内容，失败时为"" */
		void returnJsonResult(String json, int tag);
	}

	/** 文字参数 */
	public MyPostUtil pS(String key, String value) {
		// A repeated key replaces the value but keeps its first position.
		strings.put(key, value);
		return this;
	}

	/** 文件参数（没有文件时不上传） */
	public MyPostUtil pF(String key, File file) {
		if (file != null) {
			files.put(key, file);
		}
		return this;
	}

	public void post(final String url, Context context, final int tag,
			final OnJsonResultListener listener, boolean showProgress) {
		// When shown, the dialog is dismissed just before the listener runs.
		final ProgressDialog dialog = showProgress ? ProgressDialog.show(context, null, "加载中...") : null;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// HTTPUtils.url applies any configured server override, as it does for Volley
				// requests.
				final String json = send(HTTPUtils.url(url));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						listener.returnJsonResult(json, tag);
					}
				});
			}
		}.start();
	}

	private String send(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> e : strings.entrySet()) {
				// Each part is a boundary line, its headers, a blank line, then the content and
				// CRLF.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> e : files.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + e.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// File bytes are copied in 8192-byte chunks; the file stream is closed even if the
				// copy fails.
				InputStream in = new FileInputStream(e.getValue());
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, returns an empty string just
			// like an IOException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
				conn.disconnect();
			}
			// Bytes are collected fully before decoding, so a UTF-8 character split across reads
			// still decodes intact.
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
