// 商城服务器的替身（测试用）：账号的接口——登录（手机号、第三方）、绑定手机、验证码、注册、找回/修改密码、退出、
// 个人信息与头像、意见反馈、投诉，以及“我的”页的令牌登录、订单数、未读消息数。
package com.quavavia.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class AccountApi {

	static void register(final ShopServer s) {
		// 第三方账号 "ptTp:ptId" -> 用户 id
		final Map<String, String> third = new HashMap<String, String>();

		// 手机号 + 密码登录
		s.on("/webservice//xnyx/personal/login", r -> {
			if (empty(r.p("phone")) || empty(r.p("password"))) {
				return ShopServer.fail("手机号和密码不能为空");
			}
			ShopServer.User u = s.login(r.p("phone"), r.p("password"));
			return u == null ? ShopServer.fail("手机号或密码错误") : loggedIn(u, "登录成功");
		});

		// 第三方登录：已绑定的账号直接登录；新账号返回平台信息（与上传的头像），由 app 去绑定手机
		s.on("/webservice//xnyx/personal/loginByThird", r -> {
			String ptTp = r.p("ptTp");
			if (empty(r.p("ptId")) || !("1".equals(ptTp) || "2".equals(ptTp) || "3".equals(ptTp))) {
				return ShopServer.fail("第三方账号信息不完整");
			}
			ShopServer.User u = s.byId(third.get(ptTp + ":" + r.p("ptId")));
			if (u != null) {
				u.token = token();
				JsonObject o = loggedIn(u, "登录成功");
				o.addProperty("isBindding", true);
				return o;
			}
			JsonObject o = ShopServer.ok();
			o.addProperty("msg", "请绑定手机号");
			o.addProperty("isBindding", false);
			o.addProperty("ptId", r.p("ptId"));
			o.addProperty("ptTp", ptTp);
			o.addProperty("memberNo", r.p("memberNo") == null ? "" : r.p("memberNo"));
			o.addProperty("pic", upload(s, r.file("file")));
			return o;
		});

		// 第三方账号绑定手机（短信验证码）：手机号已注册则绑到该账号，否则新建
		s.on("/webservice//xnyx/personal/doBindding", r -> {
			String phone = r.p("phone");
			if (!s.checkCode(phone, r.p("memcachedId"), r.p("code"))) {
				return ShopServer.fail("验证码错误");
			}
			if (empty(r.p("ptId")) || empty(r.p("ptTp"))) {
				return ShopServer.fail("第三方账号信息不完整");
			}
			ShopServer.User u = s.byPhone(phone);
			if (u == null) {
				u = s.register(phone, "");
			}
			third.put(r.p("ptTp") + ":" + r.p("ptId"), u.id);
			if (u.nickname.isEmpty() && r.p("memberNo") != null) {
				u.nickname = r.p("memberNo");
			}
			if (u.avatar.isEmpty() && r.p("pic") != null) {
				u.avatar = r.p("pic");
			}
			u.token = token();
			return loggedIn(u, "绑定成功");
		});

		// 短信验证码（“发送”：记下并打印到日志）
		s.on("/webservice//verCode/getVerCode", r -> {
			if (r.p("phone") == null || !r.p("phone").matches("\\d{11}")) {
				return ShopServer.fail("手机号码格式不正确");
			}
			JsonObject o = ShopServer.ok();
			o.addProperty("msg", "验证码已发送");
			o.addProperty("memcachedId", s.sendCode(r.p("phone")));
			return o;
		});

		// 注册
		s.on("/webservice//xnyx/personal/register", r -> {
			if (empty(r.p("password"))) {
				return ShopServer.fail("密码不能为空");
			}
			if (!s.checkCode(r.p("phone"), r.p("memcachedId"), r.p("code"))) {
				return ShopServer.fail("验证码错误");
			}
			if (s.register(r.p("phone"), r.p("password")) == null) {
				return ShopServer.fail("该手机号已注册");
			}
			return msg(ShopServer.ok(), "注册成功");
		});

		// 找回密码 / 修改密码（验证码验证手机号）
		s.on("/webservice//xnyx/personal/forgetPwd", r -> {
			if (empty(r.p("password"))) {
				return ShopServer.fail("密码不能为空");
			}
			if (!s.checkCode(r.p("phone"), r.p("memcachedId"), r.p("code"))) {
				return ShopServer.fail("验证码错误");
			}
			ShopServer.User u = s.byPhone(r.p("phone"));
			if (u == null) {
				return ShopServer.fail("该手机号未注册");
			}
			u.password = r.p("password");
			return msg(ShopServer.ok(), "密码修改成功");
		});

		// 退出登录：令牌作废
		s.on("/webservice//xnyx/personal/logout", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			u.token = null;
			return msg(ShopServer.ok(), "退出成功");
		});

		// 个人信息（字段在顶层）
		s.on("/webservice//xnyx/personal/getUserInfo", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject o = ShopServer.ok();
			o.addProperty("pic", u.avatar);
			o.addProperty("name", u.name);
			o.addProperty("nickname", u.nickname);
			o.addProperty("sex", u.sex);
			return o;
		});

		// 修改个人信息：头像文件 file，或 name / nickname / sex（1 男 2 女）
		s.on("/webservice//xnyx/personal/updateUserInfo", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			String name = r.p("name"), nickname = r.p("nickname"), sex = r.p("sex");
			if (r.file("file") == null && name == null && nickname == null && sex == null) {
				return ShopServer.fail("没有要修改的内容");
			}
			if ((name != null && name.trim().isEmpty()) || (nickname != null && nickname.trim().isEmpty())) {
				return ShopServer.fail("内容不能为空");
			}
			if (sex != null && !sex.equals("1") && !sex.equals("2")) {
				return ShopServer.fail("请选择性别");
			}
			if (r.file("file") != null) {
				u.avatar = upload(s, r.file("file"));
			}
			u.name = name == null ? u.name : name;
			u.nickname = nickname == null ? u.nickname : nickname;
			u.sex = sex == null ? u.sex : sex;
			return msg(ShopServer.ok(), "修改成功");
		});

		// 意见反馈
		s.on("/webservice//xnyx/personal/feedback", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			if (empty(r.p("content"))) {
				return ShopServer.fail("意见内容不能为空");
			}
			JsonObject f = new JsonObject();
			f.addProperty("userId", u.id);
			f.addProperty("content", r.p("content"));
			f.addProperty("time", ShopServer.now());
			s.feedback.add(f);
			return msg(ShopServer.ok(), "提交成功");
		});

		// 投诉
		s.on("/webservice//xnyx/personal/addMyComplaint", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			if (empty(r.p("content"))) {
				return ShopServer.fail("投诉内容不能为空");
			}
			JsonObject c = new JsonObject();
			c.addProperty("userId", u.id);
			c.addProperty("title", r.p("title") == null ? "" : r.p("title"));
			c.addProperty("content", r.p("content"));
			c.addProperty("time", ShopServer.now());
			s.complaints.add(c);
			return msg(ShopServer.ok(), "投诉已提交");
		});

		// 令牌登录：只读 state
		s.on("/webservice//xnyx/personal/loginByToken", r -> {
			return r.user() == null ? ShopServer.notLoggedIn() : ShopServer.ok();
		});

		// 各状态的订单数（app 拿每个值与 "0" 比较）
		s.on("/webservice//xnyx/order/getNumByStatus", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			int receipt = 0, ship = 0, appraise = 0, undone = 0, handle = 0;
			for (JsonObject o : s.orders) {
				if (!u.id.equals(ShopServer.s(o, "userId"))) {
					continue;
				}
				receipt += ShopServer.orderIn(o, "3") ? 1 : 0;
				ship += ShopServer.orderIn(o, "2") ? 1 : 0;
				appraise += ShopServer.orderIn(o, "4") ? 1 : 0;
				undone += ShopServer.orderIn(o, "6") ? 1 : 0;
				handle += waitHandle(o) ? 1 : 0;
			}
			JsonObject num = new JsonObject();
			num.addProperty("waitReceiptNum", String.valueOf(receipt));
			num.addProperty("waitShipNum", String.valueOf(ship));
			num.addProperty("waitAppraiseNum", String.valueOf(appraise));
			num.addProperty("undoneNum", String.valueOf(undone));
			num.addProperty("waitHandleNum", String.valueOf(handle));
			return ShopServer.ok("num", num);
		});

		// 未读消息数
		s.on("/webservice//xnyx/personal/getMessageNum", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			int n = 0;
			for (JsonObject m : s.messages) {
				if (u.id.equals(ShopServer.s(m, "userId")) && "0".equals(ShopServer.s(m, "isRead"))) {
					n++;
				}
			}
			JsonObject o = ShopServer.ok();
			o.addProperty("num", String.valueOf(n));
			return o;
		});
	}

	/** 登录成功的回复：token 与 user{id, pic, nickname, phone} */
	static JsonObject loggedIn(ShopServer.User u, String msg) {
		JsonObject user = new JsonObject();
		user.addProperty("id", u.id);
		user.addProperty("pic", u.avatar);
		user.addProperty("nickname", u.nickname);
		user.addProperty("phone", u.phone);
		JsonObject o = msg(ShopServer.ok(), msg);
		o.addProperty("token", u.token);
		o.add("user", user);
		return o;
	}

	static JsonObject msg(JsonObject o, String msg) {
		o.addProperty("msg", msg);
		return o;
	}

	static boolean empty(String v) {
		return v == null || v.trim().isEmpty();
	}

	static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 存下上传的图片，返回文件名；没有文件时为 "" */
	static String upload(ShopServer s, byte[] file) {
		if (file == null) {
			return "";
		}
		String name = "head_" + s.newId() + ".jpg";
		s.uploads.put(name, file);
		return name;
	}

	/** 待处理的售后：审核中，或审核通过后待退货 / 待退款 */
	static boolean waitHandle(JsonObject o) {
		if (!"true".equals(ShopServer.s(o, "isReturnApply"))) {
			return false;
		}
		String rs = ShopServer.s(o, "returnStatus"), st = ShopServer.s(o, "status");
		return rs.equals("1") || (rs.equals("2") && (st.equals("6") || st.equals("7")));
	}
}
