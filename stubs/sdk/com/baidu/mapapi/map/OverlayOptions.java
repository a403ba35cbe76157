// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions): base of what can be put on a BaiduMap.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
