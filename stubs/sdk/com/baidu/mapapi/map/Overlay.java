// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Overlay): what BaiduMap.addOverlay returns.
package com.baidu.mapapi.map;

public class Overlay {
	Overlay() {
	}
}
