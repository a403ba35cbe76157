package com.quavavia.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavavia.AppTest;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.dingdan.WoDeDingDan;
import com.quavavia.huati.GeRenHuaTi;
import com.quavavia.server.ShopServer;
import com.quavavia.shouye.XuYaoBangZhu;
import com.quavavia.shouye.XuanZeDiZhi;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.wode.DengLu;
import com.quavavia.wode.HuaTi;
import com.quavavia.wode.ShangPinPingLun;
import com.quavavia.wode.SheZhi;
import com.quavavia.wode.ShouCang;
import com.quavavia.wode.TuiHuo;
import com.quavavia.wode.XiaoXi;
import com.quavavia.wode.XinXi;
import com.quavavia.wode.YiJianFanKui;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WoDeFragmentTest extends AppTest {
	/** 需要登录的入口 */
	private static final int[] ENTRIES = { R.id.wd_iv_shezhi, R.id.wd_rl_xinxi, R.id.wd_rl_xiaoxi, R.id.rl_wode_qunbudingdan,
			R.id.rl_wd_weiwangcheng, R.id.rl_wd_daifahuo, R.id.rl_wd_daishouhuo, R.id.rl_wd_daipingjia, R.id.rl_wd_tuikuan };

	private static MainActivity meTab() throws Exception {
		MainActivity a = start(MainActivity.class, new Intent().putExtra("xianshi", "5"));
		settle();
		return a;
	}

	private static View me(MainActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
	}

	/**
	 * Hidden views read as "", so a hidden badge compares equal to "".
	 */
	private static String text(MainActivity a, int id) {
		TextView t = (TextView) me(a).findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** 点一个入口（grid 的格子为负数 -1-位置），等它打开的下一个界面 */
	private static Intent open(MainActivity a, int entry) throws Exception {
		if (entry < 0) {
			GridView grid = (GridView) me(a).findViewById(R.id.wo_gridView);
			grid.performItemClick(null, -1 - entry, -1 - entry);
		} else {
			me(a).findViewById(entry).performClick();
		}
		// Waits because an entry may start its screen only after a server check of the token.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return next(a);
	}

	private static void assertLogin(Intent i) {
		assertEquals(DengLu.class.getName(), i.getComponent().getClassName());
		assertEquals("0", i.getStringExtra("panduan"));
	}

	@Test
	public void loggedOutOffersLogInAndSendsEachEntryToLogIn() throws Exception {
		MainActivity a = meTab();
		assertEquals("注册/登录", text(a, R.id.tv_wode_zhucedenglu));
		assertEquals(View.VISIBLE, me(a).findViewById(R.id.iv_wode_tubiao).getVisibility());
		assertLogin(open(a, R.id.tv_wode_zhucedenglu));
		// Positions 3 to 7 need login. Position 8 (-9) opens help even when logged out.
		int[] cells = { -4, -5, -6, -7, -8 };
		for (int[] group : new int[][] { ENTRIES, cells }) {
			for (int entry : group) {
				ShadowToast.reset();
				assertLogin(open(a, entry));
				assertEquals("请先登录", toast());
			}
		}
		assertEquals(XuYaoBangZhu.class.getName(), open(a, -9).getComponent().getClassName());
		me(a).findViewById(R.id.ima_wode_touxiang).performClick();
		// While logged out the avatar opens nothing.
		assertNull(next(a));
	}

	@Test
	public void afterLogInShowsNameOrderBadgesAndUnreadCount() throws Exception {
		ShopServer.User u = server.addUser("15535000001", "pw1234");
		u.nickname = "阿明";
		// The five orders make each badge a different count: 3 unfinished, 1 to ship, 2 to
		// receive, 1 to review, 1 refund.
		for (String st : new String[] { "5", "5", "4", "11", "9" }) {
			JsonObject o = new JsonObject();
			o.addProperty("userId", u.id);
			o.addProperty("status", st);
			o.addProperty("isReturnApply", st.equals("9") ? "true" : "false");
			o.addProperty("returnStatus", st.equals("9") ? "1" : "");
			server.orders.add(o);
		}
		MainActivity a = meTab();
		Intent login = open(a, R.id.tv_wode_zhucedenglu);
		DengLu d = start(DengLu.class, login);
		((EditText) d.findViewById(R.id.denglu_zhanghao)).setText(u.phone);
		((EditText) d.findViewById(R.id.denglu_mima)).setText("pw1234");
		d.findViewById(R.id.denglu_lijidenglu).performClick();
		waitFor(d::isFinishing);
		shadowOf(a).receiveResult(login, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// Every user has the platform announcements as unread messages, so the expected count
		// comes from the server's list.
		String unread = String.valueOf(server.list("announcements").size());// 平台的公告，每个用户都有
		waitFor(() -> text(a, R.id.tv_wodexiaozi_shuliang).equals(unread) && text(a, R.id.tv_wd_dshshu).equals("2"));
		assertEquals("阿明", text(a, R.id.tv_wode_zhucedenglu));
		assertEquals(View.GONE, me(a).findViewById(R.id.iv_wode_tubiao).getVisibility());
		assertEquals("1", text(a, R.id.tv_wd_dfhshu));
		assertEquals("1", text(a, R.id.tv_wd_dpjshu));
		assertEquals("3", text(a, R.id.tv_wd_wwcshu));
		assertEquals("1", text(a, R.id.tv_wd_tuishu));
	}

	@Test
	public void loggedInEntriesOpenTheirScreensAfterTokenCheck() throws Exception {
		ShopServer.User u = login();
		SPrefUtils.setInt("usrId", Integer.parseInt(u.id));
		MainActivity a = meTab();
		assertEquals("未设置昵称", text(a, R.id.tv_wode_zhucedenglu));
		Class<?>[] screens = { SheZhi.class, XinXi.class, XiaoXi.class, WoDeDingDan.class, WoDeDingDan.class, WoDeDingDan.class,
				WoDeDingDan.class, WoDeDingDan.class, TuiHuo.class };
		// Order screens get number "0" to "4" for their filter. Every other screen gets no number.
		String[] numbers = { null, null, null, "0", "1", "2", "3", "4", null };
		for (int i = 0; i < ENTRIES.length; i++) {
			Intent opened = open(a, ENTRIES[i]);
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertEquals(numbers[i], opened.getStringExtra("number"));
		}
		Class<?>[] cells = { HuaTi.class, ShangPinPingLun.class, ShouCang.class, XuanZeDiZhi.class, YiJianFanKui.class, XuYaoBangZhu.class };
		// Cells 3 to 8 map to cells[cell - 3]. Only cell 6 passes leibie "2".
		for (int cell = 3; cell < 9; cell++) {
			Intent opened = open(a, -1 - cell);
			assertEquals(cells[cell - 3].getName(), opened.getComponent().getClassName());
			assertEquals(cell == 6 ? "2" : null, opened.getStringExtra("leibie"));
		}
		Intent mine = open(a, R.id.ima_wode_touxiang);
		assertEquals(GeRenHuaTi.class.getName(), mine.getComponent().getClassName());
		assertEquals(u.id, mine.getStringExtra("useId"));
	}

	@Test
	public void expiredTokenSendsUserToLogIn() throws Exception {
		ShopServer.User u = login();
		// Dropping the token server-side makes the first token check fail. The app must then send
		// the user to login at once and again on every entry.
		u.token = null;
		MainActivity a = start(MainActivity.class, new Intent().putExtra("xianshi", "5"));
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertLogin(next(a));
		assertLogin(open(a, R.id.wd_rl_xinxi));
	}
}
