/*
 * Runs once at process start. It stores itself as the static instance, sets up preferences, image
 * loading, push, sharing and the map SDK, then asks the location client for a single location. The
 * location callback writes the static city, lat and lng, stops the client and notifies the one
 * registered AppLocationListener, if any. Until that result arrives, the static getters return an
 * empty city and 0.0 coordinates. The picActivities list lets album screens be finished together.
 */
package com.quavavia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavavia.urtils.SPrefUtils;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

public class StoneApplication extends Application {

	private static StoneApplication instance;
	/**
	 * Keeps its previous value when a location result carries no city.
	 */
	private static String city = "";// 定位所在城市
	private static double lat;// 纬度
	private static double lng;// 经度
	private LocationClient mLocationClient;
	/**
	 * Only one listener is held. A new call to setlocationListenter replaces the old one, and
	 * passing null turns notification off.
	 */
	private AppLocationListener locationListener;
	private List<Activity> picActivities = new ArrayList<Activity>();// 相册相关的界面

	/** 定位完成的回调 */
	public interface AppLocationListener {
		void locationdone();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SPrefUtils.initSp(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
		ShareSDK.initSDK(this);
		SDKInitializer.initialize(this);
		// 百度定位
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(0);// 只定位一次
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location.getCity() != null) {
					city = location.getCity();
				}
				lat = location.getLatitude();
				lng = location.getLongitude();
				// Stopping here ends updates once the first result is handled.
				mLocationClient.stop();
				if (locationListener != null) {
					locationListener.locationdone();
				}
			}
		});
		mLocationClient.start();
	}

	public static StoneApplication getInstance() {
		return instance;
	}

	/**
	 * Returns the same object as getInstance.
	 */
	public static StoneApplication getI() {
		return instance;
	}

	public static String getCity() {
		return city;
	}

	public static double getLat() {
		return lat;
	}

	public static double getLng() {
		return lng;
	}

	public static InputMethodManager getImm() {
		// Relies on onCreate having set instance.
		return (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void setlocationListenter(AppLocationListener listener) {
		locationListener = listener;
	}

	/** 记录打开的相册界面 */
	public void addPicActivity(Activity activity) {
		picActivities.add(activity);
	}

	/** 选完图片后关闭所有相册界面 */
	public void exitPicActivity() {
		// Finishing and then clearing keeps finished activities from staying referenced; the list
		// is empty afterwards.
		for (Activity activity : picActivities) {
			activity.finish();
		}
		picActivities.clear();
	}
}
