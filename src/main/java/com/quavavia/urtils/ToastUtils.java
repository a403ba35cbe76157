/*
 * Inflates R.layout.toast_layout, writes the text into its toast_content TextView and shows it as
 * a short toast built from the given context.
 */
package com.quavavia.urtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavavia.R;

/**
 * 自定义样式的Toast
 */
public class ToastUtils {

	public static void showCustomToast(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		((TextView) view.findViewById(R.id.toast_content)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
