/*
 * Drives the ordering screens under Robolectric against the shared test server. It covers adding
 * and editing delivery addresses in ZengJiaDiZhi, choosing or managing them in XuanZeDiZhi,
 * confirming and paying in QueRenDingDan, and the ZhiFuChengGong result screen. Most tests log in
 * a fresh user, seed addresses or orders through the server's HTTP endpoints with address() and
 * order(), then click through the UI. They check both what the screens show and what landed in
 * server.addresses and server.orders, which mine() filters down to that user's records. Screen
 * text is compared as pipe-joined strings, and asynchronous answers are awaited with waitFor().
 */
package com.quavavia.shouye;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavavia.AppTest;
import com.quavavia.R;
import com.quavavia.server.OrderApi;
import com.quavavia.server.ShopServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** 下单：收货地址（选择、管理、增加、修改、删除）、确认订单与支付、支付成功 */
public class OrderingTest extends AppTest {

	@Test
	public void addAddressWithRegionsFromServerAndType() throws Exception {
		ShopServer.User u = login();
		// leibie "1" opens the screen in add mode, which the header text 增加新地址 checked below
		// confirms.
		ZengJiaDiZhi z = start(ZengJiaDiZhi.class, new Intent().putExtra("leibie", "1"));
		settle();
		fill(z, "李四", "13911112222", "文三路8号");
		((EditText) z.findViewById(R.id.rl_zjdz_youzheng)).setText("310000");
		// The category row opens a dialog; picking the company option is stored on the server as
		// attr "2", as the last assertion shows.
		z.findViewById(R.id.rl_zjdz_leibie).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_diaolg_dzlb_gongsi).performClick();
		// Province, city and county are picked in this order because each list only opens once the
		// level above it is chosen (inputChecksOfAddressOrderAndPay gets 请先选择省份 and 请先选择城市 toasts
		// otherwise).
		pick(z, R.id.rl_zjdz_shengfen, "浙江省");
		pick(z, R.id.rl_zjdz_shi, "杭州市");
		pick(z, R.id.rl_zjdz_xian, "西湖区");
		assertTrue(texts(z).contains("增加新地址|李四|13911112222|公司|浙江省|杭州市|西湖区|"));
		z.findViewById(R.id.tv_zjdz_queding).performClick();
		// Saving is asynchronous, so the test waits for the screen to finish before reading the
		// toast and the result intent.
		waitFor(z::isFinishing);
		assertEquals("增加地址成功", toast());
		assertNotNull(shadowOf(z).getResultIntent());
		// Every form field round-trips to the stored record, including the postcode and attr "2"
		// for the company category.
		assertEquals("李四|13911112222|浙江省|杭州市|西湖区|文三路8号|2|310000",
				fields(addresses(u).get(0), "name", "phone", "province", "city", "area", "address", "attr", "code"));
	}

	@Test
	public void manageAddressesListEditDeleteAndNeverOrder() throws Exception {
		ShopServer.User u = login();
		address(u, "张三", "四川省", "成都市", "锦江区");
		// leibie "2" is management mode: the title reads 管理收货地址 and the next-step button is
		// hidden.
		XuanZeDiZhi x = start(XuanZeDiZhi.class, new Intent().putExtra("leibie", "2"));
		ListView lv = list(x, 1);
		assertTrue(texts(x).contains("管理收货地址"));
		assertEquals(View.GONE, x.findViewById(R.id.tv_xzdz_zengjiadizhi).getVisibility());
		// One row per address: the category label, name, phone, the province, city, county and
		// street joined without separators, then the edit and delete labels and a trailing add
		// link.
		assertEquals("家庭|张三|13900001111|四川省成都市锦江区春熙路1号|修改|删除|新增收货地址|\n", rows(lv));
		View row = lv.getAdapter().getView(0, null, lv);
		// In management mode, tapping a row must neither start a screen nor place an order; both
		// are checked after settling.
		row.findViewById(R.id.rl_xzdz).performClick();
		settle();
		assertNull(next(x));
		assertTrue(orders(u).isEmpty());
		row.findViewById(R.id.iv_xzdz_xiugai).performClick();
		// The edit icon starts ZengJiaDiZhi, and that same intent is used to open it, so it
		// arrives in edit mode with the address prefilled.
		Intent edit = next(x);
		ZengJiaDiZhi z = start(ZengJiaDiZhi.class, edit);
		assertTrue(texts(z).contains("修改收货地址|张三|13900001111|家庭|四川省|成都市|锦江区|春熙路1号|"));
		((EditText) z.findViewById(R.id.rl_zjdz_xingming)).setText("张三丰");
		z.findViewById(R.id.tv_zjdz_queding).performClick();
		waitFor(z::isFinishing);
		assertEquals("修改地址成功", toast());
		assertEquals("张三丰", ShopServer.s(addresses(u).get(0), "name"));
		// Feeding the edit result back to the list makes it reload; the row view is built again
		// afterwards instead of reusing the stale row.
		shadowOf(x).receiveResult(edit, 0, new Intent());
		waitFor(() -> rows(lv).contains("张三丰"));
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_xzdz_shanchu).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认删除地址吗？"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_daishangkexueyuan_queding).performClick();
		// Deleting goes through a confirmation dialog, and the list is empty once the server
		// answers.
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertEquals("删除成功", toast());
		// With no addresses left, the add-address bar (rl_xzdd_zengjiadizhi) becomes visible.
		assertEquals(View.VISIBLE, x.findViewById(R.id.rl_xzdd_zengjiadizhi).getVisibility());
		assertTrue(addresses(u).isEmpty());
	}

	@Test
	public void chooseAddressAndNextPlacesOrderAndStockGoesDown() throws Exception {
		ShopServer.User u = login();
		address(u, "张三", "四川省", "成都市", "锦江区");
		// Stock of goods 101 is read first so the drop caused by this order can be checked
		// exactly.
		int stock = Integer.parseInt(ShopServer.s(server.find("goods", "101"), "stock"));
		XuanZeDiZhi x = start(XuanZeDiZhi.class, buy("2"));
		list(x, 1);
		assertTrue(texts(x).contains("选择收货地址"));
		// In selection mode the single address is preselected, so the next-step button creates the
		// order on the server before starting QueRenDingDan.
		x.findViewById(R.id.tv_xzdz_zengjiadizhi).performClick();
		waitFor(() -> shadowOf(x).peekNextStartedActivity() != null);
		JsonObject o = orders(u).get(0);
		assertEquals("QueRenDingDan|" + ShopServer.s(o, "orderNo") + "|1", opened(x, "dingdanhao", "buyType"));
		// The order carries 2 units, buyType 1, the taste, status "1" (still unpaid, as the
		// payment test below shows) and the unit price.
		assertEquals("101|2|1|麻辣|1|39.90", fields(o, "sellerWareId", "num", "buyType", "taste", "status", "price"));
		// Placing the order takes its quantity off stock: with a stock of s before, s - 2 remains.
		assertEquals(stock - 2, Integer.parseInt(ShopServer.s(server.find("goods", "101"), "stock")));
	}

	@Test
	public void confirmChangeAddressPayUnpaidUntilBillingMarksItPaid() throws Exception {
		ShopServer.User u = login();
		// The order is placed with the first address; a second one is added afterwards so the
		// picker has two rows.
		String no = order(u, address(u, "张三", "四川省", "成都市", "锦江区"));
		address(u, "王五", "陕西省", "西安市", "雁塔区");
		// A controller is kept so pause and resume can be driven later; the screen reloads the
		// order when it resumes.
		ActivityController<QueRenDingDan> c = Robolectric.buildActivity(QueRenDingDan.class,
				new Intent().putExtra("dingdanhao", no).putExtra("buyType", "1")).setup();
		QueRenDingDan q = c.get();
		waitFor(() -> texts(q).contains("灯影牛肉"));
		// Totals worked through: 39.90 × 2 = 79.80 for the goods, plus 8.00 delivery, gives the
		// 87.80 paid amount checked next.
		assertTrue(texts(q).contains("家庭|张三|13900001111|收货地址：|四川省成都市锦江区春熙路1号|修改地址|灯影牛肉|单独购买|口味：麻辣|￥39.90|x2|商品总价|￥79.80|配送费|￥8.00|"));
		assertTrue(texts(q).contains("实付款|￥87.80|立即支付|"));
		// 修改地址：选另一个地址，同一个订单改地址
		q.findViewById(R.id.rl_qrdd_xiugai).performClick();
		Intent pick = shadowOf(q).peekNextStartedActivity();
		// Changing the address reopens XuanZeDiZhi with the goods, quantity, taste and the
		// existing order number, so the choice updates this order instead of creating another.
		assertEquals("XuanZeDiZhi|1|101|2|麻辣|" + no, opened(q, "leibie", "shangpinId", "shangpinshuliang", "kouwei", "dingdanhao"));
		XuanZeDiZhi x = start(XuanZeDiZhi.class, pick);
		ListView lv = list(x, 2);
		// Row 1 is the second address; in selection mode a row tap goes straight on to
		// QueRenDingDan with the same order number.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.rl_xzdz).performClick();
		waitFor(() -> shadowOf(x).peekNextStartedActivity() != null);
		assertEquals("QueRenDingDan|" + no, opened(x, "dingdanhao"));
		assertEquals(1, orders(u).size());
		// Resuming reloads the order, which now shows the second address.
		c.pause().resume();
		waitFor(() -> texts(q).contains("王五|13900001111|收货地址：|陕西省西安市雁塔区春熙路1号|"));
		// 付款：支付服务回答未支付
		((EditText) q.findViewById(R.id.et_qrdd_shuoming)).setText("请下午送");
		// Alipay is chosen and paid; the payment service answers unpaid, so the screen only toasts
		// and stays open.
		q.findViewById(R.id.rl_qedd_zhifubao).performClick();
		q.findViewById(R.id.tv_qrdd_zhifu).performClick();
		waitFor(() -> "支付未完成，订单未付款".equals(toast()));
		settle();
		assertNull(next(q));
		JsonObject o = orders(u).get(0);
		// The order stays at status "1", but the buyer's note typed before paying has been saved.
		assertEquals("1|请下午送", fields(o, "status", "buyerRemark"));
		// 计费服务标为已付款，回到本页时查到已付款
		OrderApi.markPaid(server, no);
		c.pause().resume();
		waitFor(() -> shadowOf(q).peekNextStartedActivity() != null);
		// The success screen gets amount, goods name, payment method, order number and the
		// server's payTime, and the confirm screen finishes.
		assertEquals("ZhiFuChengGong|87.80|灯影牛肉|支付宝支付|" + no + "|" + ShopServer.s(o, "payTime"), opened(q, "jiage", "mingcheng", "fangshi", "danhao", "shijian"));
		assertTrue(q.isFinishing());
		assertEquals("4", ShopServer.s(o, "status"));
	}

	@Test
	public void paySuccessGoesHomeOrToOrdersTab() throws Exception {
		Intent paid = new Intent().putExtra("jiage", "87.80").putExtra("mingcheng", "灯影牛肉").putExtra("shijian", "2017-06-01 10:00:00")
				.putExtra("fangshi", "微信支付").putExtra("danhao", "XN1");
		// Parallel arrays: the orders button opens MainActivity with xianshi "4", the review
		// button opens it without xianshi, and back starts nothing.
		int[] buttons = { R.id.tv_zfcg_dingdan, R.id.tv_zfcg_pingjia, R.id.zhifuchenggong_back };
		String[] opens = { "MainActivity|4", "MainActivity|null", null };
		for (int i = 0; i < 3; i++) {
			// A fresh screen is started on each pass because every button finishes it.
			ZhiFuChengGong z = start(ZhiFuChengGong.class, paid);
			assertTrue(texts(z).contains("支付金额|￥87.80|商品|灯影牛肉|支付时间|2017-06-01 10:00:00|支付方式|微信支付|订单号|XN1|"));
			z.findViewById(buttons[i]).performClick();
			assertTrue(z.isFinishing());
			// The first two buttons are checked through the opened intent's extra; the back button
			// through next(), which must be null.
			assertEquals(opens[i], i < 2 ? opened(z, "xianshi") : next(z));
		}
	}

	@Test
	public void inputChecksOfAddressOrderAndPay() throws Exception {
		ShopServer.User u = login();
		ZengJiaDiZhi z = start(ZengJiaDiZhi.class, new Intent().putExtra("leibie", "1"));
		settle();
		// Each row holds name, phone, detail and the expected toast, and the checks fire in this
		// order. "1391111" has 7 digits, so it fails the length check. A null row instead picks
		// the home category through the dialog and leaves the fields as they are, so the empty
		// detail is reported next.
		String[][] steps = { { "", "", "", "姓名不能为空" }, { "李四", "", "", "手机号码不能为空" }, { "李四", "1391111", "", "手机号码位数不对" },
				{ "李四", "13911112222", "", "地址类别不能为空" }, { null, null, null, "详细地址不能为空" }, { "李四", "13911112222", "文三路8号", "省份未选择" } };
		for (String[] s : steps) {
			if (s[0] == null) {
				z.findViewById(R.id.rl_zjdz_leibie).performClick();
				ShadowDialog.getLatestDialog().findViewById(R.id.rl_diaolg_dzlb_jiating).performClick();
			} else {
				fill(z, s[0], s[1], s[2]);
			}
			z.findViewById(R.id.tv_zjdz_queding).performClick();
			assertEquals(s[3], toast());
		}
		// City and county pickers refuse to open before the level above them is chosen, and each
		// missing level is reported on save.
		z.findViewById(R.id.rl_zjdz_shi).performClick();
		assertEquals("请先选择省份", toast());
		pick(z, R.id.rl_zjdz_shengfen, "浙江省");
		z.findViewById(R.id.tv_zjdz_queding).performClick();
		assertEquals("城市未选择", toast());
		z.findViewById(R.id.rl_zjdz_xian).performClick();
		assertEquals("请先选择城市", toast());
		pick(z, R.id.rl_zjdz_shi, "杭州市");
		z.findViewById(R.id.tv_zjdz_queding).performClick();
		assertEquals("区 /县未选择", toast());
		// None of the refused saves reached the server.
		assertTrue(addresses(u).isEmpty());
		// 没有地址时下一步；库存不足
		XuanZeDiZhi x = start(XuanZeDiZhi.class, buy("1"));
		settle();
		// With no address to choose, the next-step button only toasts 请选择地址.
		x.findViewById(R.id.tv_xzdz_zengjiadizhi).performClick();
		assertEquals("请选择地址", toast());
		address(u, "张三", "四川省", "成都市", "锦江区");
		// A quantity of 100000 exceeds the stock, so the server refuses with 库存不足 and no order is
		// created.
		XuanZeDiZhi x2 = start(XuanZeDiZhi.class, buy("100000"));
		list(x2, 1);
		x2.findViewById(R.id.tv_xzdz_zengjiadizhi).performClick();
		waitFor(() -> "库存不足".equals(toast()));
		assertTrue(orders(u).isEmpty());
		// 银联支付
		QueRenDingDan q = start(QueRenDingDan.class, new Intent().putExtra("dingdanhao", order(u, ShopServer.s(addresses(u).get(0), "id"))));
		waitFor(() -> texts(q).contains("灯影牛肉"));
		// The UnionPay option is refused with a toast instead of paying.
		q.findViewById(R.id.rl_qedd_yinlian).performClick();
		q.findViewById(R.id.tv_qrdd_zhifu).performClick();
		waitFor(() -> "暂不支持银联支付".equals(toast()));
	}

	// ---------------- 帮助方法 ----------------

	/** 从商品的下单框进来：灯影牛肉，麻辣，单独购买 */
	private static Intent buy(String num) {
		// These are the same extras the goods-detail buy popup sends (checked in ShouYeTest), with
		// empty tuanhao and dingdanhao, as for a fresh single purchase of goods 101.
		return new Intent().putExtra("leibie", "1").putExtra("buyType", "1").putExtra("kouwei", "麻辣").putExtra("shangpinId", "101")
				.putExtra("shangpinshuliang", num).putExtra("tuanhao", "").putExtra("dingdanhao", "");
	}

	private static ListView list(Activity x, int n) throws Exception {
		ListView lv = (ListView) x.findViewById(R.id.lv_xzdz);
		// Waiting for exactly n rows also waits for the server's answer, since the adapter fills
		// asynchronously.
		waitFor(() -> lv.getAdapter().getCount() == n);
		return lv;
	}

	private static void fill(Activity z, String name, String phone, String detail) {
		((EditText) z.findViewById(R.id.rl_zjdz_xingming)).setText(name);
		((EditText) z.findViewById(R.id.rl_zjdz_shouji)).setText(phone);
		((EditText) z.findViewById(R.id.rl_zjdz_dizhi)).setText(detail);
	}

	/** 点开省/市/区县的选择框（列表来自服务器），选 name */
	private static void pick(Activity a, int row, String name) throws Exception {
		// The popup shown before the tap is remembered so the wait below only ends once a new
		// popup instance appears.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		a.findViewById(row).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_pwindow_tuikuanyuanyin);
		int i = 0;
		// Rows are scanned for an exact "name|" match; the name must be in the list, or the scan
		// runs past its end.
		while (!texts(lv.getAdapter().getView(i, null, lv)).equals(name + "|")) {
			i++;
		}
		// The item click passes no view and uses the position as the id.
		lv.performItemClick(null, i, i);
	}

	private static List<JsonObject> addresses(ShopServer.User u) {
		return mine(server.addresses, u);
	}

	private static List<JsonObject> orders(ShopServer.User u) {
		return mine(server.orders, u);
	}

	private static List<JsonObject> mine(List<JsonObject> all, ShopServer.User u) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : all) {
			// Only records whose userId string equals this user's id are kept, so other tests'
			// data on the shared server is ignored.
			if (u.id.equals(ShopServer.s(o, "userId"))) {
				l.add(o);
			}
		}
		return l;
	}

	/** 经服务器的接口增加地址，返回其 id */
	private static String address(ShopServer.User u, String name, String province, String city, String area) throws Exception {
		// Phone, street and attr "1" are fixed; the lists show attr "1" as the home category.
		call("/webservice//xnyx/address/add", "token", u.token, "name", name, "phone", "13900001111", "attr", "1", "province", province,
				"city", city, "area", area, "address", "春熙路1号");
		JsonArray a = call("/webservice//xnyx/address/loadAddress", "token", u.token).getAsJsonArray("addressList");
		// The id of the last listed address is returned, which relies on the new address being
		// listed last.
		return a.get(a.size() - 1).getAsJsonObject().get("id").getAsString();
	}

	/** 经服务器的接口下单：灯影牛肉 ×2，麻辣，单独购买 */
	private static String order(ShopServer.User u, String addressId) throws Exception {
		// Buys 2 units of goods 101 as a single purchase and returns the server's order number.
		return call("/webservice//xnyx/order/buyNew", "token", u.token, "sellerWareId", "101", "num", "2", "buyType", "1", "addressId", addressId,
				"taste", "麻辣").get("orderNo").getAsString();
	}

	@Test
	public void shownAddressIsTheOrderedOneAfterAnotherIsDeleted() throws Exception {
		ShopServer.User u = login();
		address(u, "张三", "四川省", "成都市", "锦江区");
		address(u, "李四", "四川省", "成都市", "锦江区");
		address(u, "王五", "四川省", "成都市", "锦江区");
		XuanZeDiZhi x = start(XuanZeDiZhi.class, buy("1"));
		ListView lv = list(x, 3);
		// Row 1 is the second of three addresses; choosing it creates an order with that address.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.rl_xzdz).performClick();
		waitFor(() -> shadowOf(x).peekNextStartedActivity() != null);
		String no = next(x).getStringExtra("dingdanhao");
		assertEquals("李四", ShopServer.s(orderOf(no).getAsJsonObject("address"), "name"));
		// Row 2, which is not the ordered address, is deleted while the screen stays open.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.iv_xzdz_shanchu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_daishangkexueyuan_queding).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2);
		String shown = null;
		for (int i = 0; i < 2; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// The highlighted row is the one whose category label is drawn white; its name is kept
			// with the trailing "|" that texts() adds.
			if (((TextView) row.findViewById(R.id.tv_xzdz_leixing)).getCurrentTextColor() == Color.WHITE) {
				shown = texts(row.findViewById(R.id.tv_xzdz_xingming));
			}
		}
		x.findViewById(R.id.tv_xzdz_zengjiadizhi).performClick();
		waitFor(() -> shadowOf(x).peekNextStartedActivity() != null);
		// Pressing next again must leave the order on the highlighted address, so the stored name
		// plus "|" must equal the captured text.
		assertEquals(shown, ShopServer.s(orderOf(no).getAsJsonObject("address"), "name") + "|");
	}

}
