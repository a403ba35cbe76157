/*
 * Stateless static helpers: per-view child lookup caching, screen metrics read from the
 * application instance, server time formatting, blank checks and factories for request maps and
 * uploads.
 */
package com.quavavia.urtils;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.quavavia.app.StoneApplication;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 常用工具方法
 */
public class MyUtils {

	/** 请求参数的Map */
	public static HashMap<String, String> getMap() {
		return new HashMap<String, String>();
	}

	/** ViewHolder：子控件缓存在convertView的tag里 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T getViewFromVH(View convertView, int id) {
		// The tag must be unset or a SparseArray stored here; any other tag object fails this
		// cast.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			// An id that is not found caches null, so it is looked up again on every call.
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}

	/** 屏幕宽度（像素） */
	public static int getScreenWidth() {
		return StoneApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	/** dp转px */
	public static int Dp2Px(float dp) {
		float density = StoneApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; e.g. 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
		return (int) (dp * density + 0.5f);
	}

	/** 服务器时间（yyyy-MM-dd HH:mm:ss 或毫秒数）显示为 yyyy-MM-dd HH:mm */
	public static String formatTime2(String time) {
		SimpleDateFormat show = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// Ten or more digits are read as epoch milliseconds; other text is parsed with seconds and
		// reformatted without them, and text that fails to parse comes back unchanged.
		if (time.matches("\\d{10,}")) {
			return show.format(new Date(Long.parseLong(time)));
		}
		try {
			return show.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	public static boolean isEmptyString(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static void openActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static MyPostUtil creat() {
		return new MyPostUtil();
	}

	/** 保存图片用的文件名 */
	public static String getFileName() {
		return "img_" + System.currentTimeMillis() + ".jpg";
	}

	/** 本地图片路径对应的上传文件 */
	public static File getImageFileFromPath(String path) {
		return new File(path);
	}
}
