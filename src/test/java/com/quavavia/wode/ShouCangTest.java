/*
 * Robolectric tests cover the favourites screen's goods and article tabs. Favourites go straight
 * into the server's collects list, and the screen is then started. The tests read the rows of the
 * wrapped adapter, click rows or remove buttons, and check both the shown count and how many
 * favourites the user still has on the server. The article tests also cover a favourite whose
 * article the server no longer has, and paging after a failed load or a removal.
 */
package com.quavavia.wode;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.AppTest;
import com.quavavia.R;
import com.quavavia.huati.MeiWenXiangQing;
import com.quavavia.server.ShopServer;
import com.quavavia.shouye.ShangPinXiangQing;

import org.junit.Test;

public class ShouCangTest extends AppTest {

	/** 收藏过（商品详情、美文详情的收藏按钮存进服务器的那样） */
	private static void collect(ShopServer.User u, String type, String id) {
		JsonObject c = new JsonObject();
		c.addProperty("userId", u.id);
		c.addProperty("type", type);
		c.addProperty("collectId", id);
		c.addProperty("time", ShopServer.now());
		// Inserting at index 0 keeps the newest favourite first; in these tests type 2 is goods
		// and type 5 is articles.
		server.collects.add(0, c);
	}

	private static int mine(ShopServer.User u) {
		int n = 0;
		// Counts the user's favourites of every type.
		for (JsonObject c : server.collects) {
			n += ShopServer.s(c, "userId").equals(u.id) ? 1 : 0;
		}
		return n;
	}

	private static String rows(PullToRefreshListView v) {
		// A throwaway ListView holds only the wrapped adapter, so the shared rows helper reads
		// data rows without the header.
		ListView l = new ListView(v.getContext());
		l.setAdapter(((HeaderViewListAdapter) v.getRefreshableView().getAdapter()).getWrappedAdapter());
		return rows(l);
	}

	private static int count(PullToRefreshListView v) {
		return ((HeaderViewListAdapter) v.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void myGoodsAndArticlesOpenAndAGoodsIsRemoved() throws Exception {
		ShopServer.User u = login();
		collect(u, "5", "2");
		collect(u, "2", "101");
		collect(u, "2", "202");
		ShouCang a = start(ShouCang.class);
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.lv_wodeshoucang);
		waitFor(() -> count(list) == 2);
		// Goods 202 was collected last and so comes first as 定胜糕, with 101 as 灯影牛肉; the type-5
		// article is not in this tab.
		assertEquals("定胜糕|22.00/份|￥35.00(市场价)|取消收藏|\n灯影牛肉|39.90/份|￥49.00(市场价)|取消收藏|\n", rows(list));
		// Position 2 is the second data row, 灯影牛肉, so goods 101 opens.
		list.getRefreshableView().performItemClick(null, 2, 2);
		Intent i = next(a);
		assertEquals(ShangPinXiangQing.class.getName(), i.getComponent().getClassName());
		assertEquals("101", i.getStringExtra("shangpinId"));
		((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getView(0, null, list)
				.findViewById(R.id.rl_quxiaoshoucang).performClick();
		waitFor(() -> count(list) == 1);
		// Removing 定胜糕 leaves goods 101 and the article.
		assertEquals(2, mine(u));

		a.findViewById(R.id.rl_wdsc_meiwen).performClick();
		waitFor(() -> rows(list).contains("龙井茶的冲泡方法"));
		assertEquals("龙井茶的冲泡方法|水温八十度最相宜|取消收藏|\n", rows(list));
		list.getRefreshableView().performItemClick(null, 1, 1);
		i = next(a);
		assertEquals(MeiWenXiangQing.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("id"));
	}

	@Test
	public void anArticleNoLongerThereIsSaidGoneAndDropped() throws Exception {
		ShopServer.User u = login();
		// The server has no article 99, so clicking it toasts, opens nothing and drops the
		// favourite.
		collect(u, "5", "99");
		ShouCang a = start(ShouCang.class);
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.lv_wodeshoucang);
		a.findViewById(R.id.rl_wdsc_meiwen).performClick();
		waitFor(() -> count(list) == 1);
		list.getRefreshableView().performItemClick(null, 1, 1);
		assertEquals("已经不存在", toast());
		assertNull(next(a));
		waitFor(() -> count(list) == 0);
		assertEquals(0, mine(u));
	}

	@Test
	public void anArticleIsRemovedByItsButtonAndLoadsAfterAFailureOrARemovalKeepTheirPages() throws Exception {
		ShopServer.User u = login();
		for (int i = 0; i < 12; i++) {
			collect(u, "5", String.valueOf(900 + i));
		}
		// Article 2 is collected last, so it heads the first page of 10 out of 13.
		collect(u, "5", "2");
		ShouCang a = start(ShouCang.class);
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.lv_wodeshoucang);
		a.findViewById(R.id.rl_wdsc_meiwen).performClick();
		waitFor(() -> count(list) == 10 && rows(list).startsWith("龙井茶的冲泡方法|"));
		((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getView(0, null, list)
				.findViewById(R.id.rl_quxiaoshoucang).performClick();
		// Removing it leaves 12 favourites on the server.
		waitFor(() -> mine(u) == 12);
		waitFor(() -> !rows(list).contains("龙井茶的冲泡方法"));

		offline();
		// A failed pull-up must not move the page. The later pull-up reaching exactly 12 rows
		// shows that nothing shifted by the removal was skipped or repeated.
		pull(list, true);
		settle();
		assertFalse(list.isRefreshing());
		pointAtServer();
		pull(list, true);
		waitFor(() -> count(list) == 12);

		// Position 12 is the last data row, an article the server lacks, so its favourite is
		// dropped and the list then shows one page of 10 of the 11 remaining.
		list.getRefreshableView().performItemClick(null, 12, 12);
		assertEquals("已经不存在", toast());
		waitFor(() -> mine(u) == 11);
		settle();
		assertEquals(10, count(list));

		u.token = null;// 登录已过期
		// Without a token the pull-down refresh fails and the list is emptied.
		pull(list, false);
		settle();
		assertEquals(0, count(list));
	}
}
