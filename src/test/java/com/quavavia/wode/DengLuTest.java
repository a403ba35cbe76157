/*
 * Tests the login screen DengLu and the phone-binding screen BangDingShouJi against ShopServer,
 * with ShareSDK test accounts for third-party sign-in and JPush's lastAlias for checking the push
 * alias. Password login stores the token, user id, name and phone through SPrefUtils and sets the
 * alias to the user id. A third-party account that is not yet bound goes to phone binding by SMS
 * code, which ends on the main screen. A later sign-in with the same account then finishes the
 * login screen directly. The static counter n gives each test fresh phone numbers and account ids.
 */
package com.quavavia.wode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quavavia.AppTest;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.server.ShopServer;
import com.quavavia.urtils.SPrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

public class DengLuTest extends AppTest {
	/**
	 * Shared by all tests in the class and never reset here, so every call in one run gets a
	 * different number.
	 */
	private static int n;

	static String phone(String prefix) {
		// Pre-increment and four-digit padding: the first call with "1553100" returns
		// "15531000001", which is eleven digits.
		return prefix + String.format("%04d", ++n);
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 点一下，等服务器回复后的 toast */
	static String clickToast(Activity a, int id) throws Exception {
		// The toast is cleared first so that the wait below only sees a toast caused by this
		// click.
		org.robolectric.shadows.ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> toast() != null);
		return toast();
	}

	/** 在登录页用手机号和密码登录，返回登录页 */
	static DengLu logIn(String phone, String password, String panduan) throws Exception {
		DengLu d = start(DengLu.class, new Intent().putExtra("panduan", panduan));
		type(d, R.id.denglu_zhanghao, phone);
		type(d, R.id.denglu_mima, password);
		org.robolectric.shadows.ShadowToast.reset();
		d.findViewById(R.id.denglu_lijidenglu).performClick();
		// Returns on either outcome: success finishes the screen, and failure shows a toast.
		waitFor(() -> d.isFinishing() || toast() != null);
		return d;
	}

	@Test
	public void phoneAndPasswordLogInStoresSessionAndReturns() throws Exception {
		String phone = phone("1553100");
		ShopServer.User u = server.addUser(phone, "pw1234");
		u.nickname = "小明";
		DengLu d = logIn(phone, "pw1234", "1");
		assertTrue(d.isFinishing());
		// A successful login finishes with result code 1.
		assertEquals(1, shadowOf(d).getResultCode());
		assertEquals(u.token, SPrefUtils.getToken());
		// The server's id is a numeric string, stored as an int under usrId.
		assertEquals(Integer.parseInt(u.id), SPrefUtils.getInt("usrId", -1));
		assertEquals("小明", SPrefUtils.getString("usrName", ""));
		assertEquals(phone, SPrefUtils.getString("usrTel", ""));
		// settle lets the pending alias call run before lastAlias is read.
		settle();
		assertEquals(u.id, JPushInterface.lastAlias());
	}

	@Test
	public void logInRefusesEmptyFieldsAndShowsServerMessage() throws Exception {
		String phone = phone("1553100");
		server.addUser(phone, "pw1234");
		DengLu d = start(DengLu.class, new Intent().putExtra("panduan", "0"));
		d.findViewById(R.id.denglu_lijidenglu).performClick();
		// These toasts are read without waiting, so the empty-field checks happen before any
		// server reply. The phone is checked before the password.
		assertEquals("手机号不能为空", toast());
		type(d, R.id.denglu_zhanghao, phone);
		d.findViewById(R.id.denglu_lijidenglu).performClick();
		assertEquals("密码不能为空", toast());
		type(d, R.id.denglu_mima, "wrong");
		assertEquals("手机号或密码错误", clickToast(d, R.id.denglu_lijidenglu));
		assertFalse(d.isFinishing());
		// A failed login leaves the stored token empty.
		assertEquals("", SPrefUtils.getToken());
	}

	@Test
	public void qqLogInOfNewAccountBindsPhoneThenLogsInDirectly() throws Exception {
		File icon = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qq.png");
		// A real 8x8 PNG is written so the avatar can be read and uploaded; server.uploads must
		// then hold non-empty bytes under the pic key.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", icon);
		// Including n in the openid gives an account the server has not bound before.
		ShareSDK.setTestAccount(QZone.NAME, "qq-openid-" + n, "QQ小明", "file://" + icon.getAbsolutePath());
		DengLu d = start(DengLu.class, new Intent().putExtra("panduan", "0"));
		d.findViewById(R.id.dl_qq).performClick();
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent bind = next(d);
		assertEquals(BangDingShouJi.class.getName(), bind.getComponent().getClassName());
		JSONObject xinxi = new JSONObject(bind.getStringExtra("xinxi"));
		assertEquals("1", xinxi.getString("ptTp"));
		assertEquals("QQ小明", xinxi.getString("memberNo"));
		assertTrue(server.uploads.get(xinxi.getString("pic")).length > 0);

		String phone = phone("1553100");
		BangDingShouJi b = start(BangDingShouJi.class, bind);
		type(b, R.id.et_ghsj_shoujji, phone);
		b.findViewById(R.id.b_ghsj_yanzheng).performClick();
		// The code button switching to a countdown ending in 秒 means the server has sent the code,
		// so lastCode can be read.
		waitFor(() -> text(b, R.id.b_ghsj_yanzheng).endsWith("秒"));
		type(b, R.id.ed_ghsj_yanzhengma, server.lastCode(phone));
		b.findViewById(R.id.b_ghsj_queren).performClick();
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		Intent main = next(b);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("5", main.getStringExtra("xianshi"));
		ShopServer.User u = server.byPhone(phone);
		assertEquals(u.token, SPrefUtils.getToken());
		assertEquals("QQ小明", SPrefUtils.getString("usrName", ""));
		// The uploaded avatar's key becomes the new account's avatar.
		assertEquals(xinxi.getString("pic"), u.avatar);

		// Only the token is removed. The second sign-in finds the bound account and finishes
		// without starting another screen.
		SPrefUtils.remove("token");
		DengLu again = start(DengLu.class, new Intent().putExtra("panduan", "0"));
		again.findViewById(R.id.dl_qq).performClick();
		waitFor(again::isFinishing);
		assertNull(next(again));
		assertEquals("登录成功", toast());
		assertEquals(u.token, SPrefUtils.getToken());
		settle();
		assertEquals(u.id, JPushInterface.lastAlias());
	}

	@Test
	public void cancelledSignInShowsToast() throws Exception {
		// Null account details make the sign-in come back as cancelled.
		ShareSDK.setTestAccount(SinaWeibo.NAME, null, null, null);
		DengLu d = start(DengLu.class, new Intent().putExtra("panduan", "0"));
		d.findViewById(R.id.dl_weibo).performClick();
		settle();
		assertEquals("取消授权！", toast());
		assertNull(next(d));
	}

	@Test
	public void bindChecksPhoneAndCode() throws Exception {
		String xinxi = "{\"ptId\":\"wx-" + n + "\",\"ptTp\":\"2\",\"memberNo\":\"微信\",\"pic\":\"\"}";
		BangDingShouJi b = start(BangDingShouJi.class, new Intent().putExtra("xinxi", xinxi));
		b.findViewById(R.id.b_ghsj_yanzheng).performClick();
		assertEquals("手机号码不能为空", toast());
		// Four digits fail the length check on both the code button and the confirm button.
		type(b, R.id.et_ghsj_shoujji, "1553");
		b.findViewById(R.id.b_ghsj_yanzheng).performClick();
		assertEquals("手机号码位数不对", toast());
		b.findViewById(R.id.b_ghsj_queren).performClick();
		assertEquals("手机号码位数不对", toast());
		String phone = phone("1553100");
		type(b, R.id.et_ghsj_shoujji, phone);
		b.findViewById(R.id.b_ghsj_queren).performClick();
		assertEquals("验证码不能为空", toast());
		// A code entered before any SMS was requested is refused with its own message.
		type(b, R.id.ed_ghsj_yanzhengma, "000000");
		b.findViewById(R.id.b_ghsj_queren).performClick();
		assertEquals("您还没有短信验证", toast());
		b.findViewById(R.id.b_ghsj_yanzheng).performClick();
		waitFor(() -> text(b, R.id.b_ghsj_yanzheng).endsWith("秒"));
		// Uses whichever of two codes differs from the real one, so the wrong-code path is reached
		// even if the server generated 000000.
		type(b, R.id.ed_ghsj_yanzhengma, server.lastCode(phone).equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", clickToast(b, R.id.b_ghsj_queren));
		// A failed binding must not create an account for the phone.
		assertNull(server.byPhone(phone));
	}

	@Test
	public void qqLogInGoesOnWhenItsAvatarCannotBeLoaded() throws Exception {
		// phone("") returns only the padded counter, which gives a fresh account id; the icon path
		// points to no file, so loading the avatar fails.
		ShareSDK.setTestAccount(QZone.NAME, "qq-noicon-" + phone(""), "QQ小红", "file:///nonexistent/qq.png");
		DengLu d = start(DengLu.class, new Intent().putExtra("panduan", "0"));
		d.findViewById(R.id.dl_qq).performClick();
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent bind = next(d);
		assertEquals(BangDingShouJi.class.getName(), bind.getComponent().getClassName());
		assertEquals("QQ小红", new JSONObject(bind.getStringExtra("xinxi")).getString("memberNo"));
	}
}
