/*
 * Adds no behaviour to TextView; it only forwards the XML constructor.
 */
package com.quavavia.urtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 简介文字 (展开/收起由调用者设置 maxLines 与 ellipsize)
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
