// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdate): a change of map status (a new status or a new centre).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final MapStatus status;
	private final LatLng center;

	MapStatusUpdate(MapStatus status, LatLng center) {
		this.status = status;
		this.center = center;
	}

	MapStatus applyTo(MapStatus current) {
		if (status != null)
			return status;
		return new MapStatus(center, current.zoom);
	}
}
