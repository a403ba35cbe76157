/*
 * Checks the home tab of MainActivity: banner targets, the category grid and its all-categories
 * popup, search, and the city label with its picker and located-city prompt. It also checks paging
 * after an offline pull and a banner fragment rebuilt by the system. Navigation is judged by the
 * intents that clicks start, compared by a local opens on component class and string extras.
 */
package com.quavavia.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.quavavia.AppTest;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.app.StoneApplication;
import com.quavavia.huati.HuaTiXiangQing;
import com.quavavia.shouye.ChengShiXuanZe;
import com.quavavia.shouye.JianJie;
import com.quavavia.shouye.ShangPinLeiBie;
import com.quavavia.shouye.ShangPinXiangQing;
import com.quavavia.shouye.SouSuo;
import com.quavavia.shouye.XuYaoBangZhu;
import com.quavavia.urtils.MeetingBannerFragmentDianJi;
import com.quavavia.urtils.SPrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class SouYeFragmentTest extends AppTest {

	/** 百度定位（替身）报告在杭州 */
	public static class InHangzhou extends StoneApplication {
		@Override
		public void onCreate() {
			// The test location is set before the application's onCreate so startup sees a located
			// city, then reset to null and zero.
			LocationClient.setTestLocation("杭州", 30.27, 120.16);
			super.onCreate();
			LocationClient.setTestLocation(null, 0, 0);
		}
	}

	/**
	 * extras alternate name and value; an odd count makes extras[k + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void opens(Intent i, Class<?> cls, String... extras) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		for (int k = 0; k < extras.length; k += 2) {
			assertEquals(extras[k + 1], i.getStringExtra(extras[k]));
		}
	}

	@Test
	public void bannersOpenTheirTargets() throws Exception {
		MainActivity a = start(MainActivity.class);
		ViewPager pager = (ViewPager) a.findViewById(R.id.sy_banner);
		waitFor(() -> pager.getAdapter() != null);
		for (int p = 0; p < 3; p++) {
			// Each page is set without smooth scrolling and settled before its fragment is taken
			// from instantiateItem and its image is clicked.
			pager.setCurrentItem(p, false);
			settle();
			((Fragment) pager.getAdapter().instantiateItem(pager, p)).getView().findViewById(R.id.img_banner).performClick();
			Intent i = next(a);
			// Page 0 leads to a goods page, page 1 to a curated topic, and page 2 to the intro
			// page for a city.
			if (p == 0) {
				opens(i, ShangPinXiangQing.class, "shangpinId", "101", "goumaifangshi", "1");
			} else if (p == 1) {
				opens(i, HuaTiXiangQing.class, "huayiId", "1", "huayimingcheng", "川味零食节");
			} else {
				opens(i, JianJie.class, "chengshi", "杭州");
			}
		}
	}

	@Test
	public void categoryGridPopupAndSearchOpenTheirScreens() throws Exception {
		MainActivity a = start(MainActivity.class);
		GridView grid = (GridView) a.findViewById(R.id.sy_shangpinleibie);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.rl_area1).performClick();
		// In this data, leibieId is the position plus one and pinleiId is empty: position 1 gives
		// 2, and position 3 in the popup gives 4.
		opens(next(a), ShangPinLeiBie.class, "biaoti", "休闲零食", "leibieId", "2", "pinleiId", "");

		a.findViewById(R.id.sy_leibie).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView all = (GridView) pop.getContentView().findViewById(R.id.gridView);
		assertEquals("水果生鲜|\n休闲零食|\n茶叶酒水|\n粮油干货|\n", rows(all));
		all.getAdapter().getView(3, null, all).findViewById(R.id.rl_area1).performClick();
		opens(next(a), ShangPinLeiBie.class, "biaoti", "粮油干货", "leibieId", "4", "pinleiId", "");
		// Choosing a category must also dismiss the popup.
		assertFalse(pop.isShowing());

		a.findViewById(R.id.sy_sousuo).performClick();
		opens(next(a), SouSuo.class);
	}

	@Test
	public void cityLabelPicksTheCityShown() throws Exception {
		MainActivity a = start(MainActivity.class);
		TextView label = (TextView) a.findViewById(R.id.sy_dizhi);
		label.performClick();
		Intent pick = next(a);
		opens(pick, ChengShiXuanZe.class);
		// The picker's result comes back with code 0, RESULT_CANCELED, yet the label and the saved
		// xianshidingwei must both take the returned city.
		shadowOf(a).receiveResult(pick, 0, new Intent().putExtra("chengshi", "西安"));
		assertEquals("西安", label.getText().toString());
		assertEquals("西安", SPrefUtils.getString("xianshidingwei", ""));
	}

	@Test
	@Config(application = InHangzhou.class)
	public void locatedCityIsOfferedAndTakenOnConfirm() throws Exception {
		// Both saved cities are set to a value that differs from the located one, so switching to
		// the home tab must offer the located city in a dialog.
		SPrefUtils.setString("dingwei", "成都");
		SPrefUtils.setString("xianshidingwei", "成都");
		MainActivity a = start(MainActivity.class, new Intent().putExtra("xianshi", "5"));
		settle();
		a.findViewById(R.id.rl_souye).performClick();
		settle();
		TextView label = (TextView) a.findViewById(R.id.sy_dizhi);
		// Until the offer is confirmed, the label keeps the saved city.
		assertEquals("成都", label.getText().toString());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.findViewById(R.id.dialog_dingwei_queding).performClick();
		assertEquals("杭州", label.getText().toString());
		assertEquals("杭州", SPrefUtils.getString("dingwei", ""));
		assertFalse(offer.isShowing());
		a = start(MainActivity.class);// 下次打开首页显示杭州，不再提示
		assertEquals("杭州", ((TextView) a.findViewById(R.id.sy_dizhi)).getText().toString());
		// assertSame shows that no dialog was created after the confirmed one.
		assertSame(offer, ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedFeedPullEndsTheSpinnerAndTheNextPullLoadsTheMissedPage() throws Exception {
		MainActivity a = start(MainActivity.class);
		android.widget.ListView feed = (android.widget.ListView) a.findViewById(R.id.lv_sy);
		com.handmark.pulltorefresh.library.PullToRefreshScrollView sv = (com.handmark.pulltorefresh.library.PullToRefreshScrollView) a.findViewById(R.id.sv_souyue);
		waitFor(() -> feed.getAdapter().getCount() > 0);
		settle();
		// The row count after the first load settles; it is compared at the end to show that a
		// later page was appended.
		int firstPage = feed.getAdapter().getCount();
		// While offline, a pull with false must still stop refreshing.
		offline();
		pull(sv, false);
		waitFor(() -> !sv.isRefreshing());
		// The fail-and-retry with true must then end with more rows than firstPage, so the page
		// missed offline is loaded rather than skipped.
		failedPullThenAgain(sv, true);
		waitFor(() -> !sv.isRefreshing());
		settle();
		assertTrue(feed.getAdapter().getCount() > firstPage);
	}

	@Test
	public void bannerComesBackWithItsTargetWhenTheSystemRecreatesIt() throws Exception {
		org.robolectric.android.controller.ActivityController<XuYaoBangZhu> c = org.robolectric.Robolectric.buildActivity(XuYaoBangZhu.class).setup();
		MeetingBannerFragmentDianJi f = new MeetingBannerFragmentDianJi();
		// changePicture receives the banner's pic, type, content and mark; the expected click
		// target, before and after recreation, is goods 101 with goumaifangshi 1.
		f.changePicture(new org.json.JSONObject().put("pic", "banner/1.jpg").put("type", "3").put("content", "101").put("mark", "3"));
		c.get().getSupportFragmentManager().beginTransaction().add(f, "banner").commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		c.recreate();// 例如转屏：系统按类名重建这个 Fragment，不再调用 changePicture
		Fragment again = c.get().getSupportFragmentManager().findFragmentByTag("banner");
		// assertNotSame confirms the fragment was rebuilt as a new instance rather than kept.
		assertNotSame(f, again);
		again.getView().findViewById(R.id.img_banner).performClick();
		opens(next(c.get()), ShangPinXiangQing.class, "shangpinId", "101", "goumaifangshi", "1");
	}
}
