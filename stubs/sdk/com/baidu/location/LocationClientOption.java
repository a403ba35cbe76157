// Stand-in for the Baidu location SDK (com.baidu.location): options of a LocationClient. Only the setters the app calls.
package com.baidu.location;

public class LocationClientOption {
	boolean isNeedAddress;
	String coorType;
	int scanSpan;
	boolean openGps;

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	/**
	 * Stored only, with no conversion here; Baidu returns coordinates in this type.
	 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
