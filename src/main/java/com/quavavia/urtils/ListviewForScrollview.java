/*
 * Replaces the parent's height spec with a huge AT_MOST limit, so the list measures tall enough
 * for all rows and leaves scrolling to an enclosing container.
 */
package com.quavavia.urtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的 ListView: 展开到全部高度
 */
public class ListviewForScrollview extends ListView {

	public ListviewForScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
