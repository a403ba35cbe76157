/*
 * Callbacks for a drag by offsets, a fling with start and velocity, and scaling about a point.
 */
package com.quavavia.xiangce;

public interface OnGestureListener {
	public void onDrag(float dx, float dy);
	public void onFling(float startX, float startY, float velocityX, float velocityY);
	public void onScale(float scaleFactor, float px, float py);
}
