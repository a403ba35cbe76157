// 商城服务器的替身（测试用）：话圈与消息的接口（HuaTiFragment、huati.*、wode.HuaTi、消息中心）。
// 用户发的话题（标题即标签）、图片、评论、点赞、关注、美文的评论与点赞都存在这里；商务话题、话题类型与美文来自目录。
package com.quavavia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TopicApi {

	/** 用户发的话题 */
	static class Post {
		String id, userId, typeId, title, introduce, time;
		List<String> pics = new ArrayList<String>();
		Set<String> praises = new LinkedHashSet<String>();
	}

	/** 话题或美文的评论（topicId 为话题 id 或美文 id） */
	static class Comment {
		String id, topicId, userId, content, time;
		Set<String> praises = new LinkedHashSet<String>();
	}

	private final ShopServer s;
	private final List<Post> posts = new ArrayList<Post>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<Comment> articleComments = new ArrayList<Comment>();
	/** 美文 id -> 点赞的用户 */
	private final Map<String, Set<String>> articlePraises = new HashMap<String, Set<String>>();
	/** 用户 id -> 他关注的用户 */
	private final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();

	private TopicApi(ShopServer s) {
		this.s = s;
	}

	static void register(final ShopServer s) {
		final TopicApi t = new TopicApi(s);

		// ---------------- 话圈 ----------------

		// 推荐标签：发过的话题标题，按话题数从多到少
		s.on("/webservice//xnyx/personal/topic/topicRecommend", r -> {
			final Map<String, Integer> n = new LinkedHashMap<String, Integer>();
			for (Post p : t.newest()) {
				if (!p.title.isEmpty()) {
					n.put(p.title, n.containsKey(p.title) ? n.get(p.title) + 1 : 1);
				}
			}
			List<String> tags = new ArrayList<String>(n.keySet());
			Collections.sort(tags, (a, b) -> n.get(b) - n.get(a));
			JsonArray a = new JsonArray();
			for (String tag : tags.subList(0, Math.min(10, tags.size()))) {
				JsonObject o = new JsonObject();
				o.addProperty("name", tag);
				a.add(o);
			}
			return ShopServer.ok("result", a);
		});

		// 话题列表：type 1 全部（互动）、2 我关注的人的（圈子）、3 我评论过的、4 我发的
		s.on("/webservice//xnyx/personal/getPerTopicbyType", r -> {
			ShopServer.User u = r.user();
			String type = r.p("type");
			if (u == null && !"1".equals(type)) {
				return ShopServer.notLoggedIn();
			}
			List<Post> l = new ArrayList<Post>();
			for (Post p : t.newest()) {
				if ("1".equals(type) || ("2".equals(type) && t.following(u.id, p.userId))
						|| ("3".equals(type) && t.commented(u.id, p.id)) || ("4".equals(type) && p.userId.equals(u.id))) {
					l.add(p);
				}
			}
			return ShopServer.ok("pageResult", t.page(l, r.i("pageIndex", 1), u));
		});

		// 一个标签（标题）下的话题
		s.on("/webservice//xnyx/personal/topic", r -> {
			List<Post> l = new ArrayList<Post>();
			for (Post p : t.newest()) {
				if (p.title.equals(r.p("title"))) {
					l.add(p);
				}
			}
			return ShopServer.ok("topic", t.page(l, r.i("pageIndex", 1), r.user()));
		});

		// 发布话题（multipart：typeId、title、introduce、file0…file5）
		s.on("/webservice//xnyx/personal/topic/release", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			if (s.find("topicTypes", r.p("typeId")) == null) {
				return ShopServer.fail("请选择话题类型");
			}
			if (AccountApi.empty(r.p("title")) || AccountApi.empty(r.p("introduce"))) {
				return ShopServer.fail("话题标题和内容不能为空");
			}
			Post p = new Post();
			p.id = s.newId();
			p.userId = u.id;
			p.typeId = r.p("typeId");
			p.title = r.p("title").trim();
			p.introduce = r.p("introduce").trim();
			p.time = ShopServer.now();
			for (Map.Entry<String, byte[]> f : r.files().entrySet()) {
				String name = "topic_" + p.id + "_" + f.getKey() + ".jpg";
				s.uploads.put(name, f.getValue());
				p.pics.add(name);
			}
			t.posts.add(p);
			return msg("发布成功");
		});
		s.on("/webservice//xnyx/personal/topic/deleteTopic", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			Post p = t.post(r.p("topicId"));
			if (p == null || !p.userId.equals(u.id)) {
				return ShopServer.fail("只能删除自己的话题");
			}
			t.posts.remove(p);
			t.comments.removeIf(c -> c.topicId.equals(p.id));
			return msg("删除成功");
		});

		// 话题详情：话题、点赞的用户、评论
		s.on("/webservice//xnyx/personal/getPerTopicDetail", r -> {
			ShopServer.User u = r.user();
			Post p = t.post(r.p("topicId"));
			if (p == null) {
				return ShopServer.fail("话题不存在或已删除");
			}
			JsonArray praiseList = new JsonArray();
			for (String id : p.praises) {
				JsonObject o = new JsonObject();
				o.addProperty("userId", id);
				o.addProperty("pic", s.byId(id).avatar);
				praiseList.add(o);
			}
			JsonObject o = ShopServer.ok("topic", t.item(p, u));
			o.add("praiseList", praiseList);
			o.add("commentList", t.commentList(t.comments, p.id, u));
			return o;
		});

		// 点赞、取消点赞
		s.on("/webservice//xnyx/personal/topic/getTopicPraise", r -> t.praise(r, true));
		s.on("/webservice//xnyx/personal/topic/getTopicUnPraise", r -> t.praise(r, false));

		// 评论、删除评论、评论点赞（再点取消）
		s.on("/webservice//xnyx/personal/topic/addComment", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			Post p = t.post(r.p("topicId"));
			if (p == null) {
				return ShopServer.fail("话题不存在或已删除");
			}
			if (AccountApi.empty(r.p("content"))) {
				return ShopServer.fail("评论内容不能为空");
			}
			t.comments.add(t.comment(p.id, u, r.p("content")));
			t.notify(p.userId, u, "10", t.nick(u) + "评论了你的话题", r.p("content").trim(), p.id);
			return msg("评论成功");
		});
		s.on("/webservice//xnyx/personal/topic/deleteComment", r -> t.deleteComment(r, t.comments));
		s.on("/webservice//xnyx/personal/addCommentPraise", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			Comment c = find(t.comments, r.p("commentId"));
			if (c == null) {
				return ShopServer.fail("评论不存在");
			}
			return msg(c.praises.remove(u.id) ? "取消点赞" : c.praises.add(u.id) ? "点赞成功" : "");
		});

		// 关注、再点取消关注（app 只把 "关注成功！" 当作已关注）
		s.on("/webservice//xnyx/personal/addAttentionPerson", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			ShopServer.User to = s.byId(String.valueOf(r.p("addAttentionPerson")));
			if (to == null) {
				return ShopServer.fail("用户不存在");
			}
			if (to == u) {
				return ShopServer.fail("不能关注自己");
			}
			Set<String> mine = t.follows.get(u.id);
			if (mine == null) {
				t.follows.put(u.id, mine = new LinkedHashSet<String>());
			}
			if (mine.remove(to.id)) {
				return msg("已取消关注！");
			}
			mine.add(to.id);
			t.notify(to.id, u, "9", t.nick(u) + "关注了你", "", u.id);
			return msg("关注成功！");
		});

		// 个人主页：资料、关注数、粉丝数与他的话题
		s.on("/webservice//xnyx/personal/uzone", r -> {
			ShopServer.User u = r.user();
			ShopServer.User who = s.byId(String.valueOf(r.p("userId")));
			if (who == null) {
				return ShopServer.fail("用户不存在");
			}
			List<Post> l = new ArrayList<Post>();
			int fans = 0;
			for (Post p : t.newest()) {
				if (p.userId.equals(who.id)) {
					l.add(p);
				}
			}
			for (Set<String> f : t.follows.values()) {
				fans += f.contains(who.id) ? 1 : 0;
			}
			JsonObject o = ShopServer.ok("topic", t.page(l, r.i("pageIndex", 1), u));
			o.addProperty("nickName", t.nick(who));
			o.addProperty("pic", who.avatar);
			o.addProperty("attentionNum", String.valueOf(t.follows.containsKey(who.id) ? t.follows.get(who.id).size() : 0));
			o.addProperty("fansNum", String.valueOf(fans));
			o.addProperty("isAttention", u != null && t.following(u.id, who.id));
			return o;
		});

		// ---------------- 商务话题（目录） ----------------

		s.on("/webservice//xnyx/topic/getTopicTypes", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject ty : s.list("topicTypes")) {
				a.add(ty.deepCopy());
			}
			return ShopServer.ok("topicTypeList", a);
		});

		// jsonStr：{key "2" 全部 / "0" 按 typeId / "1" 附近（话题没有位置，同全部）, name 搜索词, pageIndex}
		s.on("/webservice//xnyx/topic/searceTopic", r -> {
			JsonObject q = JsonParser.parseString(r.p("jsonStr")).getAsJsonObject();
			String name = ShopServer.s(q, "name");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject tp : s.list("topics")) {
				if (("0".equals(ShopServer.s(q, "key")) && !ShopServer.s(q, "typeId").equals(ShopServer.s(tp, "typeId")))
						|| !(ShopServer.s(tp, "name") + ShopServer.s(tp, "title")).contains(name)) {
					continue;
				}
				JsonObject o = new JsonObject();
				for (String k : new String[] { "id", "name", "pic" }) {
					o.addProperty(k, ShopServer.s(tp, k));
				}
				JsonArray wares = new JsonArray();
				for (JsonObject g : t.goods(tp)) {
					wares.add(s.wareBrief(g));
				}
				o.add("sellerWareList", wares);
				l.add(o);
			}
			return ShopServer.ok("pageResult", ShopServer.page(l, q.has("pageIndex") ? q.get("pageIndex").getAsInt() : 1));
		});

		// 商务话题详情：介绍、轮播图与商品（商品分页）
		s.on("/webservice//xnyx/topic/getTopicById", r -> {
			JsonObject tp = s.find("topics", r.p("id"));
			if (tp == null) {
				return ShopServer.fail("话题不存在");
			}
			JsonObject o = new JsonObject();
			for (String k : new String[] { "id", "name", "title", "memo", "pic", "introduce" }) {
				o.addProperty(k, ShopServer.s(tp, k));
			}
			JsonArray pics = new JsonArray();
			for (JsonElement p : tp.has("pics") ? tp.getAsJsonArray("pics") : new JsonArray()) {
				JsonObject pic = new JsonObject();
				pic.addProperty("pic", p.getAsString());
				pics.add(pic);
			}
			o.add("topicPicList", pics.size() == 0 ? JsonNull.INSTANCE : pics);
			List<JsonObject> wares = new ArrayList<JsonObject>();
			for (JsonObject g : t.goods(tp)) {
				wares.add(s.wareBrief(g));
			}
			o.add("sellerWareList", ShopServer.page(wares, r.i("pageIndex", 1)));
			JsonObject reply = ShopServer.ok("topic", o);
			reply.addProperty("is_sc", r.user() != null && GoodsApi.collected(s, r.user(), "3", ShopServer.s(tp, "id")));
			return reply;
		});

		// ---------------- 美文 ----------------

		s.on("/webservice//xnyx/article/list", r -> {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : s.list("articles")) {
				JsonObject o = new JsonObject();
				for (String k : new String[] { "id", "pic", "title", "memo" }) {
					o.addProperty(k, ShopServer.s(a, k));
				}
				l.add(o);
			}
			return ShopServer.ok("article", ShopServer.page(l, r.i("pageIndex", 1)));
		});
		s.on("/webservice//xnyx/article/detail", r -> {
			JsonObject a = s.find("articles", r.p("id"));
			if (a == null) {
				return ShopServer.fail("文章不存在");
			}
			ShopServer.User u = r.user();
			Set<String> praises = t.articlePraises(ShopServer.s(a, "id"));
			JsonObject o = a.deepCopy();
			o.addProperty("praise", String.valueOf(praises.size()));
			o.addProperty("isPraise", u != null && praises.contains(u.id));
			return ShopServer.ok("article", o);
		});
		// 美文点赞，再点取消
		s.on("/webservice//xnyx/article/updatePraise", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			if (s.find("articles", r.p("articleId")) == null) {
				return ShopServer.fail("文章不存在");
			}
			Set<String> praises = t.articlePraises(r.p("articleId"));
			return msg(praises.remove(u.id) ? "取消点赞" : praises.add(u.id) ? "点赞成功" : "");
		});
		s.on("/webservice//xnyx/article/getComment", r -> ShopServer.ok("commentList", t.commentList(t.articleComments, r.p("articleId"), r.user())));
		s.on("/webservice//xnyx/article/addComment", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			if (s.find("articles", r.p("articleId")) == null) {
				return ShopServer.fail("文章不存在");
			}
			if (AccountApi.empty(r.p("content"))) {
				return ShopServer.fail("评论内容不能为空");
			}
			t.articleComments.add(t.comment(r.p("articleId"), u, r.p("content")));
			return msg("评论成功");
		});
		s.on("/webservice//xnyx/article/deleteComment", r -> t.deleteComment(r, t.articleComments));

		// ---------------- 消息 ----------------

		// 消息中心：每类的未读数与最新一条
		s.on("/webservice//xnyx/personal/getMessageItems", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			JsonObject o = new JsonObject();
			String[][] kinds = { { "1", "orderMsg" }, { "2", "sysMsg" }, { "3", "interactiveMsg" } };
			for (String[] k : kinds) {
				List<JsonObject> l = t.messages(u, k[0]);
				int unread = 0;
				for (JsonObject m : l) {
					unread += "0".equals(ShopServer.s(m, "isRead")) ? 1 : 0;
				}
				o.addProperty(k[1] + "Num", String.valueOf(unread));
				o.add(k[1], l.isEmpty() ? JsonNull.INSTANCE : l.get(0));
			}
			return ShopServer.ok("pageResult", o);
		});
		// 一类消息，新的在前
		s.on("/webservice//xnyx/personal/getMessagesList", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			return ShopServer.ok("pageResult", ShopServer.page(t.messages(u, r.p("items")), r.i("pageIndex", 1)));
		});
		s.on("/webservice//xnyx/personal/markRead", r -> {
			ShopServer.User u = r.user();
			if (u == null) {
				return ShopServer.notLoggedIn();
			}
			for (JsonObject m : s.messages) {
				if (ShopServer.s(m, "id").equals(r.p("id")) && u.id.equals(ShopServer.s(m, "userId"))) {
					m.addProperty("isRead", "1");
					return ShopServer.ok();
				}
			}
			return ShopServer.fail("消息不存在");
		});
	}

	// ---------------- 内部 ----------------

	private static JsonObject msg(String msg) {
		JsonObject o = ShopServer.ok();
		o.addProperty("msg", msg);
		return o;
	}

	/** 昵称，没有时为打码的手机号 */
	String nick(ShopServer.User u) {
		return !u.nickname.isEmpty() ? u.nickname : u.phone.length() == 11 ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : u.phone;
	}

	List<Post> newest() {
		List<Post> l = new ArrayList<Post>(posts);
		Collections.reverse(l);
		return l;
	}

	Post post(String id) {
		for (Post p : posts) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	static Comment find(List<Comment> l, String id) {
		for (Comment c : l) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	boolean following(String who, String whom) {
		return follows.containsKey(who) && follows.get(who).contains(whom);
	}

	boolean commented(String userId, String topicId) {
		for (Comment c : comments) {
			if (c.userId.equals(userId) && c.topicId.equals(topicId)) {
				return true;
			}
		}
		return false;
	}

	Set<String> articlePraises(String id) {
		if (!articlePraises.containsKey(id)) {
			articlePraises.put(id, new LinkedHashSet<String>());
		}
		return articlePraises.get(id);
	}

	/** 商务话题的商品 */
	List<JsonObject> goods(JsonObject topic) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement id : topic.getAsJsonArray("wareIds")) {
			JsonObject g = s.find("goods", id.getAsString());
			if (g != null) {
				l.add(g);
			}
		}
		return l;
	}

	/** 话题列表的一条，viewer 为看的人（可为 null） */
	JsonObject item(Post p, ShopServer.User viewer) {
		ShopServer.User a = s.byId(p.userId);
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		o.addProperty("userId", p.userId);
		o.addProperty("nickname", nick(a));
		o.addProperty("pic", a.avatar);
		o.addProperty("typeId", p.typeId);
		o.addProperty("title", p.title);
		o.addProperty("introduce", p.introduce);
		o.addProperty("time", p.time);
		JsonArray pics = new JsonArray();
		for (String pic : p.pics) {
			JsonObject po = new JsonObject();
			po.addProperty("pic", pic);
			po.addProperty("thumbnail", pic);
			pics.add(po);
		}
		o.add("picList", pics);
		int n = 0;
		for (Comment c : comments) {
			n += c.topicId.equals(p.id) ? 1 : 0;
		}
		o.addProperty("commentNum", String.valueOf(n));
		o.addProperty("praise", String.valueOf(p.praises.size()));
		o.addProperty("isPraise", viewer != null && p.praises.contains(viewer.id));
		o.addProperty("isAttention", viewer != null && following(viewer.id, p.userId));
		return o;
	}

	JsonObject page(List<Post> l, int pageIndex, ShopServer.User viewer) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Post p : ShopServer.slice(l, pageIndex)) {
			items.add(item(p, viewer));
		}
		JsonObject o = ShopServer.page(items, 1);
		o.addProperty("totalCount", l.size());
		return o;
	}

	Comment comment(String topicId, ShopServer.User u, String content) {
		Comment c = new Comment();
		c.id = s.newId();
		c.topicId = topicId;
		c.userId = u.id;
		c.content = content.trim();
		c.time = ShopServer.now();
		return c;
	}

	/** 评论列表，新的在前 */
	JsonArray commentList(List<Comment> all, String topicId, ShopServer.User viewer) {
		JsonArray a = new JsonArray();
		for (int i = all.size() - 1; i >= 0; i--) {
			Comment c = all.get(i);
			if (!c.topicId.equals(topicId)) {
				continue;
			}
			ShopServer.User w = s.byId(c.userId);
			JsonObject o = new JsonObject();
			o.addProperty("id", c.id);
			o.addProperty("userId", c.userId);
			o.addProperty("nickname", nick(w));
			o.addProperty("pic", w.avatar);
			o.addProperty("time", c.time);
			o.addProperty("content", c.content);
			o.addProperty("praise", String.valueOf(c.praises.size()));
			o.addProperty("isPraise", viewer != null && c.praises.contains(viewer.id));
			a.add(o);
		}
		return a;
	}

	JsonObject deleteComment(ShopServer.Req r, List<Comment> l) {
		ShopServer.User u = r.user();
		if (u == null) {
			return ShopServer.notLoggedIn();
		}
		Comment c = find(l, r.p("commentId"));
		if (c == null || !c.userId.equals(u.id)) {
			return ShopServer.fail("只能删除自己的评论");
		}
		l.remove(c);
		return msg("删除成功");
	}

	JsonObject praise(ShopServer.Req r, boolean add) {
		ShopServer.User u = r.user();
		if (u == null) {
			return ShopServer.notLoggedIn();
		}
		Post p = post(r.p("topicId"));
		if (p == null) {
			return ShopServer.fail("话题不存在或已删除");
		}
		if (add != p.praises.contains(u.id)) {
			if (add) {
				p.praises.add(u.id);
				notify(p.userId, u, "11", nick(u) + "赞了你的话题", p.title, p.id);
			} else {
				p.praises.remove(u.id);
			}
			return msg(add ? "点赞成功" : "取消点赞成功");
		}
		return ShopServer.fail(add ? "已经赞过了" : "还没有赞过");
	}

	/** 给 to 的互动消息（自己对自己的不发）：msgType "9" 关注（mark 为关注者 id），其他为话题（mark 为话题 id） */
	void notify(String to, ShopServer.User from, String msgType, String title, String content, String mark) {
		if (to.equals(from.id)) {
			return;
		}
		s.message(to, "3", title, content, from.avatar, msgType, mark);
	}

	/** 用户某一类的消息，新的在前 */
	List<JsonObject> messages(ShopServer.User u, String items) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (int i = s.messages.size() - 1; i >= 0; i--) {
			JsonObject m = s.messages.get(i);
			if (u.id.equals(ShopServer.s(m, "userId")) && ShopServer.s(m, "items").equals(items)) {
				l.add(m);
			}
		}
		return l;
	}
}
