/*
 * Drives the splash and guide screens under Robolectric and checks which screen each one starts
 * next. A fresh run goes through the five-page guide, while a value stored under "yindao" makes
 * the splash skip it. The tests cover the guide's last-page enter button, the skip button and the
 * self-finishing countdown, a back press mid-countdown, and recreation of the guide on its last
 * page.
 */
package com.quavavia.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.quavavia.AppTest;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.server.ShopServer;
import com.quavavia.urtils.SPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends AppTest {

	@Test
	public void firstLaunchShowsGuideWhoseLastPageEntersMain() throws Exception {
		SplashActivity s = start(SplashActivity.class);
		assertEquals(YinDaoYeActivity.class.getName(), next(s).getComponent().getClassName());
		YinDaoYeActivity g = start(YinDaoYeActivity.class);
		ViewPager pager = (ViewPager) g.findViewById(R.id.yidaoye_banner);
		assertEquals(5, pager.getAdapter().getCount());
		// Index 4 is the last of the five pages counted above.
		pager.setCurrentItem(4);
		settle();
		android.view.View enter = null;
		// The pager also holds neighbouring pages as children, so every child's tv_lijitiyan is
		// checked and the visible one is taken instead of relying on a child index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.view.View b = pager.getChildAt(i).findViewById(R.id.tv_lijitiyan);
			if (b.getVisibility() == android.view.View.VISIBLE) {
				enter = b;
			}
		}
		enter.performClick();
		assertEquals(MainActivity.class.getName(), next(g).getComponent().getClassName());
		start(MainActivity.class);
		// Once the main screen has been launched, the guide must be finishing.
		assertTrue(g.isFinishing());
	}

	@Test
	public void laterLaunchSkipsOrCountsDownAndReportsLogin() throws Exception {
		// Storing this value under "yindao" makes the splash skip the guide in this test.
		SPrefUtils.setString("yindao", "过了");
		ShopServer.User u = login();
		SplashActivity s = start(SplashActivity.class);
		// Waits until the server has recorded a login time for the saved session before the skip
		// button is used.
		waitFor(() -> !u.loginTime.isEmpty());
		s.findViewById(R.id.tv_jiazaiye_tiaoguo).performClick();
		assertEquals(MainActivity.class.getName(), next(s).getComponent().getClassName());
		assertTrue(s.isFinishing());

		// A second splash with no click must finish on its own when its countdown ends and still
		// open the main screen.
		final SplashActivity later = start(SplashActivity.class);
		waitFor(() -> later.isFinishing());
		assertEquals(MainActivity.class.getName(), next(later).getComponent().getClassName());
	}

	@Test
	public void backDuringTheCountdownOpensNothingLater() throws Exception {
		SPrefUtils.setString("yindao", "过了");
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity s = c.get();
		s.onBackPressed();
		assertTrue(s.isFinishing());
		// The activity is destroyed first, so any intent that appears afterwards came from a
		// countdown that kept running after back was pressed.
		c.pause().stop().destroy();
		// 700 rounds of a 10 ms sleep give at least 7 seconds of real time, and the main looper is
		// drained each round so posted timer callbacks get to run.
		for (int i = 0; i < 700; i++) {// 倒计时 5 秒之后
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull(next(s));
	}

	@Test
	public void guideRecreatedKeepsItsPagesAndTheLastOnesButton() throws Exception {
		ActivityController<YinDaoYeActivity> c = Robolectric.buildActivity(YinDaoYeActivity.class).setup();
		((ViewPager) c.get().findViewById(R.id.yidaoye_banner)).setCurrentItem(4);
		settle();
		// The pager must come back on page 4 after recreation, and the last page's button must
		// still be visible.
		c.recreate();
		settle();
		ViewPager pager = (ViewPager) c.get().findViewById(R.id.yidaoye_banner);
		assertEquals(4, pager.getCurrentItem());
		boolean enter = false;
		for (int i = 0; i < pager.getChildCount(); i++) {
			enter |= pager.getChildAt(i).findViewById(R.id.tv_lijitiyan).getVisibility() == android.view.View.VISIBLE;
		}
		assertTrue(enter);
	}
}
