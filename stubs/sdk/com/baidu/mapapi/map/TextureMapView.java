// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.TextureMapView): the map renderer is not here, so this is a
// plain, empty FrameLayout holding a BaiduMap that keeps what is set on it and draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public TextureMapView(Context context) {
		super(context);
	}

	public TextureMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
