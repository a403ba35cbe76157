/*
 * Discovery map page built on the Baidu map and location SDKs. When the view is created, initView
 * locks rotation, hides the compass and zoom widgets, and zooms out to 4.4. It then starts a
 * location client that reports every 1000 ms, draws five fixed city markers with product counts,
 * and fills a grid with region names. Each location fix moves the my-location dot, and only the
 * first one also recenters the map. Pause, resume and destroy are forwarded to the map view, and
 * destroy also stops the location client.
 */
package com.quavavia.tansou;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.quavavia.R;
import com.quavavia.adapt.PlaceAdapt;
import com.quavavia.base.BaseFragment;
import com.quavavia.fragment.TanSouActvity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现地图页
 */
public class DiTuFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Registered with the LocationClient in initView; its callbacks read mMapView and mBaiduMap
	 * from this fragment.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	TextureMapView mMapView;
	BaiduMap mBaiduMap;
	LocationClient mLocClient;
	// 是否首次定位
	boolean  isFirstLoc = true;
	private View mLayout;
	/**
	 * Set only when the host is a TanSouActvity; otherwise it stays null, and addMark, the
	 * LocationClient, PlaceAdapt and the back button all use it.
	 */
	TanSouActvity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof TanSouActvity) {
			mActivity = (TanSouActvity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_ditu, container, false);
		// Calling initView here means the map, location updates and markers all start as soon as
		// the view is created.
		initView();
		return mLayout;
	}
	/**
	 * Inflates the marker layout, fills in the place name and the count with the suffix 个产品,
	 * renders the view as a bitmap icon and adds a marker at the given point. For example,
	 * addMark(26.23, 117.61, "三明", "90") draws 三明 and 90个产品 at that coordinate.
	 */
	private void addMark(double latitude,double longitude ,String place,String count){
		// 添加一个点
		LatLng point = new LatLng(latitude, longitude);
		// 添加一个marker
		View view = LayoutInflater.from(mActivity).inflate(R.layout.view_faxian_place_count, null);
		TextView tvCount = (TextView) view.findViewById(R.id.tv_count);
		tvCount.setText(count + "个产品");
		TextView tvPlace = (TextView) view.findViewById(R.id.tv_place);
		tvPlace.setText(place);
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmapDescriptor);
		mBaiduMap.addOverlay(option);
		// 在地图上添加Marker, 并显示
	}
	
	private void initView() {
		mLayout.findViewById(R.id.rl_fanhui).setOnClickListener(this);
		mMapView = (TextureMapView) mLayout.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 关闭旋转手势和指南针，并隐藏缩放控件和图标
		UiSettings uiSetting = mBaiduMap.getUiSettings();
		uiSetting.setRotateGesturesEnabled(false);
		uiSetting.setCompassEnabled(false);
		for (int i = 0; i < mMapView.getChildCount(); i++) {
			 View child = mMapView.getChildAt(i);  
			  if(child instanceof ZoomControls || child instanceof ImageView){  
			     child.setVisibility(View.INVISIBLE);  
			  }  
		}
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// The status sets only the zoom level, so the center stays where it is until the first
		// location fix recenters it.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(4.4f).build()));
		mLocClient = new LocationClient(mActivity);
		// The listener is registered before start() so the first fix is delivered to it.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// 返回的定位结果是百度经纬度
		option.setCoorType("bd09ll");
		// 设置发起定位请求的间隔时间为1000ms
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Coordinates, names and counts are fixed literals; no data source feeds these markers.
		addMark(26.23, 117.61, "三明", "90");
		addMark(24.93, 118.58, "泉州", "100");
		addMark(25.44, 119.0, "莆田", "98");
		addMark(26.08, 119.3, "福州", "98");
		addMark(24.46, 118.1, "厦门", "95");
		GridView gvPlace = (GridView) mLayout.findViewById(R.id.gv_place);
		List<String> marray = new ArrayList<String>();
		marray.add("华南地区");
		marray.add("华北地区");
		marray.add("中部地区");
		marray.add("西南地区");
		marray.add("东北地区");
		marray.add("华东地区");
		gvPlace.setAdapter(new PlaceAdapt(mActivity, marray));
		
		

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ViewGroup vg = (ViewGroup) mLayout.getParent();
		if (vg != null) {
			vg.removeView(mLayout);
		}
		// After the map view is destroyed the field is set to null, and onReceiveLocation checks
		// that null to drop fixes that arrive late.
		if (mMapView != null)
			mMapView.onDestroy();
		if (mLocClient != null) {
			mLocClient.stop();
		// 关闭定位图层
			mBaiduMap.setMyLocationEnabled(false);
		}
		mMapView = null;
	}

	@Override
	public void onPause() {
		// The map view has to get the fragment's pause and resume calls so its rendering stops and
		// restarts with the fragment.
		if (mMapView != null)
			mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mMapView != null)
			mMapView.onResume();
		super.onResume();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Accuracy and position come from the fix; the heading is always the constant 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Later fixes move only the location dot, so a user who has panned away is not pulled
			// back every second.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_fanhui:
			// Hands the back action to the host activity; this relies on mActivity having been set
			// in onAttach.
			mActivity.fanhui();
			break;
		}
	}

}
