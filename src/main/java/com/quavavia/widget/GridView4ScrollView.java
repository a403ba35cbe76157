/*
 * Forces an almost unlimited AT_MOST height during measurement so the grid reports its full
 * content height; the width spec passes through unchanged.
 */
package com.quavavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView / ListView 头部中的 GridView: 展开到全部高度
 */
public class GridView4ScrollView extends GridView {

	public GridView4ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
