// 商城服务器的替身（测试用）：“我的”页登录后的接口（WoDeFragment：令牌登录、订单数、未读消息数）。
package com.quavavia.server;

import com.google.gson.JsonObject;

class AccountApi {

	static void register(final ShopServer s) {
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

	/** 待处理的售后：审核中，或审核通过后待退货 / 待退款 */
	static boolean waitHandle(JsonObject o) {
		if (!"true".equals(ShopServer.s(o, "isReturnApply"))) {
			return false;
		}
		String rs = ShopServer.s(o, "returnStatus"), st = ShopServer.s(o, "status");
		return rs.equals("1") || (rs.equals("2") && (st.equals("6") || st.equals("7")));
	}
}
