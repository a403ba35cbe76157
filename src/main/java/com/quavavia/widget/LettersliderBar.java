/*
 * Draws a vertical index of # and 22 letters spread evenly down the view, and reports which letter
 * the finger is over. onTouchEvent maps the touch Y to an index and sets isTouch, then
 * invalidates. onDraw then paints the grey background and highlights that letter. The listener
 * gets the letter on down and move, and a release callback on up.
 */
package com.quavavia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavavia.R;

/**
 * 
 * 自定义字母列表条
 */
public class LettersliderBar extends View {
	
	/**
	 * 字母字体大小：默认20
	 */
	private float letterSize;
	/**
	 * 按住后背景颜色，默认灰色
	 */
	private int canvasBg;
	/**
	 * 未按住字母颜色，默认青色
	 */
	private int letterNormal;
	/**
	 * 按住颜色，默认红色
	 */
	private int letterPress;
	
	/**
	 * 字母是否被按住
	 */
	private boolean isTouch;
	/**
	 * 当前按下位置
	 */
	private int index = -1;

	/**
	 * # + 字母
	 */
	private String[] LetterArray = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X",
			"Y", "Z" };

	private Paint paint;
	private OnLetterChangedListener listener;

	public LettersliderBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.LabelView);
		letterSize = typedArray.getDimension(R.styleable.LabelView_letterSize,
				20);
		canvasBg = typedArray.getColor(R.styleable.LabelView_canvas_bg,
				Color.LTGRAY);
		letterPress = typedArray.getColor(R.styleable.LabelView_letter_color_press,
				Color.RED);
		letterNormal = typedArray.getColor(R.styleable.LabelView_letter_color_normal,
				Color.CYAN);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.CYAN);
		paint.setTextSize(letterSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isTouch) {
			canvas.drawColor(canvasBg);
		}

		// 控件高度跟宽度
		int vHeight = getHeight();
		int vWidth = getWidth();

		// 字母之间的间隔高度
		int letterHeight = getHeight() / LetterArray.length;

		// 绘制所有字母
		for (int i = 0; i < LetterArray.length; i++) {
			if (index == i && isTouch) {
				paint.setColor(letterPress);
			} else {
				paint.setColor(letterNormal);
			}

			String str = LetterArray[i];
			// 字母宽度
			float letterWidth = paint.measureText(str);

			// Centres each letter by subtracting half its measured width from the view's
			// horizontal midpoint.
			int X = (int) (vWidth / 2 - letterWidth / 2);
			// Y is the text baseline. In a 460 px view, letterHeight is 460 / 23 = 20, so # sits
			// at 20 and Z at 460.
			int Y = (i + 1) * letterHeight;

			canvas.drawText(str, X, Y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int vHeight = getHeight();

		// 当前按下Y坐标
		float downYGrid = event.getY();

		// Scales Y by the 23 entries. For example, y = 95 in a 460 px view gives 23 * 95 / 460 =
		// 4.75, which truncates to 4, the letter D.
		index = (int) (LetterArray.length * downYGrid / vHeight);
		// 手指移出控件范围时限制在首尾字母
		if (index < 0) {
			index = 0;
		} else if (index >= LetterArray.length) {
			index = LetterArray.length - 1;
		}
		String letter = LetterArray[index];


		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			isTouch = true;
			// A listener must be set before the first touch, because it is called here without a
			// null check.
			listener.onChangedLetter(letter);
			break;
		case MotionEvent.ACTION_UP:
			isTouch = false;
			listener.onActionUp();
			break;
		default:
			break;
		}
		invalidate();
		// Returning true consumes the down event, so this view keeps receiving the move and up
		// events of the same gesture.
		return true;
	}

	public void setOnLetterChangedListener(OnLetterChangedListener listener) {
		this.listener = listener;
	}

	public interface OnLetterChangedListener {
		public abstract void onChangedLetter(String letter);

		public abstract void onActionUp();
	}

}
