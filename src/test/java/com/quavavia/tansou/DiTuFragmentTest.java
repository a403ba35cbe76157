/*
 * Checks the explore activity's Baidu map, using a fake position passed to LocationClient's test
 * hook. With a position set, the map's location data and camera target both equal that point, at
 * zoom 4.4, with five city markers and a grid of six region names. Without a position, location
 * data and target stay null, while the zoom and the five markers remain. The @After hook clears
 * the fake position so that one test cannot affect the next.
 */
package com.quavavia.tansou;

import static org.junit.Assert.*;

import android.widget.GridView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.quavavia.AppTest;
import com.quavavia.R;
import com.quavavia.fragment.TanSouActvity;

import org.junit.After;
import org.junit.Test;

public class DiTuFragmentTest extends AppTest {

	@After
	public void noLocation() {
		// Null with zero coordinates clears the fake position; without this, a position set by one
		// test would carry over into the next.
		LocationClient.setTestLocation(null, 0, 0);
	}

	private static BaiduMap map(TanSouActvity a) {
		// The map state is read from the TextureMapView with id bmapView, so the tests check
		// BaiduMap values, not drawn pixels.
		return ((TextureMapView) a.findViewById(R.id.bmapView)).getMap();
	}

	@Test
	public void mapCentresOnMeWithFiveCityMarkersAndRegions() throws Exception {
		LocationClient.setTestLocation("泉州", 24.9, 118.6);
		TanSouActvity a = start(TanSouActvity.class);
		settle();
		BaiduMap map = map(a);
		// A delta of 0 requires exact doubles, so the fake position must reach both the location
		// layer and the camera target unchanged.
		assertEquals(24.9, map.getLocationData().latitude, 0);
		assertEquals(118.6, map.getLocationData().longitude, 0);
		assertEquals(24.9, map.getMapStatus().target.latitude, 0);
		assertEquals(118.6, map.getMapStatus().target.longitude, 0);
		assertEquals(4.4f, map.getMapStatus().zoom, 0);

		StringBuilder marks = new StringBuilder();
		// Every overlay is cast to MarkerOptions, so a non-marker overlay makes the test throw.
		// Each line holds the marker's position followed by the texts of its icon view.
		for (OverlayOptions o : map.getOverlays()) {
			MarkerOptions m = (MarkerOptions) o;
			marks.append(m.getPosition().latitude).append(',').append(m.getPosition().longitude).append(' ')
					.append(texts(m.getIcon().getView())).append('\n');
		}
		// The marker positions are fixed city points; the 泉州 marker at 24.93,118.58 differs from
		// the fix at 24.9,118.6.
		assertEquals("26.23,117.61 90个产品|三明|\n24.93,118.58 100个产品|泉州|\n25.44,119.0 98个产品|莆田|\n"
				+ "26.08,119.3 98个产品|福州|\n24.46,118.1 95个产品|厦门|\n", marks.toString());
		assertEquals("华南地区|\n华北地区|\n中部地区|\n西南地区|\n东北地区|\n华东地区|\n", rows((GridView) a.findViewById(R.id.gv_place)));
	}

	@Test
	public void withoutLocationMapKeepsItsStartView() throws Exception {
		TanSouActvity a = start(TanSouActvity.class);
		settle();
		BaiduMap map = map(a);
		assertNull(map.getLocationData());
		assertNull(map.getMapStatus().target);
		assertEquals(4.4f, map.getMapStatus().zoom, 0);
		// The five markers still appear when there is no position.
		assertEquals(5, map.getOverlays().size());
	}
}
