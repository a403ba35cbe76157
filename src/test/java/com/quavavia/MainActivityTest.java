/*
 * Drives MainActivity through its bottom tab buttons and its "xianshi" extra, and checks which
 * fragment occupies R.id.container after each step. It also checks that the home tab fills its
 * feed, category grid and banners from the test shop server. Each test starts a fresh activity,
 * clicks a view, then calls settle() before reading the container, because fragment switches and
 * server replies land later. The Me grid is checked to open the orders tab on the page matching
 * the clicked cell, and the orders tab button to return that pager to page 0.
 */
package com.quavavia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quavavia.fragment.DingDanFragment;
import com.quavavia.fragment.HuaTiFragment;
import com.quavavia.fragment.SouYeFragment;
import com.quavavia.fragment.TanSouActvity;
import com.quavavia.fragment.WoDeFragment;
import com.quavavia.server.ShopServer;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	/**
	 * The shown tab is whatever fragment sits in R.id.container, so checking its class is how
	 * every test here tells which tab is open.
	 */
	private static Fragment tab(MainActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void tabButtonsSwitchScreens() throws Exception {
		final MainActivity a = start(MainActivity.class);
		assertTrue(tab(a) instanceof SouYeFragment);
		a.findViewById(R.id.rl_huati).performClick();
		// settle() lets the queued fragment transaction run; without it the container would still
		// hold the previous fragment.
		settle();
		assertTrue(tab(a) instanceof HuaTiFragment);
		assertNotNull(tab(a).getView().findViewById(R.id.lv_pull));
		a.findViewById(R.id.rl_guowuche).performClick();
		settle();
		assertTrue(tab(a) instanceof DingDanFragment);
		assertNotNull(tab(a).getView().findViewById(R.id.gwc_viewpager));
		a.findViewById(R.id.rl_wode).performClick();
		settle();
		assertTrue(tab(a) instanceof WoDeFragment);
		a.findViewById(R.id.rl_souye).performClick();
		settle();
		assertTrue(tab(a) instanceof SouYeFragment);
		// The search button starts TanSouActvity instead of swapping a fragment, so the check
		// reads the next started intent rather than the container.
		a.findViewById(R.id.rl_tansou).performClick();
		assertEquals(TanSouActvity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void xianshiOpensOrdersOrMeTab() throws Exception {
		// The extra is a string: "4" must open the orders tab and "5" the Me tab, each on a
		// freshly started activity.
		MainActivity a = start(MainActivity.class, new Intent().putExtra("xianshi", "4"));
		assertTrue(tab(a) instanceof DingDanFragment);
		a = start(MainActivity.class, new Intent().putExtra("xianshi", "5"));
		assertTrue(tab(a) instanceof WoDeFragment);
	}

	@Test
	public void meGridOpensOrdersOnItsPage() throws Exception {
		login();
		String[] cells = { "我的团购", "我的预约", "我的零售" };
		MainActivity a = null;
		// Cell k (0 to 2) of the Me grid must open the orders pager on page k+1, e.g. cell 0 opens
		// page 1, which leaves page 0 for the unfiltered list.
		for (int cell = 0; cell < 3; cell++) {
			// A new activity per cell, so each click starts from the Me tab rather than from the
			// orders tab the previous click left open.
			a = start(MainActivity.class, new Intent().putExtra("xianshi", "5"));
			settle();
			GridView grid = (GridView) tab(a).getView().findViewById(R.id.wo_gridView);
			// The cell's label is confirmed before the click, so the index-to-page mapping is
			// tested against the intended cell.
			assertTrue(texts(grid.getAdapter().getView(cell, null, grid)).contains(cells[cell]));
			grid.performItemClick(null, cell, cell);
			settle();
			assertTrue(tab(a) instanceof DingDanFragment);
			ViewPager pager = (ViewPager) tab(a).getView().findViewById(R.id.gwc_viewpager);
			assertEquals(cell + 1, pager.getCurrentItem());
		}
		a.findViewById(R.id.rl_guowuche).performClick();// 订单标签打开全部
		settle();
		assertEquals(0, ((ViewPager) tab(a).getView().findViewById(R.id.gwc_viewpager)).getCurrentItem());
	}

	@Test
	public void switchingTabsWhileRepliesAreOnTheWayDropsThem() throws Exception {
		login();
		MainActivity a = start(MainActivity.class, new Intent().putExtra("xianshi", "2"));
		settle();
		// Starting from the orders tab, each button is clicked and its transaction is executed at
		// once, so every tab is replaced before its reply can arrive.
		for (int button : new int[] { R.id.rl_souye, R.id.rl_huati, R.id.rl_wode, R.id.rl_guowuche }) {
			a.findViewById(button).performClick();// 各标签一打开就换走，回复还在路上
			a.getSupportFragmentManager().executePendingTransactions();
		}
		// The replies run only after all switches; the test passes if none of them disturbs the
		// activity and the last tab clicked, orders, is still shown.
		settle();
		assertTrue(tab(a) instanceof DingDanFragment);
	}

	@Test
	public void homeShowsServerFeedAndPagesOnPullUp() throws Exception {
		final MainActivity a = start(MainActivity.class);
		final ListView feed = (ListView) a.findViewById(R.id.lv_sy);
		// The feed and the category grid fill from separate replies, so the wait covers both.
		waitFor(() -> feed.getAdapter().getCount() > 0 && ((GridView) a.findViewById(R.id.sy_shangpinleibie)).getAdapter().getCount() > 0);
		String shown = rows(feed);
		int named = 0;
		for (com.google.gson.JsonObject g : server.list("goods")) {
			named += shown.contains(g.get("introduceText").getAsString()) ? 1 : 0;
		}
		// Only the first page is loaded at start, so exactly PAGE_SIZE goods' intro texts must
		// appear.
		assertEquals(ShopServer.PAGE_SIZE, named);
		assertTrue(rows((GridView) a.findViewById(R.id.sy_shangpinleibie)).contains(server.list("categories").get(0).get("name").getAsString()));
		ViewPager banners = (ViewPager) a.findViewById(R.id.sy_banner);
		waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
		// By the time the banners have data, the upview1 container must also have been given
		// children.
		assertTrue(((android.view.ViewGroup) a.findViewById(R.id.upview1)).getChildCount() > 0);
		final int firstPage = feed.getAdapter().getCount();
		// pull(..., true) is the pull-up that requests the next page; the wait compares against
		// the row count of the first page.
		pull((PullToRefreshScrollView) a.findViewById(R.id.sv_souyue), true);
		waitFor(() -> feed.getAdapter().getCount() > firstPage);
		shown = rows(feed);
		// After the second page, every goods item the server holds must be listed, so the server's
		// catalogue fits in two pages.
		for (com.google.gson.JsonObject g : server.list("goods")) {
			assertTrue(shown.contains(g.get("introduceText").getAsString()));
		}
	}
}
