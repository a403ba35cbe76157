// 商城服务器的替身（测试用）：搜索、商品列表、城市、商家、商品详情、拼团、评论与收藏的接口
// （SouSuo、ShangPinLeiBie、ChengShiXuanZe、JianJie、ChengShiShangPin、ChengShiShangJia、ShangJia、
// ShangPinXiangQing、ChaKanXiangQing、GengDuoPinTuan、PinTuanXiangQing、PingLun、ShouCang，以及话题/美文的收藏）。
// 一个团（id 即团号 groupNo）：目录 groups 里预置的团 {id, wareId（商品 id）, beginTime, hours（从服务器启动算起的时长）,
// members[]{userId, nickName, pic}}，加上已付款的团购订单（ShopServer.orders 里 buyType "2"、groupId 为团号、有 payTime）
// 的下单人；只由订单组成的团从团长付款起 24 小时。人满为成功（"2"），到时未满为失败（"4"），否则进行中（"1"）。
// 评论：目录 comments 里预置的与 ShopServer.comments 里用户写的 {sellerWareId, userId, nickname?, pic?, content, pics[], time}；
// 收藏在 ShopServer.collects。
// 商品详情里目录之外的值：活动倒计时 timer 到商品自己的时间（目录 hours：从服务器启动起到活动结束，未开始的团购 buyType 7 为到开团
// 时间 tgStartTime 的小时数），预约剩余 ygLave 为预约限量 ygLimit 减去预约订单的份数；预约说明 ygRemark、温馨提示 tips {名称: 内容}、
// 资质图片 wareAptitudePic / sellerWareAptitudePic 来自目录。
package com.quavavia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GoodsApi {

	static void register(final ShopServer s) {
		final long start = System.currentTimeMillis();
		for (JsonObject g : s.list("goods")) {// 未开始的团购在 hours 小时后开团
			if (ShopServer.s(g, "buyType").equals("7")) {
				g.addProperty("tgStartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(start + g.get("hours").getAsLong() * 3600000)));
			}
		}

		// ---------------- 搜索 ----------------

		// 热门分类
		s.on("/webservice//xnyx/ware/getHotWareType", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject c : s.list("categories")) {
				if (c.get("hot").getAsBoolean()) {
					JsonObject o = new JsonObject();
					o.addProperty("id", ShopServer.s(c, "id"));
					o.addProperty("name", ShopServer.s(c, "name"));
					a.add(o);
				}
			}
			return ShopServer.ok("typeList", a);
		});

		// 热门话题
		s.on("/webservice//xnyx/topic/getHotTopic", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject t : s.list("topics")) {
				if (t.get("hot").getAsBoolean()) {
					JsonObject o = new JsonObject();
					o.addProperty("id", ShopServer.s(t, "id"));
					o.addProperty("name", ShopServer.s(t, "name"));
					a.add(o);
				}
			}
			return ShopServer.ok("topicList", a);
		});

		// 联想搜索：名称含关键字的商品（按基础商品 wareId 合并，type "1"）与品牌（type "2"，id 为品牌名）
		s.on("/webservice//xnyx/ware/fuzzySearch", r -> {
			String kw = r.p("keyVal") == null ? "" : r.p("keyVal").trim();
			Map<String, JsonObject> hits = new LinkedHashMap<String, JsonObject>();
			for (JsonObject g : s.list("goods")) {
				if (kw.isEmpty()) {
					break;
				}
				if (ShopServer.s(g, "name").contains(kw)) {
					count(hits, "1:" + ShopServer.s(g, "wareId"), "1", ShopServer.s(g, "name"), ShopServer.s(g, "brand"), ShopServer.s(g, "wareId"));
				}
				if (ShopServer.s(g, "brand").contains(kw)) {
					count(hits, "2:" + ShopServer.s(g, "brand"), "2", ShopServer.s(g, "brand"), ShopServer.s(g, "brand"), ShopServer.s(g, "brand"));
				}
			}
			JsonArray a = new JsonArray();
			for (JsonObject o : hits.values()) {
				a.add(o);
			}
			return ShopServer.ok("wareList", a);
		});

		// 商品列表：全部条件在 jsonStr 里（typeId、wareId（基础商品或品牌）、city、name、key 排序、经纬度、pageIndex）
		s.on("/webservice//xnyx/ware/searceWare", r -> {
			JsonObject q = JsonParser.parseString(r.p("jsonStr")).getAsJsonObject();
			String typeId = ShopServer.s(q, "typeId"), wareId = ShopServer.s(q, "wareId"), city = ShopServer.s(q, "city"),
					name = ShopServer.s(q, "name"), key = ShopServer.s(q, "key");
			List<JsonObject> goods = new ArrayList<JsonObject>();
			for (JsonObject g : s.list("goods")) {
				if ((typeId.isEmpty() || typeId.equals(ShopServer.s(g, "typeId")))
						&& (wareId.isEmpty() || wareId.equals(ShopServer.s(g, "wareId")) || wareId.equals(ShopServer.s(g, "brand")))
						&& (city.isEmpty() || city.equals(ShopServer.s(g, "city")))
						&& (name.isEmpty() || ShopServer.s(g, "name").contains(name) || ShopServer.s(g, "introduceText").contains(name)
								|| ShopServer.s(g, "brand").contains(name))) {
					goods.add(g);
				}
			}
			sort(s, goods, key, ShopServer.s(q, "latitude"), ShopServer.s(q, "longitude"));
			return ShopServer.ok("pageResult", briefPage(s, goods, ShopServer.s(q, "pageIndex").isEmpty() ? 1 : Integer.parseInt(ShopServer.s(q, "pageIndex"))));
		});

		// ---------------- 城市 ----------------

		s.on("/webservice//xnyx/ware/getHotCity", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject c : s.list("cities")) {
				if (c.get("hot").getAsBoolean()) {
					JsonObject o = new JsonObject();
					o.addProperty("city", ShopServer.s(c, "city"));
					a.add(o);
				}
			}
			return ShopServer.ok("cityList", a);
		});

		// 全部城市，按首字母排好
		s.on("/webservice//xnyx/ware/getCity", r -> {
			List<JsonObject> cities = s.list("cities");
			Collections.sort(cities, Comparator.comparing((JsonObject c) -> ShopServer.s(c, "firstLetter")));
			JsonArray a = new JsonArray();
			for (JsonObject c : cities) {
				JsonObject o = new JsonObject();
				o.addProperty("city", ShopServer.s(c, "city"));
				o.addProperty("firstLetter", ShopServer.s(c, "firstLetter"));
				a.add(o);
			}
			return ShopServer.ok("cityList", a);
		});

		// 城市简介与前 3 件商品
		s.on("/webservice//xnyx/ware/getCityDetail", r -> {
			JsonObject c = city(s, r.p("city"));
			if (c == null) {
				return ShopServer.fail("城市不存在！");
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", ShopServer.s(c, "id"));
			o.addProperty("introduceText", ShopServer.s(c, "introduceText"));
			o.add("cityPicList", pics(c.getAsJsonArray("pics")));
			JsonArray wares = new JsonArray();
			for (JsonObject g : cityGoods(s, ShopServer.s(c, "city"))) {
				if (wares.size() < 3) {
					wares.add(s.wareBrief(g));
				}
			}
			JsonObject out = ShopServer.ok("city", o);
			out.add("wareList", wares);
			return out;
		});

		// 城市的全部商品（分页）
		s.on("/webservice//xnyx/ware/getCityWare", r -> {
			return ShopServer.ok("pageResult", briefPage(s, cityGoods(s, r.p("city")), r.i("pageIndex", 1)));
		});

		// 城市的商家（分页）
		s.on("/webservice//xnyx/ware/getCitySeller", r -> {
			List<JsonObject> sellers = new ArrayList<JsonObject>();
			for (JsonObject e : s.list("sellers")) {
				if (ShopServer.s(e, "city").equals(r.p("city"))) {
					JsonObject o = new JsonObject();
					o.addProperty("id", ShopServer.s(e, "id"));
					JsonArray logos = e.getAsJsonArray("logos");
					o.addProperty("pic", logos.size() == 0 ? "" : logos.get(0).getAsString());
					for (String k : new String[] { "name", "grade", "major", "introduce" }) {
						o.addProperty(k, ShopServer.s(e, k));
					}
					sellers.add(o);
				}
			}
			return ShopServer.ok("pageResult", ShopServer.page(sellers, r.i("pageIndex", 1)));
		});

		// ---------------- 商家 ----------------

		s.on("/webservice//xnyx/seller/getSellerDetail", r -> {
			JsonObject e = s.find("sellers", r.p("sellerId"));
			if (e == null) {
				return ShopServer.fail("商家不存在！");
			}
			JsonObject o = new JsonObject();
			for (String k : new String[] { "name", "introduce", "area" }) {
				o.addProperty(k, ShopServer.s(e, k));
			}
			o.add("sellerLogoList", pics(e.getAsJsonArray("logos")));
			return ShopServer.ok("seller", o);
		});

		s.on("/webservice//xnyx/seller/getSellerWare", r -> {
			List<JsonObject> goods = new ArrayList<JsonObject>();
			for (JsonObject g : s.list("goods")) {
				if (ShopServer.s(g, "sellerId").equals(r.p("sellerId"))) {
					goods.add(g);
				}
			}
			return ShopServer.ok("pageResult", briefPage(s, goods, r.i("pageIndex", 1)));
		});

		// ---------------- 商品详情 ----------------

		s.on("/webservice//xnyx/ware/getWareDetail", r -> {
			JsonObject g = s.find("goods", r.p("wareId"));
			if (g == null) {
				return ShopServer.fail("商品不存在！");
			}
			ShopServer.User u = r.user();
			JsonObject w = new JsonObject();
			for (String k : new String[] { "name", "buyType", "pic", "introduceText", "introduce", "price", "ygPrice", "tgPrice",
					"marketPrice", "sellNum", "tgNum", "tgStock", "stock", "brand", "weight", "pack", "guarantee", "storage",
					"material" }) {
				w.addProperty(k, ShopServer.s(g, k));
			}
			JsonObject seller = s.find("sellers", ShopServer.s(g, "sellerId"));
			w.addProperty("address", seller == null ? "" : ShopServer.s(seller, "area"));
			w.addProperty("location", ShopServer.s(g, "city"));
			w.addProperty("timer", String.valueOf(g.has("hours") ? Math.max(0, g.get("hours").getAsInt() * 3600 - elapsed(start)) : 0));
			w.addProperty("ygRemark", ShopServer.s(g, "ygRemark"));
			w.addProperty("ygLimit", g.has("ygLimit") ? ShopServer.s(g, "ygLimit") : "0");
			w.addProperty("ygLave", String.valueOf(ygLave(s, g)));
			JsonObject base = new JsonObject();
			base.addProperty("id", ShopServer.s(g, "wareId"));
			base.addProperty("title", ShopServer.s(g, "introduceText"));
			base.addProperty("introduceText", ShopServer.s(g, "introduce"));
			w.add("ware", base);
			w.add("warePicList", pics(g.getAsJsonArray("pics")));
			w.add("sellerWarePic", seller == null ? new JsonArray() : pics(seller.getAsJsonArray("logos")));
			JsonArray tips = new JsonArray();
			for (Map.Entry<String, JsonElement> e : (g.has("tips") ? g.getAsJsonObject("tips") : new JsonObject()).entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("name", e.getKey());
				o.addProperty("content", e.getValue().getAsString());
				tips.add(o);
			}
			w.add("warmPromptList", tips);
			JsonArray tastes = new JsonArray();
			StringBuilder taste = new StringBuilder();
			for (JsonElement t : g.getAsJsonArray("tastes")) {
				JsonObject o = new JsonObject();
				o.addProperty("taste", t.getAsString());
				tastes.add(o);
				taste.append(taste.length() == 0 ? "" : "、").append(t.getAsString());
			}
			w.add("sellerWareTasteList", tastes);

			JsonObject out = ShopServer.ok("ware", w);
			out.addProperty("isLogin", u != null);
			out.addProperty("isCollect", u != null && collected(s, u, "2", ShopServer.s(g, "id")));
			out.addProperty("taste", taste.toString());
			out.add("wareAptitudePic", pics(g, "wareAptitudePic"));
			out.add("sellerWareAptitudePic", pics(g, "sellerWareAptitudePic"));
			JsonArray groups = new JsonArray();
			for (JsonObject grp : openGroups(s, ShopServer.s(g, "id"), start)) {
				if (groups.size() < 3) {
					groups.add(groupBrief(s, grp));
				}
			}
			out.add("groupList", groups);
			// 猜你喜欢：同类的在前，最多 4 件
			JsonArray like = new JsonArray();
			for (int pass = 0; pass < 2; pass++) {
				for (JsonObject o : s.list("goods")) {
					boolean same = ShopServer.s(o, "typeId").equals(ShopServer.s(g, "typeId"));
					if (like.size() < 4 && o != g && (pass == 0) == same) {
						like.add(s.wareBrief(o));
					}
				}
			}
			out.add("guessLikeList", like);
			return out;
		});

		// ---------------- 拼团 ----------------

		// 商品的进行中的拼团（分页，放在 groupList.data）
		s.on("/webservice//xnyx/group/groupList", r -> {
			List<JsonObject> groups = new ArrayList<JsonObject>();
			for (JsonObject grp : openGroups(s, r.p("wareId"), start)) {
				groups.add(groupBrief(s, grp));
			}
			return ShopServer.ok("groupList", ShopServer.page(groups, r.i("pageIndex", 1)));
		});

		// 拼团详情（isLogin 总是有）
		s.on("/webservice//xnyx/group/groupDetail", r -> {
			ShopServer.User u = r.user();
			JsonObject grp = group(s, r.p("groupId"), start);
			JsonObject out;
			if (grp == null) {
				out = ShopServer.fail("拼团不存在！");
			} else {
				JsonObject g = s.find("goods", ShopServer.s(grp, "wareId"));
				JsonArray members = grp.getAsJsonArray("members");
				JsonObject d = new JsonObject();
				boolean cur = false;
				JsonArray ty = new JsonArray();
				for (JsonElement e : members) {
					JsonObject m = e.getAsJsonObject();
					cur |= u != null && u.id.equals(ShopServer.s(m, "userId"));
					ty.add(member(s, m));
				}
				d.addProperty("isCurUser", cur);
				d.addProperty("status", ShopServer.s(grp, "status"));
				d.addProperty("groupNo", ShopServer.s(grp, "id"));
				d.addProperty("timaLave", ShopServer.s(grp, "timeLave"));
				JsonObject w = new JsonObject();
				w.addProperty("pic", ShopServer.s(g, "pic"));
				w.addProperty("price", ShopServer.s(g, "tgPrice"));
				JsonArray tastes = new JsonArray();
				for (JsonElement t : g.getAsJsonArray("tastes")) {
					JsonObject o = new JsonObject();
					o.addProperty("taste", t.getAsString());
					tastes.add(o);
				}
				w.add("taste", tastes);
				w.addProperty("sellerWareId", ShopServer.s(g, "id"));
				w.addProperty("wareName", ShopServer.s(g, "name"));
				w.addProperty("group", ShopServer.s(g, "tgNum"));
				w.addProperty("introduceText", ShopServer.s(g, "introduceText"));
				d.add("ware", w);
				JsonObject tz = member(s, members.get(0).getAsJsonObject());
				tz.addProperty("userId", ShopServer.s(members.get(0).getAsJsonObject(), "userId"));
				tz.addProperty("beginTime", ShopServer.s(grp, "beginTime"));
				d.add("tz", tz);
				d.add("tyList", ty);
				out = ShopServer.ok("groupDetail", d);
			}
			out.addProperty("isLogin", u != null);
			return out;
		});

		// ---------------- 评论 ----------------

		// 商品的全部评论，新的在前（分页）
		s.on("/webservice//xnyx/seller/ware/comment/getAllComment", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			List<JsonObject> all = s.list("comments");
			all.addAll(s.comments);
			for (JsonObject c : all) {
				if (ShopServer.s(c, "sellerWareId").equals(r.p("sellerWareId"))) {
					rows.add(c);
				}
			}
			Collections.sort(rows, Comparator.comparing((JsonObject c) -> ShopServer.s(c, "time")).reversed());
			List<JsonObject> data = new ArrayList<JsonObject>();
			for (JsonObject c : rows) {
				ShopServer.User w = s.byId(ShopServer.s(c, "userId"));
				JsonObject o = new JsonObject();
				o.addProperty("pic", w == null ? ShopServer.s(c, "pic") : w.avatar);
				o.addProperty("nickname", w == null ? ShopServer.s(c, "nickname") : w.nickname);
				o.addProperty("content", ShopServer.s(c, "content"));
				o.add("wareCommentPic", pics(c.getAsJsonArray("pics")));
				data.add(o);
			}
			return ShopServer.ok("pageResult", ShopServer.page(data, r.i("pageIndex", 1)));
		});

		// ---------------- 收藏（按用户） ----------------

		s.on("/webservice//xnyx/personal/collect/addOrDelete", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			String type = r.p("type"), id = r.p("collectId");
			JsonObject c = collect(s, u, type, id);
			if ("1".equals(r.p("addOrDelete"))) {
				if (target(s, type, id) == null) {
					return ShopServer.fail("收藏的内容不存在");
				}
				if (c != null) {
					return ShopServer.fail("已经收藏过了");
				}
				c = new JsonObject();
				c.addProperty("userId", u.id);
				c.addProperty("type", type);
				c.addProperty("collectId", id);
				c.addProperty("time", ShopServer.now());
				s.collects.add(0, c);
				JsonObject o = ShopServer.ok();
				o.addProperty("msg", "收藏成功");
				return o;
			}
			if (c == null) {
				return ShopServer.fail("还没有收藏");
			}
			s.collects.remove(c);
			JsonObject o = ShopServer.ok();
			o.addProperty("msg", "取消收藏成功");
			return o;
		});

		s.on("/webservice//xnyx/personal/collect/getCollectStatus", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject o = ShopServer.ok();
			o.addProperty("isCollect", collected(s, u, r.p("type"), r.p("collectId")));
			return o;
		});

		s.on("/webservice//xnyx/ware/getPraiseAndCollectStatus", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject o = ShopServer.ok();
			o.addProperty("isCollect", collected(s, u, "2", r.p("wareId")));
			return o;
		});

		// 我的收藏：type "2" 商品、"3" 话题、"5" 美文（已删的美文 del 为 "0"）
		s.on("/webservice//xnyx/personal/getMyCollect", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			String type = r.p("type");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : s.collects) {
				if (!u.id.equals(ShopServer.s(c, "userId")) || !ShopServer.s(c, "type").equals(type)) {
					continue;
				}
				JsonObject t = target(s, type, ShopServer.s(c, "collectId"));
				JsonObject o = new JsonObject();
				if ("2".equals(type) && t != null) {
					String b = ShopServer.s(t, "buyType");
					o.addProperty("pic", ShopServer.s(t, "pic"));
					o.addProperty("wareName", ShopServer.s(t, "name"));
					o.addProperty("marketPrice", ShopServer.s(t, "marketPrice"));
					o.addProperty("isTg", b.compareTo("3") >= 0 && b.compareTo("7") <= 0);
					o.addProperty("isDg", !b.equals("2") && !b.equals("8"));
					o.addProperty("isYg", b.equals("2") || b.equals("8"));
					o.addProperty("tgPrice", ShopServer.s(t, "tgPrice"));
					o.addProperty("ygPrice", ShopServer.s(t, "ygPrice"));
					o.addProperty("dgPrice", ShopServer.s(t, "price"));
					o.addProperty("sellerWareId", ShopServer.s(t, "id"));
					rows.add(o);
				} else if ("3".equals(type) && t != null) {
					o.addProperty("id", ShopServer.s(t, "id"));
					o.addProperty("name", ShopServer.s(t, "name"));
					o.addProperty("pic", ShopServer.s(t, "pic"));
					o.addProperty("introduceText", ShopServer.s(t, "introduce"));
					rows.add(o);
				} else if ("5".equals(type)) {
					o.addProperty("articleId", ShopServer.s(c, "collectId"));
					o.addProperty("pic", t == null ? "" : ShopServer.s(t, "pic"));
					o.addProperty("title", t == null ? "" : ShopServer.s(t, "title"));
					o.addProperty("memo", t == null ? "" : ShopServer.s(t, "memo"));
					o.addProperty("del", t == null ? "0" : "1");
					rows.add(o);
				}
			}
			return ShopServer.ok("pageResult", ShopServer.page(rows, r.i("pageIndex", 1)));
		});
	}

	// ---------------- 辅助 ----------------

	private static void count(Map<String, JsonObject> hits, String key, String type, String name, String brand, String id) {
		JsonObject o = hits.get(key);
		if (o == null) {
			o = new JsonObject();
			o.addProperty("type", type);
			o.addProperty("name", name);
			o.addProperty("brand", brand);
			o.addProperty("num", "0");
			o.addProperty("id", id);
			hits.put(key, o);
		}
		o.addProperty("num", String.valueOf(Integer.parseInt(o.get("num").getAsString()) + 1));
	}

	/** 列表里显示的价格：单独购买 price，预约 ygPrice，团购 tgPrice */
	static double shownPrice(JsonObject g) {
		String b = ShopServer.s(g, "buyType");
		return Double.parseDouble(ShopServer.s(g, b.equals("1") ? "price" : b.equals("2") || b.equals("8") ? "ygPrice" : "tgPrice"));
	}

	/** key：1 价格升序、2 价格降序、3 新品（id 大的在前）、4 人气（收藏数）、5 销量、6 距离（带了定位到的经纬度时），其他为默认顺序 */
	private static void sort(final ShopServer s, List<JsonObject> goods, String key, String lat, String lng) {
		Comparator<JsonObject> c = null;
		if (key.equals("1")) {
			c = Comparator.comparingDouble(GoodsApi::shownPrice);
		} else if (key.equals("2")) {
			c = Comparator.comparingDouble(GoodsApi::shownPrice).reversed();
		} else if (key.equals("3")) {
			c = Comparator.comparingInt((JsonObject g) -> Integer.parseInt(ShopServer.s(g, "id"))).reversed();
		} else if (key.equals("4")) {
			c = Comparator.comparingInt((JsonObject g) -> collectCount(s, ShopServer.s(g, "id"))).reversed();
		} else if (key.equals("5")) {
			c = Comparator.comparingInt((JsonObject g) -> Integer.parseInt(ShopServer.s(g, "sellNum"))).reversed();
		} else if (key.equals("6") && !lat.isEmpty() && !lng.isEmpty() && Double.parseDouble(lat) * Double.parseDouble(lng) != 0) {
			final double la = Double.parseDouble(lat), ln = Double.parseDouble(lng);
			c = Comparator.comparingDouble((JsonObject g) -> {
				JsonObject city = city(s, ShopServer.s(g, "city"));
				double dla = city.get("lat").getAsDouble() - la, dln = city.get("lng").getAsDouble() - ln;
				return dla * dla + dln * dln;
			});
		}
		if (c != null) {
			Collections.sort(goods, c);
		}
	}

	private static int collectCount(ShopServer s, String goodsId) {
		int n = 0;
		for (JsonObject c : s.collects) {
			n += ShopServer.s(c, "type").equals("2") && ShopServer.s(c, "collectId").equals(goodsId) ? 1 : 0;
		}
		return n;
	}

	private static JsonObject briefPage(ShopServer s, List<JsonObject> goods, int pageIndex) {
		List<JsonObject> briefs = new ArrayList<JsonObject>();
		for (JsonObject g : goods) {
			briefs.add(s.wareBrief(g));
		}
		return ShopServer.page(briefs, pageIndex);
	}

	private static JsonObject city(ShopServer s, String name) {
		for (JsonObject c : s.list("cities")) {
			if (ShopServer.s(c, "city").equals(name)) {
				return c;
			}
		}
		return null;
	}

	private static List<JsonObject> cityGoods(ShopServer s, String city) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject g : s.list("goods")) {
			if (ShopServer.s(g, "city").equals(city)) {
				l.add(g);
			}
		}
		return l;
	}

	/** 图片路径数组 → [{pic}] */
	private static JsonArray pics(JsonArray paths) {
		JsonArray a = new JsonArray();
		for (JsonElement p : paths) {
			JsonObject o = new JsonObject();
			o.addProperty("pic", p.getAsString());
			a.add(o);
		}
		return a;
	}

	/** 目录对象 o 的图片路径数组 key（没有时为空）→ [{pic}] */
	private static JsonArray pics(JsonObject o, String key) {
		return pics(o.has(key) ? o.getAsJsonArray(key) : new JsonArray());
	}

	/** 预约剩余的份数：目录的预约限量 ygLimit 减去这件商品的预约订单（buyType "3"）的份数 */
	static int ygLave(ShopServer s, JsonObject g) {
		int n = g.has("ygLimit") ? g.get("ygLimit").getAsInt() : 0;
		for (JsonObject o : s.orders) {
			if (ShopServer.s(o, "buyType").equals("3") && ShopServer.s(o, "sellerWareId").equals(ShopServer.s(g, "id"))) {
				n -= Integer.parseInt(ShopServer.s(o, "num"));
			}
		}
		return Math.max(0, n);
	}

	private static int elapsed(long start) {
		return (int) ((System.currentTimeMillis() - start) / 1000);
	}

	/** 团号为 id 的团：{id, wareId, beginTime, members[], status, timeLave}；没有则 null */
	static JsonObject group(ShopServer s, String id, long start) {
		JsonObject seed = s.find("groups", id);
		JsonObject grp = new JsonObject();
		JsonArray members = new JsonArray();
		int left = 0;
		if (seed != null) {
			grp.addProperty("wareId", ShopServer.s(seed, "wareId"));
			grp.addProperty("beginTime", ShopServer.s(seed, "beginTime"));
			members.addAll(seed.getAsJsonArray("members"));
			left = seed.get("hours").getAsInt() * 3600 - elapsed(start);
		}
		for (JsonObject o : s.orders) {
			if (ShopServer.s(o, "buyType").equals("2") && ShopServer.s(o, "groupId").equals(id) && !ShopServer.s(o, "payTime").isEmpty()) {
				if (!grp.has("wareId")) {
					grp.addProperty("wareId", ShopServer.s(o, "sellerWareId"));
					grp.addProperty("beginTime", ShopServer.s(o, "payTime"));
					try {
						Date begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ShopServer.s(o, "payTime"));
						left = 24 * 3600 - (int) ((System.currentTimeMillis() - begin.getTime()) / 1000);
					} catch (ParseException e) {
						throw new RuntimeException(e);
					}
				}
				JsonObject m = new JsonObject();
				m.addProperty("userId", ShopServer.s(o, "userId"));
				members.add(m);
			}
		}
		if (!grp.has("wareId")) {
			return null;
		}
		int tgNum = Integer.parseInt(ShopServer.s(s.find("goods", ShopServer.s(grp, "wareId")), "tgNum"));
		grp.addProperty("id", id);
		grp.add("members", members);
		grp.addProperty("status", members.size() >= tgNum ? "2" : left <= 0 ? "4" : "1");
		grp.addProperty("timeLave", String.valueOf(Math.max(0, left)));
		return grp;
	}

	/** 商品的进行中的团：预置的在前，再按下单先后 */
	private static List<JsonObject> openGroups(ShopServer s, String goodsId, long start) {
		List<String> ids = new ArrayList<String>();
		for (JsonObject grp : s.list("groups")) {
			ids.add(ShopServer.s(grp, "id"));
		}
		for (JsonObject o : s.orders) {
			if (ShopServer.s(o, "buyType").equals("2") && !ids.contains(ShopServer.s(o, "groupId"))) {
				ids.add(ShopServer.s(o, "groupId"));
			}
		}
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (String id : ids) {
			JsonObject grp = group(s, id, start);
			if (grp != null && ShopServer.s(grp, "wareId").equals(goodsId) && ShopServer.s(grp, "status").equals("1")) {
				l.add(grp);
			}
		}
		return l;
	}

	/** 拼团列表条目 {id, pic, nickname, lackNum, timeLave}（团长的头像与昵称） */
	private static JsonObject groupBrief(ShopServer s, JsonObject grp) {
		JsonObject g = s.find("goods", ShopServer.s(grp, "wareId"));
		JsonArray members = grp.getAsJsonArray("members");
		JsonObject tz = member(s, members.get(0).getAsJsonObject());
		JsonObject o = new JsonObject();
		o.addProperty("id", ShopServer.s(grp, "id"));
		o.addProperty("pic", ShopServer.s(tz, "pic"));
		o.addProperty("nickname", ShopServer.s(tz, "nickName"));
		o.addProperty("lackNum", String.valueOf(Integer.parseInt(ShopServer.s(g, "tgNum")) - members.size()));
		o.addProperty("timeLave", ShopServer.s(grp, "timeLave"));
		return o;
	}

	/** 团员 {pic, nickName}：注册用户取其资料 */
	private static JsonObject member(ShopServer s, JsonObject m) {
		ShopServer.User u = s.byId(ShopServer.s(m, "userId"));
		JsonObject o = new JsonObject();
		o.addProperty("pic", u == null ? ShopServer.s(m, "pic") : u.avatar);
		o.addProperty("nickName", u == null ? ShopServer.s(m, "nickName") : u.nickname);
		return o;
	}

	/** 收藏的对象：1 商家、2 商品、3 话题、4 城市、5 美文 */
	private static JsonObject target(ShopServer s, String type, String id) {
		String[] lists = { null, "sellers", "goods", "topics", "cities", "articles" };
		int t = "12345".indexOf(type == null || type.length() != 1 ? "x" : type) + 1;
		return t == 0 ? null : s.find(lists[t], id);
	}

	private static JsonObject collect(ShopServer s, ShopServer.User u, String type, String id) {
		for (JsonObject c : s.collects) {
			if (u.id.equals(ShopServer.s(c, "userId")) && ShopServer.s(c, "type").equals(type)
					&& ShopServer.s(c, "collectId").equals(id)) {
				return c;
			}
		}
		return null;
	}

	static boolean collected(ShopServer s, ShopServer.User u, String type, String id) {
		return collect(s, u, type, id) != null;
	}
}
