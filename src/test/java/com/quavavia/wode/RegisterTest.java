/*
 * Robolectric tests cover registering, resetting a forgotten password and changing it from
 * settings, against the in-memory ShopServer. Each flow asks for an SMS code and reads the code
 * the server issued for that phone. It then fills the form, submits, and checks the toast and the
 * password the server stores. The checking tests submit after each single change and match the
 * toast expected at that step.
 */
package com.quavavia.wode;

import static com.quavavia.wode.DengLuTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.quavavia.AppTest;
import com.quavavia.R;
import com.quavavia.server.ShopServer;
import com.quavavia.shouye.XiangXiJianJie;
import com.quavavia.urtils.SPrefUtils;

import org.junit.Test;

public class RegisterTest extends AppTest {

	/** 填手机号，点获取验证码，等倒计时开始（app 已拿到 memcachedId） */
	private static void requestCode(Activity a, int phoneId, int buttonId, String phone) throws Exception {
		type(a, phoneId, phone);
		a.findViewById(buttonId).performClick();
		waitFor(() -> text(a, buttonId).endsWith("秒"));
	}

	/** 逐步填一项（或点一下图片）再提交，每步应看到对应的提示 */
	private static void steps(Activity a, int submit, int[] fields, String[] values, String[] toasts) {
		// The three arrays line up by index. A field of 0 changes nothing, so that step only
		// submits. A field with an empty value is clicked, not typed, which is how the agreement
		// image is ticked.
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != 0 && values[i].isEmpty()) {
				a.findViewById(fields[i]).performClick();
			} else if (fields[i] != 0) {
				type(a, fields[i], values[i]);
			}
			a.findViewById(submit).performClick();
			// The toast is read right after the click, so every check here must toast without
			// waiting on the server.
			assertEquals(toasts[i], toast());
		}
	}

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		Register r = start(Register.class);
		r.findViewById(R.id.tv_zhuce_yudu).performClick();
		Intent page = next(r);
		assertEquals(XiangXiJianJie.class.getName(), page.getComponent().getClassName());
		assertEquals("协议", page.getStringExtra("biaoti"));
		// The agreement link opens the web-page screen on the protocol page.
		assertTrue(page.getStringExtra("dizhi").endsWith("/resource/static/h5/xnyx/protocol.html"));

		String phone = phone("1553200");
		requestCode(r, R.id.register_shoujji, R.id.b_register_yanzheng, phone);
		type(r, R.id.et_register_yanzhengma, server.lastCode(phone));
		type(r, R.id.et_register_shezhimima, "abc123");
		type(r, R.id.et_register_querenmima, "abc123");
		// The agreement must be ticked before submitting, as the checking test shows.
		r.findViewById(R.id.im_zhuce_yuduzhuangtai).performClick();
		r.findViewById(R.id.b_register_queding).performClick();
		waitFor(r::isFinishing);
		assertEquals("注册成功", toast());
		assertEquals("abc123", server.byPhone(phone).password);

		// The new account must log in, and the app must keep the token the server issued.
		assertTrue(logIn(phone, "abc123", "0").isFinishing());
		assertEquals(server.byPhone(phone).token, SPrefUtils.getToken());
	}

	@Test
	public void registerChecksEachInputAndServerChecksCodeAndPhone() throws Exception {
		Register r = start(Register.class);
		r.findViewById(R.id.b_register_yanzheng).performClick();
		assertEquals("手机号码不能为空", toast());
		type(r, R.id.register_shoujji, "155320");
		r.findViewById(R.id.b_register_yanzheng).performClick();
		assertEquals("手机号码位数不对", toast());
		int[] fields = { 0, R.id.et_register_yanzhengma, R.id.et_register_shezhimima, R.id.et_register_querenmima,
				R.id.im_zhuce_yuduzhuangtai, R.id.et_register_querenmima };
		String[] values = { "", "123456", "abc123", "abc124", "", "abc123" };
		// In step 1 the empty form reports the missing code; step 2 types a code and the missing
		// password is reported. In step 5 the agreement is ticked, so the mismatched confirmation
		// abc124 is reported. Step 6 fixes it, leaving only the missing SMS request.
		String[] toasts = { "验证码不能为空", "设置登录密码不能为空", "确认登录密码不能为空", "您还未阅读协议", "密码不一致", "您没有短信验证" };
		steps(r, R.id.b_register_queding, fields, values, toasts);
		ShopServer.User old = server.addUser(phone("1553200"), "old123");
		requestCode(r, R.id.register_shoujji, R.id.b_register_yanzheng, old.phone);
		// This picks a code sure to differ from the issued one: 654321 when the server sent
		// 123456, otherwise 123456.
		type(r, R.id.et_register_yanzhengma, server.lastCode(old.phone).equals("123456") ? "654321" : "123456");
		assertEquals("验证码错误", clickToast(r, R.id.b_register_queding));
		type(r, R.id.et_register_yanzhengma, server.lastCode(old.phone));
		// With the right code the server refuses the taken phone, and the existing password is
		// left as it was.
		assertEquals("该手机号已注册", clickToast(r, R.id.b_register_queding));
		assertEquals("old123", old.password);
		assertFalse(r.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() throws Exception {
		String phone = phone("1553200");
		server.addUser(phone, "old123");
		Forget f = start(Forget.class);
		requestCode(f, R.id.forget_shoujji, R.id.b_forget_yanzheng, phone);
		type(f, R.id.et_forget_yanzhengma, server.lastCode(phone));
		type(f, R.id.et_forget_shezhimima, "new456");
		type(f, R.id.et_forget_querenmima, "new456");
		f.findViewById(R.id.b_forget_queding).performClick();
		waitFor(f::isFinishing);
		assertEquals("密码修改成功", toast());

		// The old password must now fail and the new one succeed.
		assertFalse(logIn(phone, "old123", "0").isFinishing());
		assertEquals("手机号或密码错误", toast());
		assertTrue(logIn(phone, "new456", "0").isFinishing());
	}

	@Test
	public void forgetChecksEachInput() throws Exception {
		Forget f = start(Forget.class);
		int[] fields = { 0, R.id.forget_shoujji, R.id.et_forget_yanzhengma, R.id.et_forget_shezhimima, R.id.et_forget_querenmima };
		String[] values = { "", "15532009999", "123456", "abc123", "abc123" };
		// Here the phone is typed at step 2, so the last step fails only for the missing SMS
		// request.
		String[] toasts = { "手机号码不能为空", "验证码不能为空", "设置密码不能为空", "密码不一致", "您还没有短信验证" };
		steps(f, R.id.b_forget_queding, fields, values, toasts);
	}

	@Test
	public void passwordIsChangedFromSettings() throws Exception {
		ShopServer.User u = login();
		SheZhi z = start(SheZhi.class);
		z.findViewById(R.id.rl_shezhi_wangjimima).performClick();
		Intent i = next(z);
		assertEquals(XiuGaiMiMa.class.getName(), i.getComponent().getClassName());
		XiuGaiMiMa x = start(XiuGaiMiMa.class, i);
		requestCode(x, R.id.wangjimima_shoujji, R.id.b_wangjimima_yanzheng, u.phone);
		type(x, R.id.wangjimami_yanzhengma, server.lastCode(u.phone));
		type(x, R.id.wangjimima_shezhimima, "chg789");
		x.findViewById(R.id.b_wangjimima_queren).performClick();
		// The confirmation is left empty first, so its check is seen before any request.
		assertEquals("确认登录密码不能为空", toast());
		type(x, R.id.wangjimima_querenmima, "chg789");
		x.findViewById(R.id.b_wangjimima_queren).performClick();
		waitFor(x::isFinishing);
		assertEquals("密码修改成功", toast());
		// The earlier password must stop working once the change succeeds.
		assertNull(server.login(u.phone, "123456"));
		assertNotNull(server.login(u.phone, "chg789"));
	}
}
