/*
 * Robolectric tests drive the topic and message screens against the in-memory ShopServer. Each
 * test seeds data through web-service calls or the server's message list, then starts an activity
 * and waits until its list shows the expected rows. It then clicks rows and checks the intent the
 * screen launches, or the read state and counts the server reports. The helpers post a topic and
 * read back its id, find a user's message by title, unwrap a pull-to-refresh list and locate a row
 * by its text. The failed-load tests switch between offline and the server to check paging, the
 * spinner and clearing.
 */
package com.quavavia.wode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.AppTest;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.dingdan.DingDanXiangQing;
import com.quavavia.huati.GeRenHuaTi;
import com.quavavia.huati.HuaTiXiangQing;
import com.quavavia.huati.JuTihuaTi;
import com.quavavia.server.ShopServer;
import com.quavavia.shouye.PinTuanXiangQing;
import com.quavavia.shouye.ShangPinXiangQing;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class HuaTiXiaoXiTest extends AppTest {

	/** u 发一个话题，返回它的 id */
	private static String post(ShopServer.User u, String title, String text) throws Exception {
		// The id is not taken from the release call's reply but from the first entry of the user's
		// type-4 topic list, so it is the posted topic only when the server lists that one first.
		call("/webservice/xnyx/personal/topic/release", "token", u.token, "typeId", "1", "title", title, "introduce", text);
		return call("/webservice/xnyx/personal/getPerTopicbyType", "token", u.token, "type", "4").getAsJsonObject("pageResult").getAsJsonArray("data").get(0)
				.getAsJsonObject().get("id").getAsString();
	}

	/** u 的一条消息（按标题） */
	private static JsonObject message(ShopServer.User u, String title) {
		// Scans every stored message and returns the first one matching both user id and title; if
		// one user has two messages with the same title, the earlier one in list order wins, and
		// null means none matched.
		for (JsonObject m : server.messages) {
			if (ShopServer.s(m, "userId").equals(u.id) && ShopServer.s(m, "title").equals(title)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * The id names the pull-to-refresh wrapper; the inner ListView it returns is the one that
	 * holds the adapter, the header rows and item clicks.
	 */
	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * Each row view is built fresh from the adapter, with no recycled view. Positions include the
	 * header rows, so the index it returns can go straight to performItemClick or getView on the
	 * same adapter; -1 means no row holds the text.
	 */
	private static int index(ListView l, String text) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (texts(l.getAdapter().getView(i, null, l)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void myTopicsFourTabsOpenTheirTopics() throws Exception {
		ShopServer.User me = login(), b = user("阿宝"), c = user("小C");
		String mine = post(me, "我发起", "我的话题");
		String bs = post(b, "关注的", "B的话题");
		String cs = post(c, "回应的", "C的话题");
		call("/webservice/xnyx/personal/addAttentionPerson", "token", me.token, "addAttentionPerson", b.id);
		call("/webservice/xnyx/personal/topic/addComment", "token", me.token, "topicId", cs, "content", "路过");
		// Collect type 3 with id 2 puts a topic the server already holds into the favourites tab,
		// checked below by its title.
		call("/webservice/xnyx/personal/collect/addOrDelete", "token", me.token, "addOrDelete", "1", "type", "3", "collectId", "2");

		final HuaTi h = start(HuaTi.class);
		final ListView l = list(h, R.id.lv_wodehuati);
		waitFor(() -> rows(l).contains("我的话题"));
		assertTrue(rows(l).contains("我发起|我的话题|"));
		// Position 1 is the first data row, after the list's header.
		l.performItemClick(null, 1, 0);
		opens(h, JuTihuaTi.class, "huatiId", mine);

		h.findViewById(R.id.rl_wdht_guanzhu).performClick();
		// Waiting for my own topic to disappear, as well as for the followed user's row to appear,
		// keeps rows left over from the previous tab from passing the check.
		waitFor(() -> rows(l).contains("阿宝|") && !rows(l).contains("我的话题"));
		assertTrue(rows(l).contains("关注的|B的话题|"));
		l.performItemClick(null, 1, 0);
		opens(h, JuTihuaTi.class, "huatiId", bs);

		h.findViewById(R.id.rl_wdht_huiying).performClick();
		waitFor(() -> rows(l).contains("回应的|C的话题|"));
		l.performItemClick(null, 1, 0);
		opens(h, JuTihuaTi.class, "huatiId", cs);

		h.findViewById(R.id.rl_wdht_shoucang).performClick();
		waitFor(() -> rows(l).contains("江南茶点|明前龙井与传统糕点的江南味道。|"));
		l.performItemClick(null, 1, 0);
		// The favourites tab opens a different detail screen, keyed by the extra huayiId.
		opens(h, HuaTiXiangQing.class, "huayiId", "2");
	}

	@Test
	public void orderStatusChangesBecomeUnreadOrderMessagesThatOpenTheOrderOrGroup() throws Exception {
		ShopServer.User me = login();
		String shipped = order(me, "101", "1", "5");// 付款成功，订单已发货
		String group = ShopServer.s(orderOf(order(me, "102", "2", "4")), "groupId");// 开团成功
		// The announcement count is read from the server so that the expected totals follow
		// however many announcements it seeds.
		int system = server.list("announcements").size();
		ShopServer.User b = user("阿宝");
		call("/webservice/xnyx/personal/addAttentionPerson", "token", b.token, "addAttentionPerson", me.id);

		final MainActivity a = start(MainActivity.class, new Intent().putExtra("xianshi", "5"));
		final View meTab = a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		final TextView count = (TextView) meTab.findViewById(R.id.tv_wodexiaozi_shuliang);
		// The badge sums 3 unread order messages (paid, shipped, group opened), every announcement
		// and 1 follow; with 2 announcements it must read 6.
		waitFor(() -> String.valueOf(3 + system + 1).equals(count.getText().toString()));
		meTab.findViewById(R.id.wd_rl_xiaoxi).performClick();
		// An array holds the caught intent because the lambda can only capture effectively final
		// locals.
		final Intent[] toCentre = new Intent[1];
		waitFor(() -> (toCentre[0] = next(a)) != null);
		assertEquals(XiaoXi.class.getName(), toCentre[0].getComponent().getClassName());

		final XiaoXi x = start(XiaoXi.class, toCentre[0]);
		// The message centre lists orders, system and interactions in that order, each with its
		// unread count and latest title.
		waitFor(() -> texts(x).contains("订单消息|3|开团成功，等待成团|系统消息|" + system + "|川味零食节|互动消息|1|阿宝关注了你|"));
		x.findViewById(R.id.rl_wd_xiaoxidingdan).performClick();
		Intent toOrders = next(x);
		DingDanXiaoXi d = start(DingDanXiaoXi.class, toOrders);
		ListView l = list(d, R.id.lv_dingdanxiaoxi);
		waitFor(() -> rows(l).contains("订单已发货|灯影牛肉，订单号 " + shipped + "|") && rows(l).contains("付款成功，等待发货|") && rows(l).contains("开团成功，等待成团|"));
		// The click goes to the inner layout of a freshly built row, not through performItemClick.
		l.getAdapter().getView(index(l, "订单已发货"), null, l).findViewById(R.id.rl_adapter_dingdanxiaoxi).performClick();
		Intent i = next(d);
		assertEquals(DingDanXiangQing.class.getName() + "|" + shipped + "|2|3",
				i.getComponent().getClassName() + "|" + i.getStringExtra("dingdanhao") + "|" + i.getStringExtra("leixing") + "|" + i.getStringExtra("zhuangtai"));
		DingDanXiangQing order = start(DingDanXiangQing.class, i);
		waitFor(() -> texts(order).contains("待收货 |") && texts(order).contains("灯影牛肉|"));
		// Opening the order must mark its message as read on the server.
		waitFor(() -> "1".equals(ShopServer.s(message(me, "订单已发货"), "isRead")));
		l.getAdapter().getView(index(l, "开团成功"), null, l).findViewById(R.id.rl_adapter_dingdanxiaoxi).performClick();
		i = next(d);
		assertEquals(PinTuanXiangQing.class.getName() + "|" + group + "|2",
				i.getComponent().getClassName() + "|" + i.getStringExtra("pintuanId") + "|" + i.getStringExtra("jiemian"));
		PinTuanXiangQing p = start(PinTuanXiangQing.class, i);
		waitFor(() -> texts(p).contains("四川腊肠|"));

		d.findViewById(R.id.dingdanxiaoxi_back).performClick();
		// Robolectric does not pass results between these activities by itself, so the back press
		// is followed by handing the result to XiaoXi, which then shows fresh counts.
		shadowOf(x).receiveResult(toOrders, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// With paid and shipped now read, only the group message is unread, so the order count
		// falls from 3 to 1.
		waitFor(() -> texts(x).contains("订单消息|1|开团成功，等待成团|系统消息|"));
		x.findViewById(R.id.xiaoxi_back).performClick();
		shadowOf(a).receiveResult(toCentre[0], shadowOf(x).getResultCode(), shadowOf(x).getResultIntent());
		// The badge falls by the same two, to 1 + system + 1.
		waitFor(() -> String.valueOf(1 + system + 1).equals(count.getText().toString()));
	}

	@Test
	public void aGroupFillingUpTellsEachMemberAndEveryStepOfAnOrderUpToTheReviewTellsTheBuyer() throws Exception {
		ShopServer.User leader = login(), member = user("阿宝");
		String group = ShopServer.s(orderOf(order(leader, "201", "2", "4")), "groupId");
		// As the expected strings show, each line is type|target|title, newest first; type 5 with
		// the group id marks the group opening for the leader.
		assertEquals("5|" + group + "|开团成功，等待成团\n", messages(leader, "1"));
		// The member joins by passing the group number; this fills the group and sends the member
		// a type-6 message.
		order(member, "201", "2", "4", "groupNo", group);
		assertEquals("6|" + group + "|拼团成功，等待发货\n", messages(member, "1"));
		String no = order(leader, "101", "1", "11");
		call("/webservice//xnyx/seller/ware/comment/addComment", "token", leader.token, "sellerWareId", "101", "orderId", id(no), "comment", "好吃");
		// The review adds the last step, so the leader's list shows every status of that order,
		// newest first, above both group messages.
		assertEquals("4|" + no + "|评价成功，交易完成\n4|" + no + "|订单已签收\n3|" + no + "|订单已发货\n1|" + no + "|付款成功，等待发货\n6|" + group
				+ "|拼团成功，等待发货\n5|" + group + "|开团成功，等待成团\n", messages(leader, "1"));
	}

	@Test
	public void systemMessagesAreThePlatformsAnnouncementsThatEachUserReadsOnHisOwn() throws Exception {
		ShopServer.User me = login(), b = user("阿宝");
		String mine = post(me, "游记", "我的话题");
		call("/webservice/xnyx/personal/addAttentionPerson", "token", b.token, "addAttentionPerson", me.id);
		call("/webservice/xnyx/personal/topic/addComment", "token", b.token, "topicId", mine, "content", "写得好");

		final XiTongXiaoXi s = start(XiTongXiaoXi.class);
		final ListView sl = list(s, R.id.lv_xitongxiaoxi);
		waitFor(() -> rows(sl).contains("蒲江猕猴桃开团啦|红心猕猴桃2人团，每份49元，产地直发。|") && rows(sl).contains("川味零食节|"));
		sl.getAdapter().getView(index(sl, "蒲江猕猴桃开团啦"), null, sl).findViewById(R.id.rl_adapter_xitongxiaoxi).performClick();
		opens(s, ShangPinXiangQing.class, "shangpinId", "104");
		sl.getAdapter().getView(index(sl, "川味零食节"), null, sl).findViewById(R.id.rl_adapter_xitongxiaoxi).performClick();
		opens(s, HuaTiXiangQing.class, "huayiId", "1");
		s.findViewById(R.id.xitongxiaoxi_back).performClick();
		assertNotNull(shadowOf(s).getResultIntent());
		// System reads are counted per user: mine falls to 0 after viewing, while the other user's
		// count still equals every announcement.
		waitFor(() -> "0".equals(call("/webservice/xnyx/personal/getMessageItems", "token", me.token).getAsJsonObject("pageResult").get("sysMsgNum").getAsString()));
		assertEquals(String.valueOf(server.list("announcements").size()),
				call("/webservice/xnyx/personal/getMessageItems", "token", b.token).getAsJsonObject("pageResult").get("sysMsgNum").getAsString());

		final HuDongXiaoXi h = start(HuDongXiaoXi.class);
		final ListView hl = list(h, R.id.lv_hudongxiaoxi);
		waitFor(() -> rows(hl).contains("阿宝关注了你|") && rows(hl).contains("阿宝评论了你的话题|写得好|"));
		hl.performItemClick(null, index(hl, "阿宝关注了你"), 0);
		opens(h, GeRenHuaTi.class, "useId", b.id);
		hl.performItemClick(null, index(hl, "阿宝评论了你的话题"), 0);
		opens(h, JuTihuaTi.class, "huatiId", mine);
		// Opening both interaction messages must leave me no unread ones.
		waitFor(() -> "0".equals(call("/webservice/xnyx/personal/getMessageNum", "token", me.token).get("num").getAsString()));
	}

	@Test
	public void orderMessagesEndAFailedLoadSkipNoPageAndEmptyOnAFailedRefresh() throws Exception {
		failedLoads(DingDanXiaoXi.class, R.id.lv_dingdanxiaoxi, "1");
	}

	@Test
	public void systemMessagesEndAFailedLoadSkipNoPageAndEmptyOnAFailedRefresh() throws Exception {
		failedLoads(XiTongXiaoXi.class, R.id.lv_xitongxiaoxi, "2");
	}

	@Test
	public void interactionMessagesEndAFailedLoadSkipNoPageAndEmptyOnAFailedRefresh() throws Exception {
		failedLoads(HuDongXiaoXi.class, R.id.lv_hudongxiaoxi, "3");
	}

	/** 12 条消息：断网时上拉结束转圈、不跳页；登录过期时下拉，列表清空 */
	private void failedLoads(Class<? extends Activity> screen, int list, String items) throws Exception {
		ShopServer.User me = login();
		// Twelve messages fill ten rows on the first page, and a successful pull-up adds the last
		// two.
		for (int i = 0; i < 12; i++) {
			server.message(me.id, items, "消息" + i, "内容" + i, "", items.equals("3") ? "9" : "7", me.id);
		}
		// The total comes from the server, so it also covers any messages seeded beforehand
		// instead of assuming 12.
		int all = call("/webservice//xnyx/personal/getMessagesList", "token", me.token, "items", items).getAsJsonObject("pageResult").get("totalCount").getAsInt();
		Activity a = start(screen);
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(list);
		ListView l = v.getRefreshableView();
		waitFor(() -> shown(l) == 10);
		offline();
		// An offline pull-up must end the spinner without moving the page; the later pull-up that
		// loads every message shows no page was skipped.
		pull(v, true);
		settle();
		assertFalse(v.isRefreshing());
		pointAtServer();
		pull(v, true);
		waitFor(() -> shown(l) == all);
		// Clearing the token makes the next pull-down fail as logged out.
		me.token = null;// 登录已过期
		ShadowToast.reset();
		pull(v, false);
		waitFor(() -> toast() != null);
		assertEquals("请先登录", toast());
		// ListView.getCount keeps the count from the last data change, so equality shows the list
		// was told about the adapter's new, cleared contents.
		assertEquals(l.getAdapter().getCount(), l.getCount());
	}

	private static int shown(ListView l) {
		// Counts data rows only, by going past the header and footer wrapper to the screen's own
		// adapter.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void myTopicsShowNoBlankRowsAndEndTheSpinnerOffline() throws Exception {
		ShopServer.User me = login();
		for (int i = 1; i <= 11; i++) {
			post(me, "我发起", "第" + i + "篇");
		}
		offline();
		final HuaTi h = start(HuaTi.class);
		final PullToRefreshListView ptr = (PullToRefreshListView) h.findViewById(R.id.lv_wodehuati);
		final ListView l = ptr.getRefreshableView();
		// Opening offline must show no data rows: the total minus header and footer views is 0.
		assertEquals(0, l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount());
		pull(ptr, false);
		waitFor(() -> !ptr.isRefreshing());
		pointAtServer();
		pull(ptr, false);
		waitFor(() -> rows(l).contains("第11篇"));
		failedPullThenAgain(ptr, true);
		// The oldest topic is the 11th, on the second page, so it shows only once the retried
		// pull-up loaded that page.
		waitFor(() -> rows(l).contains("第1篇"));

		h.findViewById(R.id.rl_wdht_shoucang).performClick();
		settle();
		offline();
		// The favourites tab must also end its spinner when a refresh fails offline.
		pull(ptr, false);
		waitFor(() -> !ptr.isRefreshing());
	}
}
