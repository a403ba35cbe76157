/*
 * Exercises the order screens against the test shop server: filtered order tabs and their paging,
 * row buttons by status, order detail actions, parcel tracking, reviews with pictures, and refund
 * or return applications. Orders are placed on the server first so each screen loads real data,
 * and clicks are judged by the intent they start or by the order's record on the server
 * afterwards. A @Before hook registers the Media provider under the media store authority so the
 * album and camera helpers can supply picture files. Shared helpers cover failed paging and
 * expired login for the order, booking and my-reviews lists.
 */
package com.quavavia.dingdan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.AppTest;
import com.quavavia.Media;
import com.quavavia.R;
import com.quavavia.server.OrderApi;
import com.quavavia.server.ShopServer;
import com.quavavia.wode.ShangPinPingLun;
import com.quavavia.xiangce.Addpic_Activity;
import com.quavavia.xiangce.PicFloderList_Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** 我的订单、订单详情、物流、交易成功、发布评价、申请售后（图片来自相册或相机；图形库如真机一样解码） */
public class OrdersTest extends AppTest {

	@Test
	public void myOrdersTabsFilterByStatus() throws Exception {
		ShopServer.User u = login();
		// One order per status, so each filtered tab is expected to show exactly its own order and
		// the wider tabs several.
		order(u, "101", "1", "1");
		order(u, "201", "1", "4");
		order(u, "302", "1", "5");
		order(u, "303", "1", "11");
		// number "2" opens the pager on page 2, which is checked first without any click.
		WoDeDingDan w = start(WoDeDingDan.class, new Intent().putExtra("number", "2"));
		ViewPager pager = (ViewPager) w.findViewById(R.id.wodedingdan_viewpager);
		assertTrue(texts(w).contains("我的订单|全部|未完成|待发货|待收货|待评价|"));
		// tabs[0] is never clicked; each later tabs[i] must move the pager to pages[i] and show
		// expect[i].
		int[] tabs = { 0, R.id.rl_wddd_daishouhuo, R.id.rl_wddd_daipingjia, R.id.rl_wddd_weiwangcheng, R.id.rl_wddd_quanbu };
		int[] pages = { 2, 3, 4, 1, 0 };
		String[] expect = { "明前龙井|待发货|", "黄桂柿子饼|待收货|", "biangbiang面|交易成功，待评价|", "黄桂柿子饼|待收货|明前龙井|待发货|灯影牛肉|待付款|",
				"biangbiang面|交易成功，待评价|黄桂柿子饼|待收货|明前龙井|待发货|灯影牛肉|待付款|" };
		for (int i = 0; i < tabs.length; i++) {
			if (i > 0) {
				w.findViewById(tabs[i]).performClick();
				settle();
			}
			assertEquals(pages[i], pager.getCurrentItem());
			// expect holds name|status pairs, so half the number of split pieces is the row count
			// to wait for, e.g. the full list splits into 8 pieces and has 4 rows.
			assertEquals(expect[i], shown(list(pager, pages[i]), expect[i].split("\\|").length / 2));
		}
	}

	@Test
	public void orderListPagesOnPullUp() throws Exception {
		ShopServer.User u = login();
		// Twelve orders exceed the ten-row first page, leaving two for the pull-up.
		for (int i = 0; i < 12; i++) {
			order(u, "101", "1", "1");
		}
		WoDeDingDan w = start(WoDeDingDan.class, new Intent().putExtra("number", "0"));
		PullToRefreshListView p = (PullToRefreshListView) ((FragmentStatePagerAdapter) ((ViewPager) w.findViewById(R.id.wodedingdan_viewpager))
				.getAdapter()).getItem(0).getView().findViewById(R.id.lv_gwc_dingdan);
		waitFor(() -> count(p.getRefreshableView()) == 10);
		pull(p, true);
		waitFor(() -> count(p.getRefreshableView()) == 12);
	}

	@Test
	public void rowActionsByStatus() throws Exception {
		ShopServer.User u = login();
		String unpaid = order(u, "101", "1", "1"), shipped = order(u, "201", "1", "5"), toReview = order(u, "302", "1", "11");
		// A fourth order goes through a return application that the server then approves, so the
		// list also holds a row in the return state.
		String rid = call("/webservice//xnyx/return/apply", "token", u.token, "orderId", id(order(u, "202", "1", "5")), "type", "2", "applyExp", "商品质量问题",
				"price", "30.00", "isReceive", "1").get("returnId").getAsString();
		OrderApi.review(server, rid, true, "请寄回");
		WoDeDingDan w = start(WoDeDingDan.class, new Intent().putExtra("number", "0"));
		ListView lv = list((ViewPager) w.findViewById(R.id.wodedingdan_viewpager), 0);
		// Rows are newest first, so the unpaid order placed first is at index 3 and the returned
		// one at index 0.
		assertEquals("定胜糕|待退货|黄桂柿子饼|交易成功，待评价|明前龙井|待收货|灯影牛肉|待付款|", shown(lv, 4));
		assertTrue(rows(lv).contains("待付款|灯影牛肉|39.90元|x1|共|1|件商品 合计：|47.90|(配送费：8.00)|删除订单|去付款|"));
		// Each row button is judged by the intent it starts: the target class followed by the
		// named extras, joined with "|".
		row(lv, 3, R.id.tv_gwc_dingdan_fukuan);
		assertEquals("QueRenDingDan|" + unpaid + "|1", opened(w, "dingdanhao", "buyType"));
		row(lv, 2, R.id.tv_gwc_dingdan_wuliu);
		assertEquals("ChaKanWuLiu|" + id(shipped), opened(w, "dingdanId"));
		row(lv, 1, R.id.tv_gwc_dingdan_pingjia);
		assertEquals("FaBuPingLun|302|" + id(toReview) + "|1", opened(w, "shangpinId", "dingdanId", "leibie"));
		row(lv, 0, R.id.tv_gwc_dingdan_tianxiewuliu);
		assertEquals("TuiHuoTongGuo|" + rid, opened(w, "fuwuId"));
		// Confirming receipt goes to the server before the success screen opens, hence the wait;
		// the order's status then reads "11".
		row(lv, 2, R.id.tv_gwc_dingdan_shouhuo);
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_dialogyuyue_qrsh_queding).performClick();
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		assertEquals("JiaoYuChengGong|201|" + id(shipped) + "|" + shipped + "|2", opened(w, "shangpinId", "dingdanId", "dingdanhao", "zhuangtai"));
		assertEquals("11", ShopServer.s(orderOf(shipped), "status"));
		// Index 3 is still the unpaid order; deleting it leaves three rows and the server records
		// status "12".
		row(lv, 3, R.id.tv_gwc_dingdan_shanchu);
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_dialogyuyue_scdd_queding).performClick();
		waitFor(() -> count(lv) == 3);
		assertEquals("12", ShopServer.s(orderOf(unpaid), "status"));
		// With the unpaid row gone, index 2 is the shipped order, and tapping its body opens its
		// detail with leixing "1".
		row(lv, 2, R.id.rl_gwc_wddd_shangpin);
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		assertEquals("DingDanXiangQing|" + shipped + "|1", opened(w, "dingdanhao", "leixing"));
	}

	@Test
	public void orderDeletedInItsDetailLeavesTheList() throws Exception {
		ShopServer.User u = login();
		String kept = order(u, "101", "1", "1"), deleted = order(u, "201", "1", "1");
		WoDeDingDan w = start(WoDeDingDan.class, new Intent().putExtra("number", "0"));
		ListView lv = list((ViewPager) w.findViewById(R.id.wodedingdan_viewpager), 0);
		waitFor(() -> count(lv) == 2);
		// Row 0 holds the newer order, the one deleted below.
		row(lv, 0, R.id.rl_gwc_wddd_shangpin);
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		Intent opened = next(w);
		DingDanXiangQing d = start(DingDanXiangQing.class, opened);
		settle();
		d.findViewById(R.id.tv_gwc_ddxq_shanchu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_dialogyuyue_scdd_queding).performClick();
		waitFor(d::isFinishing);
		// The detail's result is handed back to the list by hand, as on a real return; the list
		// answers with a toast and a reload.
		shadowOf(w).receiveResult(opened, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("订单删除", toast());
		waitFor(() -> count(lv) == 1);
		assertEquals("12", ShopServer.s(orderOf(deleted), "status"));
		assertTrue(rows(lv).contains("灯影牛肉") && !rows(lv).contains("明前龙井"));
		assertEquals("1", ShopServer.s(orderOf(kept), "status"));
	}

	@Test
	public void orderDetailShowsEveryFieldAndItsActions() throws Exception {
		ShopServer.User u = login();
		String no = order(u, "201", "1", "4");
		DingDanXiangQing d = detail(no);
		assertEquals("返回|订单详情|待发货|张三    13900001111|四川省成都市锦江区春熙路1号|明前龙井|单独购买|168.00|x1|商品总价|￥168.00|配送费|￥8.00|实付款|￥176.00|"
				+ "备注说明|无|订单编号|" + no + "|下单时间|" + ShopServer.s(orderOf(no), "createTime") + "|合计：|176.00|申请退款|", texts(d));
		d.findViewById(R.id.tv_gwc_ddxq_tuikuan).performClick();
		// The refund button passes the total and the delivery fee as strings, which the
		// after-sales helper below copies.
		assertEquals("ShengQingShanHou|1|1|" + id(no) + "|176.00|8.00", opened(d, "yemianjinru", "leibie", "dingdanId", "zongjia", "yunfei"));
		d.findViewById(R.id.rl_ddxq_shangpian).performClick();
		assertEquals("ShangPinXiangQing|201", opened(d, "shangpinId"));
		// A second, unpaid order shows the pay and delete actions instead of refund.
		String unpaid = order(u, "101", "1", "1");
		DingDanXiangQing d2 = detail(unpaid);
		assertTrue(texts(d2).endsWith("删除订单|去付款|"));
		d2.findViewById(R.id.tv_gwc_ddxq_fukuan).performClick();
		assertEquals("QueRenDingDan|" + unpaid + "|1", opened(d2, "dingdanhao", "buyType"));
		d2.findViewById(R.id.tv_gwc_ddxq_shanchu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_dialogyuyue_scdd_queding).performClick();
		waitFor(d2::isFinishing);
		// Deleting from the detail finishes it with a result intent, which is what the list's
		// reload in the previous test depends on.
		assertNotNull(shadowOf(d2).getResultIntent());
		assertEquals("12", ShopServer.s(orderOf(unpaid), "status"));
	}

	@Test
	public void groupOrderAwaitingRefundOrRefundedShowsGroupButton() throws Exception {
		String no = order(login(), "102", "2", "4");
		String[][] cases = { { "7", "返回|订单详情|待退款|", "查看拼团|" }, { "8", "返回|订单详情|退款成功，交易关闭|", "删除订单|查看物流|查看拼团|" } };
		for (String[] c : cases) {
			// Each case sets the status on the server's stored record and reopens the detail,
			// which must then show the group button carrying that order's groupId.
			orderOf(no).addProperty("status", c[0]);
			DingDanXiangQing d = detail(no);
			assertTrue(texts(d).startsWith(c[1]) && texts(d).endsWith(c[2]));
			d.findViewById(R.id.tv_gwc_ddxq_pintuan).performClick();
			assertEquals("PinTuanXiangQing|" + ShopServer.s(orderOf(no), "groupId") + "|2", opened(d, "pintuanId", "jiemian"));
		}
	}

	@Test
	public void confirmReceiptInDetailThenTradeSuccess() throws Exception {
		String no = order(login(), "301", "1", "5");
		DingDanXiangQing d = detail(no);
		assertTrue(texts(d).endsWith("确认收货|查看物流|申请退货退款|"));
		d.findViewById(R.id.tv_gwc_ddxq_shouhuo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_dialogyuyue_qrsh_queding).performClick();
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		// The intent is only peeked, so after opened(...) has read it, it can still launch the
		// success screen, twice below.
		Intent ok = shadowOf(d).peekNextStartedActivity();
		assertEquals("JiaoYuChengGong|301|" + id(no) + "|" + no + "|2", opened(d, "shangpinId", "dingdanId", "dingdanhao", "zhuangtai"));
		JiaoYuChengGong j = start(JiaoYuChengGong.class, ok);
		GridView like = (GridView) j.findViewById(R.id.gv_jycg_cainixihuan);
		waitFor(() -> like.getAdapter().getCount() > 0);
		// The recommendation grid must leave out one named goods and include another with its
		// price per unit.
		assertTrue(!rows(like).contains("临潼石榴") && rows(like).contains("麻辣灯影牛肉丝|") && rows(like).contains("39.90元/份|"));
		j.findViewById(R.id.tv_jycg_dingdan).performClick();
		assertEquals("DingDanXiangQing|" + no + "|1", opened(j, "dingdanhao", "leixing"));
		// Opening the detail from the success screen finishes it, so a second instance is started
		// for the review button.
		assertTrue(j.isFinishing());
		JiaoYuChengGong j2 = start(JiaoYuChengGong.class, ok);
		j2.findViewById(R.id.tv_jycg_pingjia).performClick();
		assertEquals("FaBuPingLun|301|" + id(no) + "|1", opened(j2, "shangpinId", "dingdanId", "leibie"));
	}

	@Test
	public void parcelTrackingNewestFirst() throws Exception {
		ShopServer.User u = login();
		ChaKanWuLiu c = start(ChaKanWuLiu.class, new Intent().putExtra("dingdanId", id(order(u, "301", "1", "11"))));
		ListView lv = (ListView) c.findViewById(R.id.lv_ckwl);
		// A received order has two tracking entries, and the rows must list the newest first.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertTrue(texts(c).contains("物流状态：|已签收|承运来源：|顺丰速运|运单编号：|SF1001|"));
		assertTrue(rows(lv).matches("(?s)已签收，签收人：张三\\|[^\n]*\n卖家已发货，顺丰速运已揽收\\|.*"));
		// An order not yet shipped has no tracking, and the screen answers with a toast instead of
		// rows.
		start(ChaKanWuLiu.class, new Intent().putExtra("dingdanId", id(order(u, "101", "1", "4"))));
		waitFor(() -> "暂无物流信息".equals(toast()));
	}

	@Test
	public void reviewWithStarsTextAlbumAndCameraPictures() throws Exception {
		String no = order(login(), "302", "1", "11");
		FaBuPingLun f = start(FaBuPingLun.class, new Intent().putExtra("shangpinId", "302").putExtra("dingdanId", id(no)).putExtra("leibie", "1"));
		int[] bars = { R.id.tv_fbpl_miaoshu, R.id.tv_fbpl_haochi, R.id.tv_fbpl_kefu, R.id.tv_fbpl_fahuo, R.id.tv_fbpl_wuliu };
		// The bars get 5, 4, 3, 2, 1 in order; the stored comment below shows where each lands,
		// e.g. the third bar's 3 becomes serviceGrade and the last bar's 1 emsGrade.
		for (int b = 0; b < 5; b++) {
			((RatingBar) f.findViewById(bars[b])).setRating(5 - b);
		}
		((EditText) f.findViewById(R.id.et_fbpl_neirong)).setText("饼皮酥脆");
		// Two album pictures plus one camera picture make the three grid entries checked next.
		album(f, 2);
		camera(f);
		GridView pics = (GridView) f.findViewById(R.id.gv_publish_pics);
		assertEquals(3, pics.getAdapter().getCount());
		// Tapping picture 1 opens the image viewer at index 1 with all three paths.
		pics.performItemClick(null, 1, 1);
		Intent view = shadowOf(f).peekNextStartedActivity();
		assertEquals("ImagePagerActivity|1", opened(f, "image_index"));
		assertEquals(3, view.getStringArrayExtra("image_urls").length);
		// After the delete icon, tapping item 0 removes that picture, leaving two.
		f.findViewById(R.id.iv_delpic).performClick();
		pics.performItemClick(null, 0, 0);
		assertEquals(2, pics.getAdapter().getCount());
		// Publishing stores the comment, moves the order to status "9" and opens the user's review
		// list.
		f.findViewById(R.id.fabupinglun_fabu).performClick();
		waitFor(() -> shadowOf(f).peekNextStartedActivity() != null);
		Intent mine = shadowOf(f).peekNextStartedActivity();
		assertEquals("ShangPinPingLun", opened(f));
		// The newest server comment is this review; its grades are compared as the floats the
		// rating bars give.
		JsonObject c = server.comments.get(server.comments.size() - 1);
		assertEquals("302|饼皮酥脆|5.0|4.0|1.0|3.0|2.0|" + id(no), fields(c, "sellerWareId", "content", "describeGrade", "wareGrade", "emsGrade",
				"serviceGrade", "shipGrade", "orderId"));
		assertEquals("9", ShopServer.s(orderOf(no), "status"));
		// 我的评价
		ShangPinPingLun s = start(ShangPinPingLun.class, mine);
		ListView lv = ((PullToRefreshListView) s.findViewById(R.id.lv_shangpinpinglun)).getRefreshableView();
		waitFor(() -> count(lv) == 1);
		// Row positions are offset by the list's header views, as in every row lookup in this
		// class.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("黄桂柿子饼|32.00/份|￥40.00(市场价)|饼皮酥脆|", texts(row));
		GridView grid = (GridView) row.findViewById(R.id.gv_sppl_tupian);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		// The viewer's second URL must end with the server's stored name for the second uploaded
		// picture.
		assertTrue(next(s).getStringArrayExtra("image_urls")[1].endsWith("/upload/" + c.getAsJsonArray("pics").get(1).getAsString()));
		row.findViewById(R.id.rl_sppl_shangpin).performClick();
		assertEquals("ShangPinXiangQing|302", opened(s, "shangpinId"));
	}

	@Test
	public void reviewChecks() throws Exception {
		login();
		// An empty order id is enough here, since both checks below fail before anything is sent.
		FaBuPingLun f = start(FaBuPingLun.class, new Intent().putExtra("shangpinId", "302").putExtra("dingdanId", "").putExtra("leibie", "1"));
		f.findViewById(R.id.fabupinglun_fabu).performClick();
		assertEquals("评价内容不能为空", toast());
		((EditText) f.findViewById(R.id.et_fbpl_neirong)).setText("好吃");
		((RatingBar) f.findViewById(R.id.tv_fbpl_miaoshu)).setRating(3);
		f.findViewById(R.id.fabupinglun_fabu).performClick();
		// With content but only one of the five bars rated, the grade check fails.
		assertEquals("评分不能为空", toast());
		// Seven album pictures are offered but the grid keeps six, and a further add is refused
		// with a toast.
		album(f, 7);
		assertEquals(6, ((GridView) f.findViewById(R.id.gv_publish_pics)).getAdapter().getCount());
		f.findViewById(R.id.iv_addpic).performClick();
		assertEquals("最多只能选6张图片！", toast());
		int before = server.comments.size();
		// With leibie "2" the star block is hidden and no grades are needed, so content alone
		// posts a comment and finishes the screen.
		FaBuPingLun g = start(FaBuPingLun.class, new Intent().putExtra("shangpinId", "302").putExtra("dingdanId", "").putExtra("leibie", "2"));
		assertEquals(View.GONE, g.findViewById(R.id.ll_fbpl_pingxing).getVisibility());
		((EditText) g.findViewById(R.id.et_fbpl_neirong)).setText("好吃");
		g.findViewById(R.id.fabupinglun_fabu).performClick();
		waitFor(g::isFinishing);
		assertEquals(before + 1, server.comments.size());
	}

	@Test
	public void applyRefundWithReasonAmountAndPicture() throws Exception {
		String no = order(login(), "201", "1", "4");
		ShengQingShanHou s = afterSales(no, "1");
		assertTrue(texts(s).contains("服务类型|仅退款|退款原因|请选择退款原因|退款金额|最多176.00|"));
		// -1 reads the reason list and closes it; each row ends in "|" and rows are separated by
		// newlines.
		assertEquals("不想要了|\n未按约定时间发货|\n", reasons(s, -1));
		reasons(s, 0);
		// Choosing the first reason fills the amount with the full 176.00.
		assertEquals("176.00", ((EditText) s.findViewById(R.id.tv_sqsh_tuikuanjine)).getText().toString());
		((EditText) s.findViewById(R.id.et_sqsh_shuoming)).setText("拍错了");
		camera(s);
		s.findViewById(R.id.tv_sqsh_tijiaoshenqing).performClick();
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		JsonObject t = server.returns.get(server.returns.size() - 1);
		assertEquals("TuiHuoDengDai|" + ShopServer.s(t, "returnId") + "|1", opened(s, "fuwuId", "zhuangtai"));
		// The stored return carries the order id, type "1", the reason, the amount and the memo,
		// plus the one camera picture.
		assertEquals(id(no) + "|1|不想要了|176.00|拍错了", fields(t, "orderId", "type", "applyExp", "price", "memo"));
		assertEquals(1, t.getAsJsonArray("pics").size());
		assertEquals("1", ShopServer.s(orderOf(no), "returnStatus"));
	}

	@Test
	public void returnChecksAndAmountByReason() throws Exception {
		String no = order(login(), "201", "1", "5");
		ShengQingShanHou s = afterSales(no, "2");
		assertTrue(texts(s).contains("服务类型|退货退款|收货状态|未收到货|已收到货|"));
		assertEquals(4, reasons(s, -1).split("\n").length);
		EditText amount = (EditText) s.findViewById(R.id.tv_sqsh_tuikuanjine);
		// A single-digit st[0] picks that reason and expects the amount st[1]; otherwise st[0] is
		// typed (empty keeps the current text) and submitting must toast st[1]. E.g. reason 2
		// gives 168.00, the 176.00 total less the 8.00 fee, and 999 exceeds the total.
		String[][] steps = { { "", "请选择退款原因" }, { "0", "176.00" }, { "2", "168.00" }, { "999", "退款金额不能大于支付总价" }, { "100", "请选择收货状态" } };
		for (String[] st : steps) {
			if (st[0].length() == 1) {
				reasons(s, Integer.parseInt(st[0]));
				assertEquals(st[1], amount.getText().toString());
			} else {
				amount.setText(st[0].isEmpty() ? amount.getText() : st[0]);
				s.findViewById(R.id.tv_sqsh_tijiaoshenqing).performClick();
				assertEquals(st[1], toast());
			}
		}
		// Choosing "received" lets the typed 100 through, and isReceive is stored as "1".
		s.findViewById(R.id.rl_sqsh_yishoudaohuo).performClick();
		s.findViewById(R.id.tv_sqsh_tijiaoshenqing).performClick();
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals("2|不想要了|100.00|1", fields(server.returns.get(server.returns.size() - 1), "type", "applyExp", "price", "isReceive"));
	}

	// ---------------- 帮助方法 ----------------

	@Before
	public void media() {
		// Clearing and re-registering before each test keeps one test's album pictures out of the
		// next and routes media store queries to Media.
		Media.pics.clear();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** 写一张 1×1 的 PNG 图片 */
	private static File png(File f) throws Exception {
		// The file is overwritten, so this serves both new temp files and the output path the
		// camera was asked to write.
		Files.write(f.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
		return f;
	}

	/** 从相册选 n 张图：点“相册”打开相册列表，点开相册，点选图片后确定，回到 a */
	private static void album(Activity a, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Each picture is a fresh temp file whose path Media returns as a row of the album
			// query.
			Media.pics.add(png(File.createTempFile("pic", ".png")).getPath());
		}
		a.findViewById(R.id.iv_addpic).performClick();
		popup(R.id.item_popupwindows_Photo);
		Intent folders = shadowOf(a).getNextStartedActivity();
		PicFloderList_Activity l = start(PicFloderList_Activity.class, folders);
		((GridView) l.findViewById(R.id.gv_xc)).performItemClick(null, 0, 0);
		Addpic_Activity p = start(Addpic_Activity.class, next(l));
		GridView g = (GridView) p.findViewById(R.id.gv_add);
		for (int i = 0; i < n; i++) {
			g.getAdapter().getView(i, null, g).findViewById(R.id.image).performClick();
		}
		p.findViewById(R.id.tv_choice).performClick();
		// Confirming the choice also finishes the folder list, and the caller gets RESULT_OK for
		// the folders intent, as on a real return.
		assertTrue(l.isFinishing());
		shadowOf(a).receiveResult(folders, Activity.RESULT_OK, null);
	}

	/** 拍照：点“拍照”，相机把照片写到要求的文件 */
	private static void camera(Activity a) throws Exception {
		a.findViewById(R.id.iv_addpic).performClick();
		popup(R.id.item_popupwindows_camera);
		Intent cam = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The camera is simulated by writing a picture to the EXTRA_OUTPUT path the app asked for,
		// then reporting RESULT_OK.
		png(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
	}

	private static void popup(int item) {
		// Items are reached through the application's latest popup window, so the preceding click
		// must have just opened the popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** 打开退款原因的选择框：i 为 -1 时读出原因后关上，否则选第 i 个 */
	private static String reasons(Activity s, int i) {
		s.findViewById(R.id.rl_sqsh_yuanyin).performClick();
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pwindow_tuikuanyuanyin);
		String r = rows(lv);
		if (i < 0) {
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		} else {
			lv.performItemClick(null, i, i);
		}
		return r;
	}

	private static DingDanXiangQing detail(String no) throws Exception {
		DingDanXiangQing d = start(DingDanXiangQing.class, new Intent().putExtra("dingdanhao", no).putExtra("leixing", "1"));
		// The order number text appears only once the detail's reply has been displayed, so
		// waiting for it means the detail is loaded.
		waitFor(() -> texts(d).contains("订单编号|" + no));
		return d;
	}

	/** 列表显示的订单：每行的商品名和状态 */
	private static String shown(ListView lv, int n) throws Exception {
		waitFor(() -> count(lv) == n);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			View r = lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
			// Only the name and status views are read, giving name|status for each row in list
			// order.
			b.append(texts(r.findViewById(R.id.tv_gwc_dingdan_mingcheng))).append(texts(r.findViewById(R.id.tv_dingdan_tuan_zhuangtai2)));
		}
		return b.toString();
	}

	private static int count(ListView lv) {
		// Header and footer views are subtracted, so the result counts data rows only and is 0 for
		// an empty list.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static ListView list(ViewPager pager, int page) {
		return ((PullToRefreshListView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.lv_gwc_dingdan))
				.getRefreshableView();
	}

	/** 点第 i 行的按钮 */
	private static void row(ListView lv, int i, int button) {
		// A fresh view is built for data row i and its button clicked, which runs the adapter's
		// listener for that position.
		lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv).findViewById(button).performClick();
	}

	@Test
	public void orderListAfterFailedPageDeleteGoneOrderAndExpiredLogIn() throws Exception {
		ShopServer.User u = login();
		// The oldest order, placed first, ends up as the last row, on the second page.
		String oldest = order(u, "101", "1", "1");
		for (int i = 0; i < 11; i++) {
			order(u, "101", "1", "1");
		}
		WoDeDingDan w = start(WoDeDingDan.class, new Intent().putExtra("number", "0"));
		PullToRefreshListView p = (PullToRefreshListView) ((FragmentStatePagerAdapter) ((ViewPager) w.findViewById(R.id.wodedingdan_viewpager))
				.getAdapter()).getItem(0).getView().findViewById(R.id.lv_gwc_dingdan);
		ListView lv = p.getRefreshableView();
		// The first page has ten of the twelve orders, and a failed pull-up must not lose the
		// rest: the retry still brings the remaining two.
		failedPageThenNext(p, 10, 12);
		row(lv, 0, R.id.tv_gwc_dingdan_shanchu);// 翻过页后删除：从第一页重载，不重复
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_dialogyuyue_scdd_queding).performClick();
		// Twelve orders less the deleted one leave 11: ten after the reload, and one more from the
		// pull-up.
		waitFor(() -> count(lv) == 10);
		pull(p, true);
		waitFor(() -> count(lv) == 11);
		call("/webservice//xnyx/order/deleteOrder", "token", u.token, "orderId", id(oldest));// 别处已删的订单：点开时重载
		// Row 10 is the oldest order, already gone on the server; tapping it must bring the list
		// down to the ten that remain.
		row(lv, 10, R.id.rl_gwc_wddd_shangpin);
		waitFor(() -> count(lv) == 10);
		expiredLogInPullDown(u, p);
	}

	@Test
	public void bookingListAfterFailedPageAndExpiredLogIn() throws Exception {
		ShopServer.User u = login();
		for (int i = 0; i < 12; i++) {
			order(u, "103", "3", "1");
		}
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The booking fragment is hosted in a bare FragmentActivity, and its transaction is
		// executed at once so its list view can be found.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new YuYuefragment()).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.lv_gwc_yuyue);
		failedPageThenNext(p, 10, 12);
		expiredLogInPullDown(u, p);
	}

	@Test
	public void myReviewsAfterFailedPageAndExpiredLogIn() throws Exception {
		ShopServer.User u = login();
		for (int i = 0; i < 12; i++) {
			// Twelve comments posted directly give the my-reviews list two pages.
			call("/webservice//xnyx/seller/ware/comment/addComment", "token", u.token, "sellerWareId", "302", "comment", "好吃");
		}
		ShangPinPingLun s = start(ShangPinPingLun.class);
		PullToRefreshListView p = (PullToRefreshListView) s.findViewById(R.id.lv_shangpinpinglun);
		failedPageThenNext(p, 10, 12);
		expiredLogInPullDown(u, p);
	}

	@Test
	public void refundWithEmptyAmountAsksForIt() throws Exception {
		String no = order(login(), "201", "1", "4");
		ShengQingShanHou s = afterSales(no, "1");
		reasons(s, 0);
		((EditText) s.findViewById(R.id.tv_sqsh_tuikuanjine)).setText("");
		s.findViewById(R.id.tv_sqsh_tijiaoshenqing).performClick();
		assertEquals("请输入退款金额", toast());
	}

	/** 订单 no 的售后申请界面，如订单详情所开：leibie 1 仅退款，2 退货退款 */
	private ShengQingShanHou afterSales(String no, String leibie) throws Exception {
		// These extras match what the detail's refund button was checked to pass: total 176.00 and
		// fee 8.00.
		ShengQingShanHou s = start(ShengQingShanHou.class, new Intent().putExtra("yemianjinru", "1").putExtra("leibie", leibie).putExtra("dingdanId", id(no))
				.putExtra("zongjia", "176.00").putExtra("yunfei", "8.00"));
		settle();
		return s;
	}

	/** 第一页 first 行后断网上拉：转圈停下；联网再上拉，来的仍是第二页 */
	private void failedPageThenNext(PullToRefreshListView p, int first, int all) throws Exception {
		ListView lv = p.getRefreshableView();
		waitFor(() -> count(lv) == first);
		failedPullThenAgain(p, true);
		waitFor(() -> count(lv) == all);
	}

	/** 登录失效时下拉：服务器答 state false，列表清空，列表视图也得知 */
	private static void expiredLogInPullDown(ShopServer.User u, PullToRefreshListView p) throws Exception {
		ListView lv = p.getRefreshableView();
		// Clearing the user's token is what expires the login for the next request.
		u.token = null;
		pull(p, false);
		waitFor(() -> count(lv) == 0 && !p.isRefreshing());
		// The adapter's count must equal the ListView's own count, meaning the view was told the
		// data was cleared rather than keeping a stale count.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

}
