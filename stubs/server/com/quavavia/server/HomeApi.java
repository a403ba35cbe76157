// 商城服务器的替身（测试用）：启动页与首页的接口（SplashActivity、SouYeFragment）。
package com.quavavia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class HomeApi {

	static void register(final ShopServer s) {
		// 记录登录时间（回复不读）
		s.on("/webservice/xnyx/personal/updateLoginInfo", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			u.loginTime = ShopServer.now();
			return ShopServer.ok();
		});

		// 首页轮播
		s.on("/webservice//xnyx/banner/getBanner", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject b : s.list("banners")) {
				JsonObject o = new JsonObject();
				for (String k : new String[] { "pic", "type", "content", "mark" }) {
					o.addProperty(k, ShopServer.s(b, k));
				}
				a.add(o);
			}
			return ShopServer.ok("bannerList", a);
		});

		// 推送的话题（首页滚动条）
		s.on("/webservice//xnyx/topic/getPushTopic", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject t : s.list("topics")) {
				if (t.get("push").getAsBoolean()) {
					JsonObject o = new JsonObject();
					o.addProperty("id", ShopServer.s(t, "id"));
					o.addProperty("name", ShopServer.s(t, "name"));
					o.addProperty("title", ShopServer.s(t, "title"));
					a.add(o);
				}
			}
			return ShopServer.ok("topicList", a);
		});

		// 商品分类（Gson 解析为 bean.LeiBie：typeList[]{id, name, pic}）
		s.on("/webservice//xnyx/ware/getWareType", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject c : s.list("categories")) {
				JsonObject o = new JsonObject();
				o.add("id", c.get("id"));
				o.addProperty("name", ShopServer.s(c, "name"));
				o.addProperty("pic", ShopServer.s(c, "pic"));
				a.add(o);
			}
			return ShopServer.ok("typeList", a);
		});

		// 首页商品：按 pageIndex 分页；每页里相邻的、属于同一话题的商品合成一条 {topic, ware[]}
		// app 不发城市；带 city 参数时只列该城市的商品
		s.on("/webservice//xnyx/ware/getIndexWare", r -> {
			String city = r.p("city");
			List<JsonObject> goods = new ArrayList<JsonObject>();
			for (JsonObject g : s.list("goods")) {
				if (city == null || city.isEmpty() || city.equals(ShopServer.s(g, "city"))) {
					goods.add(g);
				}
			}
			JsonArray data = new JsonArray();
			JsonObject row = null;
			String rowTopic = null;
			for (JsonObject g : ShopServer.slice(goods, r.i("pageIndex", 1))) {
				JsonObject t = topicOf(s, ShopServer.s(g, "id"));
				String tid = t == null ? "" : ShopServer.s(t, "id");
				if (row == null || !tid.equals(rowTopic)) {
					row = new JsonObject();
					row.add("topic", t == null ? JsonNull.INSTANCE : topicBrief(t));
					row.add("ware", new JsonArray());
					data.add(row);
					rowTopic = tid;
				}
				row.getAsJsonArray("ware").add(s.wareBrief(g));
			}
			JsonObject pageResult = new JsonObject();
			pageResult.addProperty("totalCount", goods.size());
			pageResult.add("data", data);
			return ShopServer.ok("pageResult", pageResult);
		});
	}

	/** 商品所属的话题（话题的 wareIds 含该商品），没有则 null */
	static JsonObject topicOf(ShopServer s, String goodsId) {
		for (JsonObject t : s.list("topics")) {
			for (JsonElement id : t.getAsJsonArray("wareIds")) {
				if (id.getAsString().equals(goodsId)) {
					return t;
				}
			}
		}
		return null;
	}

	static JsonObject topicBrief(JsonObject t) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "name", "pic", "title", "memo" }) {
			o.addProperty(k, ShopServer.s(t, k));
		}
		return o;
	}
}
