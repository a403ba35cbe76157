// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.UiSettings): gesture/compass switches, kept only.
package com.baidu.mapapi.map;

public class UiSettings {
	private boolean rotateGesturesEnabled = true;
	private boolean compassEnabled = true;

	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
