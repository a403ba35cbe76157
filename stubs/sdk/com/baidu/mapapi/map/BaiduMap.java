// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): keeps what is set on it (overlays, map status,
// location data) and draws nothing. The getters are for tests.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private final UiSettings uiSettings = new UiSettings();
	private MapStatus mapStatus = new MapStatus(null, 0f);
	private MyLocationData myLocationData;
	private boolean myLocationEnabled;

	BaiduMap() {
	}

	/**
	 * Always a plain Overlay here; Baidu returns a Marker for MarkerOptions.
	 */
	public Overlay addOverlay(OverlayOptions options) {
		overlays.add(options);
		return new Overlay();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}
}
