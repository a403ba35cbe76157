/*
 * Tests the after-sales screens against the in-process ShopServer: the request list, the waiting,
 * rejected and refunding detail screens, the parcel-return flow, and the order messages. Each test
 * logs in, creates orders with order, files requests through apply, and moves them forward with
 * OrderApi.review and OrderApi.refund before opening any screen. A request's return id is passed
 * as fuwuId and its stage as zhuangtai. Server-side fields are read back from server.returns or
 * from orderOf with the "r:" prefix added to a return id.
 */
package com.quavavia.wode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.AppTest;
import com.quavavia.R;
import com.quavavia.dingdan.ShengQingShanHou;
import com.quavavia.server.OrderApi;
import com.quavavia.server.ShopServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** 售后：列表、审核中/退款中/不通过/已撤销、退货寄回、退款成功 */
public class AfterSalesTest extends AppTest {

	@Test
	public void refundListShowsEachStageOpensItAndCancels() throws Exception {
		ShopServer.User u = login();
		// Requests a to e end in five different stages: a stays under review, b is an approved
		// return, c is an approved refund-only request, d is refunded and e is rejected. A sixth
		// order gets no request.
		String a = apply(u, order(u, "201", "1", "4"), "1");
		String b = apply(u, order(u, "202", "1", "5"), "2");
		OrderApi.review(server, b, true, "请寄回");
		String c = apply(u, order(u, "203", "1", "4"), "1");
		OrderApi.review(server, c, true, "");
		String d = apply(u, order(u, "301", "1", "4"), "1");
		OrderApi.review(server, d, true, "");
		OrderApi.refund(server, d);
		String e = apply(u, order(u, "302", "1", "4"), "1");
		OrderApi.review(server, e, false, "不符合退款条件");
		order(u, "303", "1", "4");
		TuiHuo t = start(TuiHuo.class);
		ListView lv = ((PullToRefreshListView) t.findViewById(R.id.lv_wd_tuihuo)).getRefreshableView();
		// count leaves out header and footer rows, so a count of 5 means exactly the five requests
		// and shows that order 303, which has no request, is not listed.
		waitFor(() -> count(lv) == 5);
		// Rows come newest first, from e down to a, and only the row still under review offers
		// 撤销申请.
		assertTrue(rows(lv), rows(lv).contains("黄桂柿子饼|单独购买：|32.00|审核失败|查看详情|\n临潼石榴|单独购买：|66.00|退款成功|查看详情|\n"
				+ "临安山核桃|单独购买：|88.00|审核通过，待退款|查看详情|\n定胜糕|单独购买：|28.00|审核通过，退货中|查看详情|\n明前龙井|单独购买：|168.00|审核中|撤销申请|查看详情|\n"));
		// Expected launch for each row, newest first: e, c and a open TuiHuoDengDai with zhuangtai
		// 3, 2 and 1. d opens TuiHuoChengGong and b opens TuiHuoTongGuo, both without zhuangtai.
		String[] opens = { "TuiHuoDengDai|" + e + "|3", "TuiHuoChengGong|" + d + "|null", "TuiHuoDengDai|" + c + "|2", "TuiHuoTongGuo|" + b + "|null",
				"TuiHuoDengDai|" + a + "|1" };
		for (int i = 0; i < 5; i++) {
			// Even rows are opened through 查看详情 and odd rows through the product area, so both
			// click targets are covered.
			lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv).findViewById(i % 2 == 0 ? R.id.tv_thh_chakan : R.id.rl_thh_shangpin).performClick();
			assertEquals(opens[i], opened(t, "fuwuId", "zhuangtai"));
		}
		// 撤销审核中的申请
		lv.getAdapter().getView(lv.getHeaderViewsCount() + 4, null, lv).findViewById(R.id.tv_thh_cexiaoshanhou).performClick();
		// Confirming the dialog cancels request a. The row then shows 撤销审核, and the server stores
		// 4 for both returnStatus and status.
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_cexiaotuikuan_queding).performClick();
		waitFor(() -> rows(lv).contains("明前龙井|单独购买：|168.00|撤销审核|查看详情|"));
		assertEquals("撤销成功", toast());
		assertEquals("4|4", ShopServer.s(orderOf("r:" + a), "returnStatus") + "|" + ShopServer.s(orderOf("r:" + a), "status"));
		// zhuangtai 4 opens the waiting screen in its cancelled view.
		TuiHuoDengDai cancelled = start(TuiHuoDengDai.class, new Intent().putExtra("fuwuId", a).putExtra("zhuangtai", "4"));
		waitFor(() -> texts(cancelled).contains("撤销退款|您已撤销本次售后申请|"));
	}

	@Test
	public void requestScreensWaitingRefundingRejectedAndApplyAgain() throws Exception {
		ShopServer.User u = login();
		String no = order(u, "302", "1", "4");
		String a = apply(u, no, "1");
		TuiHuoDengDai w = start(TuiHuoDengDai.class, new Intent().putExtra("fuwuId", a).putExtra("zhuangtai", "1"));
		waitFor(() -> texts(w).contains("拍错了"));
		// The newest return record is a's, and its return number and creation time must appear on
		// the screen.
		JsonObject r = server.returns.get(server.returns.size() - 1);
		// 40.00 is the price plus distribution fee that apply sent. The whole screen text is
		// compared in order.
		assertEquals("返回|售后详情|等待示例商城平台处理退款申请|您的申请已提交，请耐心等待平台审核|退款类型|退款|退款金额|40.00|退款原因|不想要了|退款说明|拍错了|退款编号|"
				+ ShopServer.s(r, "returnNo") + "|申请时间|" + ShopServer.s(r, "createTime") + "|", texts(w));
		// 不通过：再次提交申请
		OrderApi.review(server, a, false, "不符合退款条件");
		TuiHuoDengDai f = start(TuiHuoDengDai.class, new Intent().putExtra("fuwuId", a).putExtra("zhuangtai", "3"));
		waitFor(() -> texts(f).contains("退款申请失败|审核不通过：|不符合退款条件|"));
		// On a rejected request, the middle button reapplies. Peeking leaves the intent queued so
		// that opened can read it below.
		f.findViewById(R.id.tv_thdd_zhongjiananniu).performClick();
		Intent again = shadowOf(f).peekNextStartedActivity();
		// The reapply intent carries entry mode 2, type 1, the order id, total and freight, and
		// the earlier amount, reason and note for prefilling.
		assertEquals("ShengQingShanHou|2|1|" + id(no) + "|40.0|8.0|40.00|不想要了|拍错了", opened(f, "yemianjinru", "leibie", "dingdanId", "zongjia", "yunfei",
				"xianshizongjia", "xianshiyuanyin", "xianshishuoming"));
		ShengQingShanHou s = start(ShengQingShanHou.class, again);
		assertEquals("40.00", ((EditText) s.findViewById(R.id.tv_sqsh_tuikuanjine)).getText().toString());
		s.findViewById(R.id.tv_sqsh_tijiaoshenqing).performClick();
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		String a2 = next(s).getStringExtra("fuwuId");
		// Resubmitting creates a new return id for the same order, which starts again at
		// returnStatus 1.
		assertNotEquals(a, a2);
		assertEquals(no + "|1", ShopServer.s(orderOf("r:" + a2), "orderNo") + "|" + ShopServer.s(orderOf("r:" + a2), "returnStatus"));
		// 通过，退款中：联系客服
		OrderApi.review(server, a2, true, "");
		TuiHuoDengDai p = start(TuiHuoDengDai.class, new Intent().putExtra("fuwuId", a2).putExtra("zhuangtai", "2"));
		waitFor(() -> texts(p).contains("退款处理中|平台已同意退款，款项将原路退回|"));
		p.findViewById(R.id.tv_thdd_zhongjiananniu).performClick();
		// The contact button shows the service number in a dialog, and confirming it starts a dial
		// intent, not a call.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("400-000-0000"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_daishangkexueyuan_queding).performClick();
		Intent dial = next(p);
		assertEquals(Intent.ACTION_DIAL + "|tel:400-000-0000", dial.getAction() + "|" + dial.getData());
	}

	@Test
	public void approvedReturnSendParcelBackThenRefunded() throws Exception {
		ShopServer.User u = login();
		String b = apply(u, order(u, "202", "1", "5"), "2");
		// This review note becomes the 退货说明 text on the approved screen.
		OrderApi.review(server, b, true, "请寄回，勿用到付");
		TuiHuoTongGuo g = start(TuiHuoTongGuo.class, new Intent().putExtra("fuwuId", b));
		waitFor(() -> texts(g).contains("西湖茶庄"));
		assertTrue(texts(g).contains("商品质量问题|审核通过，请将商品寄回|收货人|西湖茶庄|0571-8000-0002|退货地址|浙江省杭州市西湖区|退货说明|请寄回，勿用到付|"
				+ "请尽快寄回商品并填写物流单号|填写退货物流|退款类型|退货退款|退款金额|30.00|退款原因|商品质量问题|"));
		g.findViewById(R.id.tv_thtg_tuihuowuliu).performClick();
		Intent fill = shadowOf(g).peekNextStartedActivity();
		// The fill-in intent carries the return id and the user's phone as haoma.
		assertEquals("TianXieWuLiu|" + b + "|" + u.phone, opened(g, "fuwuId", "haoma"));
		TianXieWuLiu x = start(TianXieWuLiu.class, fill);
		settle();
		x.findViewById(R.id.tv_txwl_tijiaoshenqing).performClick();
		// The carrier is checked before the tracking number, and each missing field blocks the
		// submit with its own toast.
		assertEquals("物流公司不能为空！", toast());
		x.findViewById(R.id.rl_txwl_gongsi).performClick();
		// The carrier list lives in a popup window, found as the application's latest popup, and
		// uses the id lv_pwindow_tuikuanyuanyin.
		ListView carriers = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pwindow_tuikuanyuanyin);
		assertEquals("顺丰速运|\n中通快递|\n邮政EMS|\n", rows(carriers));
		// Position 1 selects 中通快递, which the server receives as the code zhongtong together with
		// its display name.
		carriers.performItemClick(null, 1, 1);
		x.findViewById(R.id.tv_txwl_tijiaoshenqing).performClick();
		assertEquals("物流单号不能为空！", toast());
		((EditText) x.findViewById(R.id.et_txwl_wuliudanhao)).setText("ZT123");
		x.findViewById(R.id.tv_txwl_tijiaoshenqing).performClick();
		waitFor(x::isFinishing);
		JsonObject r = server.returns.get(server.returns.size() - 1);
		assertEquals("ZT123|zhongtong|中通快递", ShopServer.s(r, "emsNo") + "|" + ShopServer.s(r, "emsCom") + "|" + ShopServer.s(r, "emsNm"));
		// Returning with result code 0 and an empty intent is enough to make the approved screen
		// reload and show the carrier and tracking number.
		shadowOf(g).receiveResult(fill, 0, new Intent());
		waitFor(() -> texts(g).contains("物流公司|中通快递|物流单号|ZT123|"));
		// 平台退款
		OrderApi.refund(server, b);
		TuiHuoChengGong c = start(TuiHuoChengGong.class, new Intent().putExtra("fuwuId", b));
		// The refund screen shows the server's refundTime together with the 30.00 amount and the
		// return number.
		waitFor(() -> texts(c).contains("30.00"));
		assertEquals("返回|退款成功|退款金额|30.00|退款时间|" + ShopServer.s(r, "refundTime") + "|退款类型|退货退款|申请金额|30.00|退款原因|商品质量问题|退款说明|退款编号|"
				+ ShopServer.s(r, "returnNo") + "|申请时间|" + ShopServer.s(r, "createTime") + "|", texts(c));
	}

	@Test
	public void eachStepTellsTheBuyerByAnOrderMessageNamingTheStepAndTheOrder() throws Exception {
		ShopServer.User u = login();
		// Two refund-only requests and two returns, so the messages can differ by request type.
		String[] no = { order(u, "201", "1", "4"), order(u, "202", "1", "5"), order(u, "301", "1", "4"), order(u, "302", "1", "5") };
		String a = apply(u, no[0], "1"), b = apply(u, no[1], "2"), c = apply(u, no[2], "1"), d = apply(u, no[3], "2");
		OrderApi.review(server, a, true, "");
		OrderApi.refund(server, a);
		OrderApi.review(server, b, true, "请寄回");
		// b is cancelled directly through the endpoint after its approval, not through the list
		// screen.
		call("/webservice//xnyx/return/cancel", "returnId", b);
		OrderApi.review(server, c, false, "不符合退款条件");
		OrderApi.review(server, d, false, "不符合退款条件");
		// Messages come newest first as code|order number|text. Each of the four submissions gives
		// code 2; a's approval and refund give 14 and 13; b's approval and cancellation give 2 and
		// 3; the rejections give 15 for refund-only c and 16 for return d.
		assertEquals("16|" + no[3] + "|退货退款申请不通过\n15|" + no[2] + "|退款申请不通过\n3|" + no[1] + "|售后申请已撤销\n2|" + no[1] + "|退货申请通过，请寄回商品\n13|"
				+ no[0] + "|退款成功，交易关闭\n14|" + no[0] + "|退款申请通过，等待退款\n2|" + no[3] + "|退货退款申请已提交\n2|" + no[2] + "|退款申请已提交\n2|" + no[1]
				+ "|退货退款申请已提交\n2|" + no[0] + "|退款申请已提交\n", messages(u, "1"));
	}

	// ---------------- 帮助方法 ----------------

	private static int count(ListView lv) {
		// Header and footer views are counted by the adapter, so they are subtracted to leave only
		// the data rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** 申请售后：type "1" 仅退款（不想要了，实付全额），"2" 退货退款（商品质量问题，30 元，已收到货）；返回 returnId */
	private static String apply(ShopServer.User u, String no, String type) throws Exception {
		// BigDecimal keeps the sum of price and distribution fee exact, and toPlainString avoids
		// exponent notation.
		String total = new BigDecimal(ShopServer.s(orderOf(no), "price")).add(new BigDecimal(ShopServer.s(orderOf(no), "distributionFee"))).toPlainString();
		// Both branches post to the same endpoint. Type "1" sends the computed total with a memo,
		// and type "2" sends a fixed 30.00 and marks the goods as received.
		return (type.equals("1") ? call("/webservice//xnyx/return/apply", "token", u.token, "orderId", id(no), "type", "1", "applyExp", "不想要了", "price", total,
				"memo", "拍错了") : call("/webservice//xnyx/return/apply", "token", u.token, "orderId", id(no), "type", "2", "applyExp", "商品质量问题",
				"price", "30.00", "isReceive", "1")).get("returnId").getAsString();
	}

	@Test
	public void refundListAfterFailedPageCancelAndExpiredLogIn() throws Exception {
		ShopServer.User u = login();
		// Twelve requests give a first page of 10 and a second page of 2.
		for (int i = 0; i < 12; i++) {
			apply(u, order(u, "203", "1", "4"), "1");
		}
		TuiHuo t = start(TuiHuo.class);
		PullToRefreshListView p = (PullToRefreshListView) t.findViewById(R.id.lv_wd_tuihuo);
		ListView lv = p.getRefreshableView();
		waitFor(() -> count(lv) == 10);
		offline();// 断网上拉：转圈停下；联网再上拉，来的仍是第二页
		pull(p, true);
		waitFor(() -> !p.isRefreshing());
		pointAtServer();
		pull(p, true);
		// A count of 12 shows the second page was appended exactly once, not skipped or loaded
		// twice.
		waitFor(() -> count(lv) == 12);
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.tv_thh_cexiaoshanhou).performClick();// 翻过页后撤销：从第一页重载
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_cexiaotuikuan_queding).performClick();
		// Back to 10, because the reload after a cancel fetches only the first page.
		waitFor(() -> count(lv) == 10);
		u.token = null;// 登录失效时下拉：列表清空，列表视图也得知
		pull(p, false);
		waitFor(() -> count(lv) == 0 && !p.isRefreshing());
		// Equal counts show that the emptied adapter was passed on to the ListView.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

}
