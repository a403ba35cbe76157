/*
 * Walks the app's first launch as a user would: the splash screen, then the guide pages, then the
 * main screen, printing each screen's visible texts and finally the home feed rows fetched from
 * the local server. Each step builds the next activity from the intent the previous one started,
 * so the run follows the app's own navigation instead of opening screens directly.
 */
package com.quavavia;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.quavavia.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: runs the app as its users would, against the shop server's replacement on this machine,
 * and prints each screen it reaches with its visible texts. Run with {@code mvn test -Dtest=StartApp}.
 */
public class StartApp extends AppTest {

	private static Activity show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + ": " + texts(a));
		return a;
	}

	@Test
	public void run() throws Exception {
		System.out.println("== shop server: " + server.origin());
		Activity splash = show(start(SplashActivity.class));
		Intent guide = next(splash);
		Activity yindao = show(Robolectric.buildActivity(com.quavavia.splash.YinDaoYeActivity.class, guide).setup().get());
		ViewPager pager = (ViewPager) yindao.findViewById(R.id.yidaoye_banner);
		// Scrolling through every guide page makes the pager create the later pages, so the enter
		// button on the last page is among its children.
		for (int page = 1; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			settle();
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			View enter = pager.getChildAt(i).findViewById(R.id.tv_lijitiyan);
			// Only the visible enter button is clicked; its click starts the intent that
			// next(yindao) then reads to build MainActivity.
			if (enter.getVisibility() == View.VISIBLE) {
				System.out.println("-> " + ((android.widget.TextView) enter).getText());
				enter.performClick();
			}
		}
		final Activity main = show(Robolectric.buildActivity(MainActivity.class, next(yindao)).setup().get());
		final ListView feed = (ListView) main.findViewById(R.id.lv_sy);
		waitFor(() -> feed.getAdapter().getCount() > 0);
		settle();
		System.out.println("== home tab, the server's goods:");
		System.out.print(rows(feed));
		show(main);
		assertTrue(main instanceof MainActivity);
	}
}
