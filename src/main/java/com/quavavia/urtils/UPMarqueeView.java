/*
 * Flips through the given views every 3000 ms with the marquee in and out animations.
 */
package com.quavavia.urtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.quavavia.R;

import java.util.List;

/**
 * 上下滚动的跑马灯
 */
public class UPMarqueeView extends ViewFlipper {

	public UPMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(3000);
		setInAnimation(context, R.anim.anim_marquee_in);
		setOutAnimation(context, R.anim.anim_marquee_out);
	}

	/**
	 * 设置滚动的内容
	 */
	public void setViews(List<View> views) {
		removeAllViews();
		for (View view : views) {
			// A view that already has a parent is detached first, because addView throws for it.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			addView(view);
		}
		startFlipping();
	}
}
