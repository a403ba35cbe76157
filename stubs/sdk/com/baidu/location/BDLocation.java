// Stand-in for the Baidu location SDK (com.baidu.location): a located position. Only the members the app calls.
package com.baidu.location;

public class BDLocation {
	private final String city;
	private final double latitude;
	private final double longitude;

	BDLocation(String city, double latitude, double longitude) {
		this.city = city;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** 城市; null 除非 LocationClientOption.setIsNeedAddress(true) */
	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 定位精度(米): 设定的位置是精确的 */
	public float getRadius() {
		return 0f;
	}
}
