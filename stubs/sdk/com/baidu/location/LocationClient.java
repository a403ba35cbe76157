// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): there is no location device here.
// start() reports the location a setting gives -- LocationClient.setTestLocation(city, lat, lng), else the system
// properties baidu.location.city / baidu.location.lat / baidu.location.lng -- once to the registered listeners,
// posted on the main looper. With no setting it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static BDLocation testLocation;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private Runnable report;

	public LocationClient(Context context) {
	}

	/** 测试用: 设定定位结果; city 为 null 时清除 */
	public static void setTestLocation(String city, double lat, double lng) {
		testLocation = city == null ? null : new BDLocation(city, lat, lng);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * scanSpan is not used here, so each start() reports once; Baidu repeats every scanSpan ms
	 * when it is 1000 or more.
	 */
	public void start() {
		BDLocation set = testLocation != null ? testLocation : fromProperties();
		if (set == null)
			return;
		final BDLocation location = new BDLocation(option.isNeedAddress ? set.getCity() : null,
				set.getLatitude(), set.getLongitude());
		handler.removeCallbacks(report);
		report = new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(location);
			}
		};
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
		report = null;
	}

	private static BDLocation fromProperties() {
		String city = System.getProperty("baidu.location.city");
		String lat = System.getProperty("baidu.location.lat");
		String lng = System.getProperty("baidu.location.lng");
		if (city == null && lat == null && lng == null)
			return null;
		return new BDLocation(city, lat == null ? 0 : Double.parseDouble(lat), lng == null ? 0 : Double.parseDouble(lng));
	}
}
