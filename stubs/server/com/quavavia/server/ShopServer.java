// 商城服务器的替身（测试与 StartApp 使用）：app 的商城服务器无法获得，这是一个在内存中真实工作的小服务器。
// 核心：路由、请求解析、回复信封（state/msg）、用户与令牌、验证码、目录数据、订单与消息列表。
package com.quavavia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

	/** 每页条数（app 只发 pageIndex，从 1 开始） */
	public static final int PAGE_SIZE = 10;

	public interface Handler {
		/** 返回 JsonElement 或 String（JSON 文本），以 200 写回 */
		Object handle(Req r) throws Exception;
	}

	public static class User {
		public String id, phone, password, token, nickname = "", name = "", sex = "", avatar = "", loginTime = "";
	}

	/** 订单：getOrderList 条目的字段 + userId（下单用户的 id） */
	public final List<JsonObject> orders = new ArrayList<JsonObject>();
	/** 消息：getMessagesList 条目的字段 + userId、items（"1" 订单 / "2" 系统 / "3" 互动）；订单消息由订单状态的变化产生，系统消息是目录里的公告 */
	public final List<JsonObject> messages = new ArrayList<JsonObject>();
	/** 收藏：{userId, type（"1" 商家 / "2" 商品 / "3" 话题 / "4" 城市 / "5" 美文）, collectId, time}，新的在前 */
	public final List<JsonObject> collects = new ArrayList<JsonObject>();
	/** 上传的文件：文件名 -> 内容（头像等；app 以 <host>:8888/upload/<文件名> 显示） */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** 意见反馈 {userId, content, time} 与投诉 {userId, title, content, time} */
	public final List<JsonObject> feedback = new ArrayList<JsonObject>();
	public final List<JsonObject> complaints = new ArrayList<JsonObject>();
	/** 收货地址 {id, userId, name, phone, province, city, area, address, attr（"1" 家庭 / "2" 公司）, code}（OrderApi） */
	public final List<JsonObject> addresses = new ArrayList<JsonObject>();
	/** 售后申请 {returnId, returnNo, orderId, userId, type（"1" 退款 / "2" 退货退款）, applyExp, price, memo, isReceive, pics[],
	 *  createTime, checkExp, returnRemark, emsNo, emsCom, emsNm, refundMoney, refundTime, statusBefore}；进度在订单的 returnStatus/status（OrderApi） */
	public final List<JsonObject> returns = new ArrayList<JsonObject>();
	/** 商品评价 {id, userId, sellerWareId, orderId, content, describeGrade, wareGrade, emsGrade, serviceGrade, shipGrade, pics[], time}（OrderApi） */
	public final List<JsonObject> comments = new ArrayList<JsonObject>();

	private final HttpServer http;
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, String[]> codes = new HashMap<String, String[]>();// phone -> {memcachedId, code}
	private final JsonObject catalogue;
	private final Random random = new Random();
	private int nextId = 1;

	public static ShopServer start() {
		ShopServer s = new ShopServer();
		// 各部分的接口：新的接口文件在这里加一行
		HomeApi.register(s);
		AccountApi.register(s);
		GoodsApi.register(s);
		TopicApi.register(s);
		OrderApi.register(s);
		s.http.start();
		System.err.println("[ShopServer] 启动于 " + s.origin());
		return s;
	}

	private ShopServer() {
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			InputStream in = ShopServer.class.getResourceAsStream("/com/quavavia/server/catalogue.json");
			catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		http.createContext("/", this::serve);
	}

	public String origin() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** path 如 app 所用的 "/webservice//xnyx/personal/loginByToken"（重复的斜杠会合并） */
	public synchronized void on(String path, Handler h) {
		routes.put(path.replaceAll("/+", "/"), h);
	}

	private synchronized Handler route(String path) {
		Handler h = routes.get(path);
		if (h != null) {
			return h;
		}
		String best = null;
		for (String k : routes.keySet()) {
			if (path.endsWith(k) && (best == null || k.length() > best.length())) {
				best = k;
			}
		}
		return best == null ? null : routes.get(best);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		int code = 200;
		Object out;
		try {
			Req r = new Req(this, path, ex);
			Handler h = route(path);
			if (h == null) {
				System.err.println("[ShopServer] 未实现的接口: " + path + " " + r.params);
				code = 404;
				out = fail("未实现的接口: " + path);
			} else {
				synchronized (this) {
					out = h.handle(r);
				}
			}
		} catch (Exception e) {
			System.err.println("[ShopServer] 出错: " + path);
			e.printStackTrace();
			code = 500;
			out = fail(String.valueOf(e));
		}
		byte[] b = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	// ---------------- 请求 ----------------

	public static class Req {
		public final String path;
		/** 查询串、表单与 multipart 的文本字段 */
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		private final ShopServer server;

		Req(ShopServer server, String path, HttpExchange ex) throws IOException {
			this.server = server;
			this.path = path;
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
				if (m.find()) {
					multipart(body, m.group(1));
				}
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		public String p(String name) {
			return params.get(name);
		}

		public int i(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		public byte[] file(String name) {
			return files.get(name);
		}

		public Map<String, byte[]> files() {
			return files;
		}

		/** 参数 token 对应的用户，没有则 null */
		public User user() {
			return server.byToken(p("token"));
		}

		private void form(String s) throws UnsupportedEncodingException {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String kv : s.split("&")) {
				int eq = kv.indexOf('=');
				String k = eq < 0 ? kv : kv.substring(0, eq);
				String v = eq < 0 ? "" : kv.substring(eq + 1);
				params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2;
				int next = indexOf(body, delim, start);
				int head = indexOf(body, crlf2, start);
				if (next < 0 || head < 0 || head > next) {
					break;
				}
				String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
				String name = attr(headers, "name");
				String filename = attr(headers, "filename");
				Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
				if (filename != null || (ct.find() && !ct.group(1).toLowerCase().startsWith("text/"))) {
					files.put(name, content);
				} else {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		private static String attr(String headers, String key) {
			Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer: for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) {
					if (a[i + j] != b[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bo.write(buf, 0, n);
			}
			return bo.toByteArray();
		}
	}

	// ---------------- 回复信封：{state:boolean, msg:string, 其余字段在顶层} ----------------

	public static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("state", true);
		o.addProperty("msg", "操作成功");
		return o;
	}

	/** 成功，并在顶层加一个字段，如 ok("bannerList", array) */
	public static JsonObject ok(String key, JsonElement value) {
		JsonObject o = ok();
		o.add(key, value);
		return o;
	}

	public static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("state", false);
		o.addProperty("msg", msg);
		return o;
	}

	/** 令牌无效或未登录：state=false，isLogin=false */
	public static JsonObject notLoggedIn() {
		JsonObject o = fail("请先登录");
		o.addProperty("isLogin", false);
		return o;
	}

	/** 第 pageIndex 页（从 1 开始，小于 1 按 1），每页 PAGE_SIZE 条 */
	public static <T> List<T> slice(List<T> all, int pageIndex) {
		int from = (Math.max(pageIndex, 1) - 1) * PAGE_SIZE;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	/** 分页对象 {totalCount, data[]}（放在 pageResult 等字段下） */
	public static JsonObject page(List<? extends JsonElement> all, int pageIndex) {
		JsonArray data = new JsonArray();
		for (JsonElement e : slice(all, pageIndex)) {
			data.add(e);
		}
		JsonObject o = new JsonObject();
		o.addProperty("totalCount", all.size());
		o.add("data", data);
		return o;
	}

	/** 字段的文本值，缺少或 null 时为 "" */
	public static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 新的数字 id（订单、地址、评论等共用） */
	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	// ---------------- 用户、令牌与验证码 ----------------

	/** 手机号已注册时返回 null */
	public synchronized User register(String phone, String password) {
		if (byPhone(phone) != null) {
			return null;
		}
		User u = new User();
		u.id = newId();
		u.phone = phone;
		u.password = password;
		users.add(u);
		for (JsonObject a : list("announcements")) {// 平台的公告（目录里，指向商品或话题）：每个用户一份，各自标为已读
			boolean goods = a.has("goods");
			message(u.id, "2", s(a, "title"), s(a, "content"), s(a, "pic"), goods ? "7" : "8", s(a, goods ? "goods" : "topic")).addProperty("sendTime", s(a, "time"));
		}
		return u;
	}

	/** 成功时发一个新令牌；手机号或密码不对时返回 null */
	public synchronized User login(String phone, String password) {
		User u = byPhone(phone);
		if (u == null || !u.password.equals(password)) {
			return null;
		}
		u.token = UUID.randomUUID().toString().replace("-", "");
		return u;
	}

	public synchronized User byToken(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		for (User u : users) {
			if (token.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byPhone(String phone) {
		for (User u : users) {
			if (u.phone != null && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byId(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	/** 测试用：建一个已登录（有令牌）的用户 */
	public synchronized User addUser(String phone, String password) {
		register(phone, password);
		return login(phone, password);
	}

	/** “发送”验证码：记下并打印到日志，返回 memcachedId */
	public synchronized String sendCode(String phone) {
		String id = UUID.randomUUID().toString().replace("-", "");
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, new String[] { id, code });
		System.err.println("[ShopServer] 验证码 " + phone + ": " + code);
		return id;
	}

	public synchronized boolean checkCode(String phone, String memcachedId, String code) {
		String[] c = codes.get(phone);
		return c != null && c[0].equals(memcachedId) && c[1].equals(code);
	}

	public synchronized String lastCode(String phone) {
		String[] c = codes.get(phone);
		return c == null ? null : c[1];
	}

	// ---------------- 消息 ----------------

	/** 给 userId 的一条未读消息（items "1" 订单 / "2" 系统 / "3" 互动；msgType 与 mark 决定点开后去哪里），加到 messages */
	public synchronized JsonObject message(String userId, String items, String title, String content, String pic, String msgType, String mark) {
		JsonObject m = new JsonObject();
		m.addProperty("id", newId());
		m.addProperty("userId", userId);
		m.addProperty("items", items);
		m.addProperty("title", title);
		m.addProperty("content", content);
		m.addProperty("sendTime", now());
		m.addProperty("isRead", "0");
		m.addProperty("pic", pic);
		m.addProperty("msgType", msgType);
		m.addProperty("mark", mark);
		messages.add(m);
		return m;
	}

	// ---------------- 订单 ----------------

	/**
	 * 订单列表的 status 筛选码（WoDeDingDan / TuiHuo 所发）：2 待发货、3 待收货、4 待评价、6 未完成、7 售后；
	 * 其他（不带）为全部。订单自身的 status："0"/"1" 待付款、"2" 未成团、"3" 预约成功、"4" 待发货、"5" 待收货、
	 * "6" 待退货、"7" 待退款、"8"/"10"/"14" 关闭、"9" 交易成功、"11" 待评价、"12" 已删除、"13" 未成团退款中、"15" 配货中。
	 */
	public static boolean orderIn(JsonObject o, String filter) {
		String st = s(o, "status");
		if (st.equals("12")) {
			return false;
		}
		if ("2".equals(filter)) {
			return st.equals("4") || st.equals("15");
		} else if ("3".equals(filter)) {
			return st.equals("5");
		} else if ("4".equals(filter)) {
			return st.equals("11");
		} else if ("6".equals(filter)) {
			return Arrays.asList("0", "1", "2", "3", "4", "5", "13", "15").contains(st);
		} else if ("7".equals(filter)) {
			return "true".equals(s(o, "isReturnApply"));
		}
		return true;
	}

	// ---------------- 目录数据 ----------------

	public JsonObject catalogue() {
		return catalogue;
	}

	/** 目录里的一个列表（cities、categories、goods、sellers、banners、topics、articles…），元素是目录中的对象本身 */
	public List<JsonObject> list(String name) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : catalogue.getAsJsonArray(name)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	/** 按 id 在目录列表中找，没有则 null */
	public JsonObject find(String name, String id) {
		for (JsonObject o : list(name)) {
			if (s(o, "id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** 商品列表条目（首页、搜索、城市、商家、话题等列表共用的字段） */
	public JsonObject wareBrief(JsonObject g) {
		JsonObject w = new JsonObject();
		for (String k : new String[] { "id", "wareId", "name", "introduceText", "introduce", "pic", "buyType", "price",
				"ygPrice", "tgPrice", "tgNum", "marketPrice", "tgStartTime" }) {
			w.addProperty(k, s(g, k));
		}
		JsonObject seller = find("sellers", s(g, "sellerId"));
		w.addProperty("sellerName", seller == null ? "" : s(seller, "name"));
		return w;
	}
}
