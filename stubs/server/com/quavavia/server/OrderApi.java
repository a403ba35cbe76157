// 商城服务器的替身（测试用）：下单与售后的接口——收货地址与省市区、下单（减库存）、确认订单与支付查询、订单列表与详情、
// 确认收货、删除、物流、猜你喜欢、商品评价、退款/退货（原因、申请、撤销、寄回物流、进度）。
// 支付是计费服务：它的替身只回答“未支付”，订单只由测试自己调用 markPaid 标为已付款；发货、售后审核、退款由测试调用 ship / review / refund（商家与平台的一方）。
// 订单状态的每次变化（付款、发货、收货、评价、售后的每一步）给买家一条未读的订单消息（tell）。
package com.quavavia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderApi {

	/** 每单的配送费 */
	static final String FEE = "8.00";

	static void register(final ShopServer s) {
		// ---------------- 收货地址 ----------------
		s.on("/webservice//xnyx/address/loadAddress", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonArray a = new JsonArray();
			for (JsonObject d : s.addresses) {
				if (u.id.equals(ShopServer.s(d, "userId"))) {
					a.add(brief(d, "id", "name", "phone", "province", "city", "area", "address", "attr", "code"));
				}
			}
			return ShopServer.ok("addressList", a);
		});

		s.on("/webservice//xnyx/address/add", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			String bad = checkAddress(s, r);
			if (bad != null) {
				return ShopServer.fail(bad);
			}
			JsonObject d = new JsonObject();
			d.addProperty("id", s.newId());
			d.addProperty("userId", u.id);
			fillAddress(d, r);
			s.addresses.add(d);
			return msg(ShopServer.ok(), "增加地址成功");
		});

		s.on("/webservice//xnyx/address/update", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject d = address(s, u, r.p("id"));
			if (d == null) {
				return ShopServer.fail("地址不存在");
			}
			String bad = checkAddress(s, r);
			if (bad != null) {
				return ShopServer.fail(bad);
			}
			fillAddress(d, r);
			return msg(ShopServer.ok(), "修改地址成功");
		});

		s.on("/webservice//xnyx/address/delete", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject d = address(s, u, r.p("addressId"));
			if (d == null) {
				return ShopServer.fail("地址不存在");
			}
			s.addresses.remove(d);
			return msg(ShopServer.ok(), "删除成功");
		});

		// 省、市、区县：裸数组 [{name}]
		s.on("/webservice/address/getProvince", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject p : s.list("regions")) {
				a.add(named(ShopServer.s(p, "name")));
			}
			return a;
		});

		s.on("/webservice/address/getCity", r -> {
			JsonArray a = new JsonArray();
			JsonObject p = region(s.catalogue().getAsJsonArray("regions"), r.p("province"));
			if (p != null) {
				for (JsonElement c : p.getAsJsonArray("cities")) {
					a.add(named(ShopServer.s(c.getAsJsonObject(), "name")));
				}
			}
			return a;
		});

		s.on("/webservice/address/getArea", r -> {
			JsonArray a = new JsonArray();
			JsonObject p = region(s.catalogue().getAsJsonArray("regions"), r.p("province"));
			JsonObject c = p == null ? null : region(p.getAsJsonArray("cities"), r.p("city"));
			if (c != null) {
				for (JsonElement area : c.getAsJsonArray("areas")) {
					a.add(named(area.getAsString()));
				}
			}
			return a;
		});

		// ---------------- 下单与支付 ----------------
		// 下单：buyType 1 单独购买 / 2 团购（groupNo 参团，否则开团）/ 3 预约；带 orderNo 时是未付款订单重选地址
		s.on("/webservice//xnyx/order/buyNew", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject d = address(s, u, r.p("addressId"));
			if (d == null) {
				return ShopServer.fail("请选择收货地址");
			}
			if (!empty(r.p("orderNo"))) {
				JsonObject o = order(s, u, r.p("orderNo"));
				if (o == null || !unpaid(o)) {
					return ShopServer.fail("订单不存在或已付款");
				}
				o.add("address", brief(d, "name", "phone", "province", "city", "area", "address", "attr"));
				return orderNo(o);
			}
			JsonObject g = s.find("goods", r.p("sellerWareId"));
			String buyType = r.p("buyType");
			int num = r.i("num", 0);
			if (g == null) {
				return ShopServer.fail("商品不存在");
			}
			if (!Arrays.asList("1", "2", "3").contains(buyType)) {
				return ShopServer.fail("购买方式不正确");
			}
			if (num < 1 || (buyType.equals("2") && num != 1)) {
				return ShopServer.fail("购买数量不正确");
			}
			String stockKey = buyType.equals("2") ? "tgStock" : "stock";
			int stock = buyType.equals("3") ? GoodsApi.ygLave(s, g) : Integer.parseInt(ShopServer.s(g, stockKey));
			if (stock < num) {
				return ShopServer.fail("库存不足");
			}
			String groupId = "";
			if (buyType.equals("2")) {
				groupId = empty(r.p("groupNo")) ? s.newId() : r.p("groupNo");
				if (!empty(r.p("groupNo")) && group(s, groupId).isEmpty() && s.find("groups", groupId) == null) {
					return ShopServer.fail("拼团不存在");
				}
			}
			if (!buyType.equals("3")) {// 预约的份数从预约订单算出（GoodsApi.ygLave）
				g.addProperty(stockKey, String.valueOf(stock - num));
			}
			String id = s.newId();
			JsonObject o = new JsonObject();
			o.addProperty("orderId", id);
			o.addProperty("orderNo", "XN" + ShopServer.now().replaceAll("\\D", "").substring(0, 8) + String.format("%06d", Integer.parseInt(id)));
			o.addProperty("userId", u.id);
			o.addProperty("sellerWareId", ShopServer.s(g, "id"));
			o.addProperty("wareName", ShopServer.s(g, "name"));
			o.addProperty("pic", ShopServer.s(g, "pic"));
			o.addProperty("taste", r.p("taste") == null ? "" : r.p("taste"));
			o.addProperty("num", String.valueOf(num));
			o.addProperty("price", ShopServer.s(g, buyType.equals("2") ? "tgPrice" : buyType.equals("3") ? "ygPrice" : "price"));
			o.addProperty("distributionFee", FEE);
			o.addProperty("buyType", buyType);
			o.addProperty("type", buyType.equals("2") ? "团购" : buyType.equals("3") ? "预约" : "单独购买");
			o.addProperty("groupId", groupId);
			o.addProperty("groupNum", buyType.equals("2") ? ShopServer.s(g, "tgNum") + "人团：" : "");
			o.addProperty("idTz", String.valueOf(buyType.equals("2") && empty(r.p("groupNo"))));
			o.addProperty("status", "1");
			o.addProperty("isError", "0");
			o.addProperty("isReturnApply", false);
			o.addProperty("returnStatus", "");
			o.addProperty("returnId", "");
			o.addProperty("buyerRemark", "");
			o.addProperty("createTime", ShopServer.now());
			o.addProperty("payTime", "");
			o.add("address", brief(d, "name", "phone", "province", "city", "area", "address", "attr"));
			s.orders.add(o);
			return orderNo(o);
		});

		// 订单详情（确认订单页与订单详情页）
		s.on("/webservice//xnyx/order/orderDetail", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject o = order(s, u, r.p("orderNo"));
			if (o == null) {
				return ShopServer.fail("订单不存在");
			}
			JsonArray times = new JsonArray();
			times.add(time(ShopServer.s(o, "createTime")));
			if (!ShopServer.s(o, "payTime").isEmpty()) {
				times.add(time(ShopServer.s(o, "payTime")));
			}
			JsonObject detail = new JsonObject();
			detail.add("address", o.get("address"));
			detail.add("order", brief(o, "orderId", "sellerWareId", "wareName", "pic", "taste", "num", "price", "distributionFee",
					"buyType", "type", "groupId", "idTz", "status", "isError", "isReturnApply", "returnStatus", "returnId", "buyerRemark"));
			detail.add("timeList", times);
			return ShopServer.ok("orderDetail", detail);
		});

		// 确认订单：保存备注
		s.on("/webservice//xnyx/order/checkOrder", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject o = order(s, u, r.p("orderNo"));
			if (o == null || !unpaid(o)) {
				return ShopServer.fail("订单不存在或已付款");
			}
			o.addProperty("buyerRemark", r.p("buyerRemark") == null ? "" : r.p("buyerRemark"));
			return ShopServer.ok();
		});

		// 微信 / 支付宝支付：计费服务的替身，只回答未支付
		ShopServer.Handler pay = r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject o = order(s, u, r.p("orderNo"));
			if (o == null) {
				return ShopServer.fail("订单不存在");
			}
			return ShopServer.fail(unpaid(o) ? "支付未完成，订单未付款" : "订单已付款");
		};
		s.on("/third/wxpay/pay/app/createXnyxPackage", pay);
		s.on("/third/alipay/pay/app/xnyxPay", pay);

		// 查询是否已付款
		s.on("/webservice//xnyx/order/payCheck", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject o = order(s, u, r.p("orderNo"));
			if (o == null) {
				return ShopServer.fail("订单不存在");
			}
			JsonObject a = ShopServer.ok();
			a.addProperty("isPay", !unpaid(o));
			a.addProperty("payTime", ShopServer.s(o, "payTime"));
			return a;
		});

		// ---------------- 订单 ----------------
		// 订单列表：type（购买方式）或 status（筛选码，见 ShopServer.orderIn），新的在前，分页
		s.on("/webservice//xnyx/order/getOrderList", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject o : s.orders) {
				if (u.id.equals(ShopServer.s(o, "userId")) && ShopServer.orderIn(o, r.p("status"))
						&& (r.p("type") == null || r.p("type").equals(ShopServer.s(o, "buyType")))) {
					mine.add(0, brief(o, "orderId", "orderNo", "sellerWareId", "groupId", "returnId", "wareName", "pic", "taste", "num",
							"price", "distributionFee", "status", "buyType", "idTz", "isError", "isReturnApply", "returnStatus", "groupNum"));
				}
			}
			return ShopServer.ok("orderDetail", ShopServer.page(mine, r.i("pageIndex", 1)));
		});

		s.on("/webservice//xnyx/order/checkOrderExit", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			return order(s, u, r.p("orderNo")) == null ? ShopServer.fail("订单不存在") : ShopServer.ok();
		});

		// 确认收货：待收货 -> 待评价，包裹签收
		s.on("/webservice//xnyx/order/checkReceive", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject o = byId(s, u, r.p("orderId"));
			if (o == null || !ShopServer.s(o, "status").equals("5")) {
				return ShopServer.fail("订单不是待收货状态");
			}
			o.addProperty("status", "11");
			JsonObject ems = o.getAsJsonObject("ems");
			ems.addProperty("state", "4");
			ems.getAsJsonArray("data").add(trace("已签收，签收人：" + ShopServer.s(o.getAsJsonObject("address"), "name")));
			tell(s, o, "4", "订单已签收");
			return msg(ShopServer.ok(), "确认收货成功");
		});

		// 删除：待付款、交易关闭、交易成功、支付异常的订单
		s.on("/webservice//xnyx/order/deleteOrder", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject o = byId(s, u, r.p("orderId"));
			if (o == null || !(Arrays.asList("0", "1", "8", "9", "14").contains(ShopServer.s(o, "status")) || ShopServer.s(o, "isError").equals("1"))) {
				return ShopServer.fail("该订单不能删除");
			}
			o.addProperty("status", "12");
			return msg(ShopServer.ok(), "删除成功");
		});

		// 物流：order=desc 时新的在前（不带令牌）
		s.on("/webservice//xnyx/order/queryEms", r -> {
			JsonObject o = null;
			for (JsonObject x : s.orders) {
				if (ShopServer.s(x, "orderId").equals(r.p("orderId"))) {
					o = x;
				}
			}
			if (o == null || !o.has("ems")) {
				return ShopServer.fail("暂无物流信息");
			}
			JsonObject ems = o.getAsJsonObject("ems").deepCopy();
			if ("desc".equals(r.p("order"))) {
				JsonArray desc = new JsonArray();
				for (JsonElement e : ems.getAsJsonArray("data")) {
					desc.add(e);
				}
				for (int i = 0; i < desc.size() / 2; i++) {
					JsonElement t = desc.get(i);
					desc.set(i, desc.get(desc.size() - 1 - i));
					desc.set(desc.size() - 1 - i, t);
				}
				ems.add("data", desc);
			}
			JsonObject ware = new JsonObject();
			ware.addProperty("pic", ShopServer.s(o, "pic"));
			ware.addProperty("wareId", ShopServer.s(o, "sellerWareId"));
			JsonObject a = ShopServer.ok("wareInfo", ware);
			a.add("emsInfo", ems);
			return a;
		});

		// 猜你喜欢：用户还没买过的商品
		s.on("/webservice//xnyx/ware/like", r -> {
			ShopServer.User u = r.user();
			JsonArray a = new JsonArray();
			for (JsonObject g : s.list("goods")) {
				boolean bought = false;
				for (JsonObject o : s.orders) {
					bought |= u != null && u.id.equals(ShopServer.s(o, "userId")) && ShopServer.s(g, "id").equals(ShopServer.s(o, "sellerWareId"));
				}
				if (!bought && a.size() < 6) {
					JsonObject w = kinds(g);
					w.addProperty("pic", ShopServer.s(g, "pic"));
					w.addProperty("introduceText", ShopServer.s(g, "introduceText"));
					a.add(w);
				}
			}
			return ShopServer.ok("sellerWareList", a);
		});

		// ---------------- 评价 ----------------
		// 发布评价（multipart，图片 file0..file5）：带订单时该订单须待评价，评价后交易成功
		s.on("/webservice//xnyx/seller/ware/comment/addComment", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			if (empty(r.p("comment"))) {
				return ShopServer.fail("评价内容不能为空");
			}
			if (s.find("goods", r.p("sellerWareId")) == null) {
				return ShopServer.fail("商品不存在");
			}
			JsonObject o = empty(r.p("orderId")) ? null : byId(s, u, r.p("orderId"));
			if (!empty(r.p("orderId")) && (o == null || !ShopServer.s(o, "status").equals("11"))) {
				return ShopServer.fail("订单不是待评价状态");
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", s.newId());
			c.addProperty("userId", u.id);
			c.addProperty("sellerWareId", r.p("sellerWareId"));
			c.addProperty("orderId", r.p("orderId") == null ? "" : r.p("orderId"));
			c.addProperty("content", r.p("comment"));
			for (String k : new String[] { "describeGrade", "wareGrade", "emsGrade", "serviceGrade", "shipGrade" }) {
				c.addProperty(k, r.p(k) == null ? "" : r.p(k));
			}
			c.add("pics", pics(s, r, "comment_"));
			c.addProperty("time", ShopServer.now());
			s.comments.add(c);
			if (o != null) {
				o.addProperty("status", "9");
				tell(s, o, "4", "评价成功，交易完成");
			}
			return msg(ShopServer.ok(), "评价成功");
		});

		// 我评价过的商品，新的在前，分页
		s.on("/webservice//xnyx/personal/getMyWareComment", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject c : s.comments) {
				if (!u.id.equals(ShopServer.s(c, "userId"))) {
					continue;
				}
				JsonObject g = s.find("goods", ShopServer.s(c, "sellerWareId"));
				JsonObject w = kinds(g);
				w.addProperty("id", ShopServer.s(g, "id"));
				w.addProperty("pic", ShopServer.s(g, "pic"));
				w.addProperty("wareName", ShopServer.s(g, "name"));
				JsonObject content = new JsonObject();
				content.addProperty("content", ShopServer.s(c, "content"));
				w.add("comment", content);
				JsonArray pics = new JsonArray();
				for (JsonElement p : c.getAsJsonArray("pics")) {
					JsonObject pic = new JsonObject();
					pic.addProperty("pic", p.getAsString());
					pic.addProperty("thumbnail", p.getAsString());
					pics.add(pic);
				}
				w.add("commentPic", pics);
				mine.add(0, w);
			}
			return ShopServer.ok("pageResult", ShopServer.page(mine, r.i("pageIndex", 1)));
		});

		// ---------------- 售后 ----------------
		// 原因：type "1" 退货的原因 / "2" 退款的原因；不带 type 时全部
		s.on("/webservice//xnyx/return/getBasicApplyExpInfo", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject e : s.list("refundReasons")) {
				if (r.p("type") == null || r.p("type").equals(ShopServer.s(e, "type"))) {
					a.add(e);
				}
			}
			return ShopServer.ok("applyExpList", a);
		});

		// 申请：type "1" 仅退款（待发货的订单）/ "2" 退货退款（待收货的订单），金额不超过实付
		s.on("/webservice//xnyx/return/apply", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject o = byId(s, u, r.p("orderId"));
			String type = r.p("type");
			if (o == null || !("1".equals(type) && ShopServer.s(o, "status").equals("4") || "2".equals(type) && ShopServer.s(o, "status").equals("5"))) {
				return ShopServer.fail("该订单不能申请售后");
			}
			if (ShopServer.s(o, "returnStatus").equals("1")) {
				return ShopServer.fail("售后申请正在审核中");
			}
			if (empty(r.p("applyExp"))) {
				return ShopServer.fail("请选择退款原因");
			}
			BigDecimal price;
			try {
				price = new BigDecimal(r.p("price"));
			} catch (Exception e) {
				return ShopServer.fail("退款金额不正确");
			}
			if (price.signum() <= 0 || price.compareTo(total(o)) > 0) {
				return ShopServer.fail("退款金额不正确");
			}
			if ("2".equals(type) && !("1".equals(r.p("isReceive")) || "2".equals(r.p("isReceive")))) {
				return ShopServer.fail("请选择收货状态");
			}
			String id = s.newId();
			JsonObject t = new JsonObject();
			t.addProperty("returnId", id);
			t.addProperty("returnNo", "TK" + ShopServer.now().replaceAll("\\D", "").substring(0, 8) + String.format("%06d", Integer.parseInt(id)));
			t.addProperty("orderId", ShopServer.s(o, "orderId"));
			t.addProperty("userId", u.id);
			t.addProperty("type", type);
			t.addProperty("applyExp", r.p("applyExp"));
			t.addProperty("price", price.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
			t.addProperty("memo", r.p("memo") == null ? "" : r.p("memo"));
			t.addProperty("isReceive", r.p("isReceive") == null ? "" : r.p("isReceive"));
			t.add("pics", pics(s, r, "return_"));
			t.addProperty("createTime", ShopServer.now());
			t.addProperty("statusBefore", ShopServer.s(o, "status"));
			for (String k : new String[] { "checkExp", "returnRemark", "emsNo", "emsCom", "emsNm", "refundMoney", "refundTime" }) {
				t.addProperty(k, "");
			}
			s.returns.add(t);
			o.addProperty("isReturnApply", true);
			o.addProperty("returnStatus", "1");
			o.addProperty("returnId", id);
			tell(s, o, "2", type.equals("1") ? "退款申请已提交" : "退货退款申请已提交");
			JsonObject a = msg(ShopServer.ok(), "申请已提交");
			a.addProperty("returnId", id);
			return a;
		});

		// 进度
		s.on("/webservice//xnyx/return/getReturnInfo", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject t = ret(s, r.p("returnId"));
			if (t == null || !u.id.equals(ShopServer.s(t, "userId"))) {
				return ShopServer.fail("售后申请不存在");
			}
			JsonObject o = byId(s, u, ShopServer.s(t, "orderId"));
			JsonObject g = s.find("goods", ShopServer.s(o, "sellerWareId"));
			JsonObject seller = s.find("sellers", ShopServer.s(g, "sellerId"));
			JsonObject info = new JsonObject();
			info.addProperty("phone", u.phone);
			info.add("applyInfo", brief(t, "type", "price", "applyExp", "memo", "returnNo", "createTime", "checkExp", "emsNo", "emsNm"));
			JsonObject order = brief(o, "price", "num", "status");
			order.addProperty("id", ShopServer.s(o, "orderId"));
			order.addProperty("total", total(o).toPlainString());
			info.add("orderInfo", order);
			JsonObject receiver = new JsonObject();
			receiver.addProperty("receiver", ShopServer.s(seller, "name"));
			receiver.addProperty("receiverPhone", ShopServer.s(seller, "phone"));
			receiver.addProperty("returnAddress", ShopServer.s(seller, "area"));
			receiver.addProperty("returnRemark", ShopServer.s(t, "returnRemark"));
			info.add("receiverInfo", receiver);
			info.add("refundInfo", brief(t, "refundMoney", "refundTime"));
			return ShopServer.ok("returnInfo", info);
		});

		// 撤销（不带令牌）：审核中，或审核通过后还没寄回
		s.on("/webservice//xnyx/return/cancel", r -> {
			JsonObject t = ret(s, r.p("returnId"));
			JsonObject o = t == null ? null : find(s, r.p("returnId"), "returnId");
			if (o == null || !(ShopServer.s(o, "returnStatus").equals("1") || ShopServer.s(o, "status").equals("6") && ShopServer.s(t, "emsNo").isEmpty())) {
				return ShopServer.fail("该申请不能撤销");
			}
			o.addProperty("returnStatus", "4");
			o.addProperty("status", ShopServer.s(t, "statusBefore"));
			tell(s, o, ShopServer.s(o, "status").equals("5") ? "3" : "1", "售后申请已撤销");
			return msg(ShopServer.ok(), "撤销成功");
		});

		// 物流公司
		s.on("/webservice//xnyx/return/getBasicEmsInfo", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject c : s.list("carriers")) {
				a.add(c);
			}
			return ShopServer.ok("emsList", a);
		});

		// 填写寄回的物流：审核通过、待退货的申请
		s.on("/webservice//xnyx/return/writeEmsInfo", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject t = ret(s, r.p("returnId"));
			JsonObject o = t == null ? null : byId(s, u, ShopServer.s(t, "orderId"));
			if (o == null || !ShopServer.s(o, "status").equals("6") || !r.p("returnId").equals(ShopServer.s(o, "returnId"))) {
				return ShopServer.fail("该申请不需要寄回商品");
			}
			if (empty(r.p("emsNo")) || empty(r.p("emsCom"))) {
				return ShopServer.fail("物流信息不完整");
			}
			t.addProperty("emsNo", r.p("emsNo"));
			t.addProperty("emsCom", r.p("emsCom"));
			t.addProperty("emsNm", r.p("emsNm") == null ? "" : r.p("emsNm"));
			return msg(ShopServer.ok(), "提交成功");
		});
	}

	// ---------------- 测试调用（计费服务、商家与平台一方的动作） ----------------

	/** 计费服务确认付款：单独购买 -> 待发货，预约 -> 预约成功，团购 -> 未成团（连同预置的团员人数够了，全团待发货，各得一条拼团成功的消息） */
	public static void markPaid(ShopServer s, String orderNo) {
		synchronized (s) {
			JsonObject o = find(s, orderNo);
			o.addProperty("payTime", ShopServer.now());
			String buyType = ShopServer.s(o, "buyType");
			o.addProperty("status", buyType.equals("1") ? "4" : buyType.equals("3") ? "3" : "2");
			if (!buyType.equals("2")) {
				tell(s, o, "1", buyType.equals("1") ? "付款成功，等待发货" : "预约成功，等待发货");
			} else {
				List<JsonObject> group = group(s, ShopServer.s(o, "groupId"));
				int tgNum = Integer.parseInt(ShopServer.s(s.find("goods", ShopServer.s(o, "sellerWareId")), "tgNum"));
				JsonObject seed = s.find("groups", ShopServer.s(o, "groupId"));// 目录里预置的团，带已有的团员
				int paid = seed == null ? 0 : seed.getAsJsonArray("members").size();
				for (JsonObject x : group) {
					paid += ShopServer.s(x, "payTime").isEmpty() ? 0 : 1;
				}
				for (JsonObject x : group) {
					if (paid >= tgNum && ShopServer.s(x, "status").equals("2")) {
						x.addProperty("status", "4");
						tell(s, x, "6", "拼团成功，等待发货");
					}
				}
				if (ShopServer.s(o, "status").equals("2")) {
					tell(s, o, "5", "true".equals(ShopServer.s(o, "idTz")) ? "开团成功，等待成团" : "参团成功，等待成团");
				}
			}
		}
	}

	/** 商家发货（emsCom 为目录 carriers 中的公司）：待发货 / 预约成功 / 配货中 -> 待收货 */
	public static void ship(ShopServer s, String orderNo, String emsCom, String emsNo) {
		synchronized (s) {
			JsonObject o = find(s, orderNo);
			if (!Arrays.asList("3", "4", "15").contains(ShopServer.s(o, "status"))) {
				throw new IllegalStateException("订单不是待发货状态");
			}
			String comNm = "";
			for (JsonObject c : s.list("carriers")) {
				comNm = ShopServer.s(c, "emsCom").equals(emsCom) ? ShopServer.s(c, "emsNm") : comNm;
			}
			JsonObject ems = new JsonObject();
			ems.addProperty("state", "1");
			ems.addProperty("comNm", comNm);
			ems.addProperty("no", emsNo);
			JsonArray data = new JsonArray();
			data.add(trace("卖家已发货，" + comNm + "已揽收"));
			ems.add("data", data);
			o.add("ems", ems);
			o.addProperty("status", "5");
			tell(s, o, "3", "订单已发货");
		}
	}

	/** 平台审核售后：通过时仅退款 -> 待退款，退货退款 -> 待退货（remark 为退货说明）；不通过时 remark 为原因 */
	public static void review(ShopServer s, String returnId, boolean pass, String remark) {
		synchronized (s) {
			JsonObject t = ret(s, returnId);
			JsonObject o = find(s, returnId, "returnId");
			if (!ShopServer.s(o, "returnStatus").equals("1")) {
				throw new IllegalStateException("申请不在审核中");
			}
			o.addProperty("returnStatus", pass ? "2" : "3");
			t.addProperty(pass ? "returnRemark" : "checkExp", remark);
			boolean refundOnly = ShopServer.s(t, "type").equals("1");
			if (pass) {
				o.addProperty("status", refundOnly ? "7" : "6");
			}
			tell(s, o, pass ? (refundOnly ? "14" : "2") : (refundOnly ? "15" : "16"),
					pass ? (refundOnly ? "退款申请通过，等待退款" : "退货申请通过，请寄回商品") : (refundOnly ? "退款申请不通过" : "退货退款申请不通过"));
		}
	}

	/** 平台退款：待退款，或待退货且已寄回 -> 退款成功，交易关闭 */
	public static void refund(ShopServer s, String returnId) {
		synchronized (s) {
			JsonObject t = ret(s, returnId);
			JsonObject o = find(s, returnId, "returnId");
			String st = ShopServer.s(o, "status");
			if (!(st.equals("7") || st.equals("6") && !ShopServer.s(t, "emsNo").isEmpty())) {
				throw new IllegalStateException("申请不是待退款状态");
			}
			t.addProperty("refundMoney", ShopServer.s(t, "price"));
			t.addProperty("refundTime", ShopServer.now());
			o.addProperty("status", "8");
			tell(s, o, "13", "退款成功，交易关闭");
		}
	}

	// ---------------- 帮助方法 ----------------

	/** 给订单的买家一条订单消息：点开时 msgType 1-4、13-16 看这个订单（mark 为订单号），5、6 看它的团（mark 为团号） */
	static void tell(ShopServer s, JsonObject o, String msgType, String title) {
		boolean group = msgType.equals("5") || msgType.equals("6");
		s.message(ShopServer.s(o, "userId"), "1", title, ShopServer.s(o, "wareName") + "，订单号 " + ShopServer.s(o, "orderNo"), ShopServer.s(o, "pic"),
				msgType, ShopServer.s(o, group ? "groupId" : "orderNo"));
	}

	static JsonObject msg(JsonObject o, String msg) {
		o.addProperty("msg", msg);
		return o;
	}

	static boolean empty(String v) {
		return v == null || v.trim().isEmpty();
	}

	/** o 中这些字段的副本 */
	static JsonObject brief(JsonObject o, String... keys) {
		JsonObject b = new JsonObject();
		for (String k : keys) {
			b.add(k, o.get(k));
		}
		return b;
	}

	static JsonObject named(String name) {
		JsonObject o = new JsonObject();
		o.addProperty("name", name);
		return o;
	}

	static JsonObject time(String time) {
		JsonObject o = new JsonObject();
		o.addProperty("time", time);
		return o;
	}

	static JsonObject trace(String content) {
		JsonObject o = new JsonObject();
		o.addProperty("time", ShopServer.now());
		o.addProperty("content", content);
		return o;
	}

	/** 名为 name 的省或市 */
	static JsonObject region(JsonArray list, String name) {
		for (JsonElement e : list) {
			if (ShopServer.s(e.getAsJsonObject(), "name").equals(name)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** 地址的必填项，省市区须是目录中的；没问题时为 null */
	static String checkAddress(ShopServer s, ShopServer.Req r) {
		for (String k : new String[] { "name", "phone", "address" }) {
			if (empty(r.p(k))) {
				return "地址信息不完整";
			}
		}
		if (!("1".equals(r.p("attr")) || "2".equals(r.p("attr")))) {
			return "地址类别不正确";
		}
		JsonObject p = region(s.catalogue().getAsJsonArray("regions"), r.p("province"));
		JsonObject c = p == null ? null : region(p.getAsJsonArray("cities"), r.p("city"));
		boolean area = false;
		for (JsonElement a : c == null ? new JsonArray() : c.getAsJsonArray("areas")) {
			area |= a.getAsString().equals(r.p("area"));
		}
		return area ? null : "省市区不正确";
	}

	static void fillAddress(JsonObject d, ShopServer.Req r) {
		for (String k : new String[] { "name", "phone", "province", "city", "area", "address", "attr", "code" }) {
			d.addProperty(k, r.p(k) == null ? "" : r.p(k));
		}
	}

	static JsonObject address(ShopServer s, ShopServer.User u, String id) {
		for (JsonObject d : s.addresses) {
			if (u.id.equals(ShopServer.s(d, "userId")) && ShopServer.s(d, "id").equals(id)) {
				return d;
			}
		}
		return null;
	}

	/** 用户自己的、未删除的订单（按订单号） */
	static JsonObject order(ShopServer s, ShopServer.User u, String orderNo) {
		JsonObject o = find(s, orderNo, "orderNo");
		return o != null && u.id.equals(ShopServer.s(o, "userId")) && !ShopServer.s(o, "status").equals("12") ? o : null;
	}

	/** 用户自己的、未删除的订单（按订单 id） */
	static JsonObject byId(ShopServer s, ShopServer.User u, String orderId) {
		JsonObject o = find(s, orderId, "orderId");
		return o != null && u.id.equals(ShopServer.s(o, "userId")) && !ShopServer.s(o, "status").equals("12") ? o : null;
	}

	static JsonObject find(ShopServer s, String orderNo) {
		JsonObject o = find(s, orderNo, "orderNo");
		if (o == null) {
			throw new IllegalArgumentException("没有订单 " + orderNo);
		}
		return o;
	}

	static JsonObject find(ShopServer s, String value, String key) {
		for (JsonObject o : s.orders) {
			if (ShopServer.s(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	static JsonObject ret(ShopServer s, String returnId) {
		for (JsonObject t : s.returns) {
			if (ShopServer.s(t, "returnId").equals(returnId)) {
				return t;
			}
		}
		return null;
	}

	/** 同一个团的订单 */
	static List<JsonObject> group(ShopServer s, String groupId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : s.orders) {
			if (ShopServer.s(o, "buyType").equals("2") && ShopServer.s(o, "groupId").equals(groupId)) {
				l.add(o);
			}
		}
		return l;
	}

	static boolean unpaid(JsonObject o) {
		return ShopServer.s(o, "status").equals("0") || ShopServer.s(o, "status").equals("1");
	}

	/** 实付：单价 × 数量 + 配送费 */
	static BigDecimal total(JsonObject o) {
		return new BigDecimal(ShopServer.s(o, "price")).multiply(new BigDecimal(ShopServer.s(o, "num")))
				.add(new BigDecimal(ShopServer.s(o, "distributionFee"))).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	static JsonObject orderNo(JsonObject o) {
		JsonObject a = msg(ShopServer.ok(), "下单成功");
		a.addProperty("orderNo", ShopServer.s(o, "orderNo"));
		return a;
	}

	/** 商品的购买方式与价格：isTg/isDg/isYg 与 tgPrice/dgPrice/ygPrice、marketPrice */
	static JsonObject kinds(JsonObject g) {
		String buyType = ShopServer.s(g, "buyType");
		boolean yg = buyType.equals("2") || buyType.equals("8");
		JsonObject w = new JsonObject();
		w.addProperty("isTg", !yg && !buyType.equals("1"));
		w.addProperty("isDg", !yg);
		w.addProperty("isYg", yg);
		w.addProperty("tgPrice", ShopServer.s(g, "tgPrice"));
		w.addProperty("dgPrice", ShopServer.s(g, "price"));
		w.addProperty("ygPrice", ShopServer.s(g, "ygPrice"));
		w.addProperty("marketPrice", ShopServer.s(g, "marketPrice"));
		return w;
	}

	/** 存下上传的图片 file0..file5，返回文件名数组 */
	static JsonArray pics(ShopServer s, ShopServer.Req r, String prefix) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < 6; i++) {
			if (r.file("file" + i) != null) {
				String name = prefix + s.newId() + ".jpg";
				s.uploads.put(name, r.file("file" + i));
				a.add(name);
			}
		}
		return a;
	}
}
