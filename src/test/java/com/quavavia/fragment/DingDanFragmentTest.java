/*
 * Logs in, adds an address and places three orders through the server API, one for each buyType 1,
 * 2 and 3, and marks only the buyType 2 order paid. It then opens MainActivity with xianshi set to
 * 4 and walks the four tabs of the order pager. On each tab it checks the pager index, waits for
 * the expected number of data rows and matches the joined row text against that page's pattern. On
 * page 1 it also follows the group link and checks the id the server stored for the paid order.
 */
package com.quavavia.fragment;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.AppTest;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.server.OrderApi;
import com.quavavia.server.ShopServer;
import com.quavavia.shouye.PinTuanXiangQing;

import org.junit.Test;


/** 订单页：全部 / 团购 / 预约 / 零售 四页 */
public class DingDanFragmentTest extends AppTest {

	@Test
	public void pagesListMyOrdersByKind() throws Exception {
		ShopServer.User u = login();
		call("/webservice//xnyx/address/add", "token", u.token, "name", "张三", "phone", "13900001111", "attr", "1", "province", "四川省",
				"city", "成都市", "area", "锦江区", "address", "春熙路1号");
		// The id of the first entry in the returned address list becomes the addressId of every
		// order below.
		String addr = call("/webservice//xnyx/address/loadAddress", "token", u.token).getAsJsonArray("addressList").get(0).getAsJsonObject().get("id").getAsString();
		// Each pair is a sellerWareId and a buyType; each buyType shows on one single-kind page,
		// and all three show together on page 0.
		String[][] buys = { { "101", "1" }, { "102", "2" }, { "103", "3" } };
		String group = null;
		for (String[] b : buys) {
			String no = call("/webservice//xnyx/order/buyNew", "token", u.token, "sellerWareId", b[0], "num", "1", "buyType", b[1], "addressId", addr,
					"taste", "").get("orderNo").getAsString();
			// Only the buyType 2 order is marked paid, and its number is kept so the group check
			// can find it among the server's orders.
			if (b[1].equals("2")) {
				OrderApi.markPaid(server, no);
				group = no;
			}
		}
		MainActivity a = start(MainActivity.class, new Intent().putExtra("xianshi", "4"));
		ViewPager pager = (ViewPager) a.findViewById(R.id.gwc_viewpager);
		assertTrue(texts(a).contains("全部|团购|预约|零售|"));
		// pages[p] is a regex fragment for page p: on page 0 the .* gaps let other text sit
		// between the three orders, while pages 1 to 3 each name one product.
		String[] pages = { "郫县豆瓣|待付款|.*四川腊肠|已开团，未成团|.*灯影牛肉|待付款|", "四川腊肠|", "郫县豆瓣|", "灯影牛肉|" };
		int[] tabs = { R.id.rl_gwc_tuan, R.id.rl_gwc_yuyue, R.id.rl_gwc_dingdan, R.id.rl_gwc_dandu };
		for (int p = 0; p < 4; p++) {
			a.findViewById(tabs[p]).performClick();
			settle();
			assertEquals(p, pager.getCurrentItem());
			PullToRefreshListView list = (PullToRefreshListView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(p).getView()
					.findViewById(R.id.lv_gwc_dingdan);
			ListView lv = list.getRefreshableView();
			int rows = p == 0 ? 3 : 1;
			// A ListView with header or footer views wraps its adapter so that getCount includes
			// them, so they are subtracted. Page 0 must reach 3 data rows and every other page 1.
			waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == rows);
			// Newlines are dropped and the pattern is wrapped in (?s).* so it may match anywhere
			// in the joined rows.
			assertTrue(rows(lv).replace("\n", "").matches("(?s).*" + pages[p] + ".*"));
			if (p == 1) { // 团购的订单可以去看拼团
				// The first data row sits at index getHeaderViewsCount, just past the headers; it
				// is built from the adapter and its group link is clicked.
				lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.tv_gwc_dingdan_pintuan).performClick();
				Intent pt = next(a);
				assertEquals(PinTuanXiangQing.class.getName() + "|2", pt.getComponent().getClassName() + "|" + pt.getStringExtra("jiemian"));
				for (com.google.gson.JsonObject o : server.orders) {
					if (ShopServer.s(o, "orderNo").equals(group)) {
						assertEquals(ShopServer.s(o, "groupId"), pt.getStringExtra("pintuanId"));
					}
				}
			}
		}
	}

}
