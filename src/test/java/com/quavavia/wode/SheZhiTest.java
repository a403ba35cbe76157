/*
 * Robolectric tests cover the settings screen and the small screens it leads to: version, about
 * page, dialling, feedback, complaint, bound phone and three fixed lists. Each test starts the
 * activity and clicks a control. It then checks the next intent, the toast, the feedback or
 * complaint the server stored, or the rows shown.
 */
package com.quavavia.wode;

import static com.quavavia.wode.DengLuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quavavia.AppTest;
import com.quavavia.R;
import com.quavavia.server.ShopServer;
import com.quavavia.shouye.XiangXiJianJie;
import com.quavavia.urtils.SPrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SheZhiTest extends AppTest {

	@Test
	public void settingsShowVersionAboutUsServicePhoneAndFeedback() throws Exception {
		login();
		SheZhi z = start(SheZhi.class);
		assertEquals("1.0", text(z, R.id.tv_shezhi_banbenhao));
		z.findViewById(R.id.rl_wd_guanyuwomen).performClick();
		Intent about = next(z);
		assertEquals(XiangXiJianJie.class.getName(), about.getComponent().getClassName());
		assertEquals("关于我们", about.getStringExtra("biaoti"));
		// The about page is the rich-text page of type 4.
		assertTrue(about.getStringExtra("dizhi").endsWith("/xnyx/h5/richtext?type=4"));
		z.findViewById(R.id.rl_wodeshezhi_kefudianhua).performClick();
		Intent dial = next(z);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dialled number must match the phone shown on the screen.
		assertEquals("tel:" + text(z, R.id.tv_shezhi_dianhua), dial.getDataString());
		z.findViewById(R.id.rl_wdsz_yijianfankui).performClick();
		assertEquals(YiJianFanKui.class.getName(), next(z).getComponent().getClassName());
	}

	@Test
	public void logOutEndsTokenOnServerAndInApp() throws Exception {
		ShopServer.User u = login();
		String token = u.token;
		SheZhi z = start(SheZhi.class);
		z.findViewById(R.id.tv_shezhi_tuichu).performClick();
		waitFor(z::isFinishing);
		// Logout finishes with result 0, which is Activity.RESULT_CANCELED.
		assertEquals(0, shadowOf(z).getResultCode());
		assertEquals("", SPrefUtils.getToken());
		// The app's stored token becomes an empty string and the server no longer finds a user for
		// the old token.
		assertNull(server.byToken(token));
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() throws Exception {
		ShopServer.User u = login();
		YiJianFanKui y = start(YiJianFanKui.class);
		y.findViewById(R.id.b_yjfk_queren).performClick();
		assertEquals("意见内容不能为空", toast());
		type(y, R.id.et_yjfk_neirong, "希望多些本地特产");
		y.findViewById(R.id.b_yjfk_queren).performClick();
		// Success shows a dialog; waiting until it has the confirm button makes sure this is that
		// dialog and not an earlier one.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tx_yijianfankui_queding) != null);
		// The newest feedback is the last entry in the server's list.
		JsonObject f = server.feedback.get(server.feedback.size() - 1);
		assertEquals(u.id, ShopServer.s(f, "userId"));
		assertEquals("希望多些本地特产", ShopServer.s(f, "content"));
		Dialog done = ShadowDialog.getLatestDialog();
		done.findViewById(R.id.tx_yijianfankui_queding).performClick();
		// Only the dialog's confirm button closes the screen.
		assertTrue(y.isFinishing());
	}

	@Test
	public void complaintIsSentAndEmptyContentRefused() throws Exception {
		ShopServer.User u = login();
		TouSu t = start(TouSu.class);
		type(t, R.id.et_wdst_biaoti, "发货太慢");
		t.findViewById(R.id.b_wdts_queren).performClick();
		// A title alone is refused with the same toast text that feedback uses.
		assertEquals("意见内容不能为空", toast());
		type(t, R.id.et_wdst_neirong, "下单一周还没发货");
		t.findViewById(R.id.b_wdts_queren).performClick();
		waitFor(t::isFinishing);
		assertEquals("投诉已提交", toast());
		JsonObject c = server.complaints.get(server.complaints.size() - 1);
		assertEquals(u.id, ShopServer.s(c, "userId"));
		assertEquals("发货太慢", ShopServer.s(c, "title"));
		assertEquals("下单一周还没发货", ShopServer.s(c, "content"));
	}

	@Test
	public void myPhoneShowsBoundPhoneAndOpensBindScreen() throws Exception {
		assertTrue(texts(start(ShouJi.class)).contains("暂无"));
		// With no usrTel stored the screen shows a placeholder, and once it is set the placeholder
		// is hidden.
		SPrefUtils.setString("usrTel", "15533000001");
		ShouJi s = start(ShouJi.class);
		assertEquals(View.GONE, s.findViewById(R.id.tv_bdsj_zanwu).getVisibility());
		assertTrue(texts(s).contains("15533000001"));
		s.findViewById(R.id.b_bdsj_queren).performClick();
		Intent bind = next(s);
		assertEquals(BangDingShouJi.class.getName(), bind.getComponent().getClassName());
		// Opening the bind screen also finishes the phone screen.
		assertTrue(s.isFinishing());
		assertNotNull(start(BangDingShouJi.class, bind).findViewById(R.id.b_ghsj_yanzheng));
	}

	@Test
	public void staticListsOpenWithTheirRows() throws Exception {
		ListView fx = (ListView) start(FenXiang.class).findViewById(R.id.lv_wodefenxiang);
		// These lists need no server data: 10 share rows, where row 1 shows the goods part and
		// hides the shop part, 10 trade records and 6 logistics companies.
		assertEquals(10, fx.getAdapter().getCount());
		View row = fx.getAdapter().getView(1, null, fx);
		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_wdfx_shangpin).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.rl_wdfx_shangjia).getVisibility());
		String jy = rows((ListView) start(JiaoYu.class).findViewById(R.id.lv_wd_jyjl));
		assertEquals(10, jy.split("\n").length);
		assertTrue(jy.startsWith("支付成功：|0|04-06   16:50:23|\n退        款：|10|"));
		String wl = rows((ListView) start(WuLiuGongSi.class).findViewById(R.id.lv_wlgs));
		assertEquals("物流公司0|\n物流公司1|\n物流公司2|\n物流公司3|\n物流公司4|\n物流公司5|\n", wl);
	}
}
