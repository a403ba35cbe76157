package com.quavavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavavia.server.OrderApi;
import com.quavavia.server.ShopServer;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.volley.HTTPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/** Base of the app's tests: the shop server's replacement on this machine, and what a user sees. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Started once per JVM and shared by all tests. Every test re-points shop.server because
	 * offline() changes it.
	 */
	protected static ShopServer server;
	private static int phones;

	@Before
	public void pointAtServer() {
		if (server == null) {
			server = ShopServer.start();
		}
		// The app takes its server origin from this property, read when each request is made.
		System.setProperty("shop.server", server.origin());
	}

	/** Requests still in flight when a test ends are cancelled, so that no reply reaches the next test. */
	@After
	public void cancelRequests() {
		if (queue() != null) {
			// A filter that always answers true cancels every request in the queue.
			queue().cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}

	private static RequestQueue queue() {
		try {
			// HTTPUtils keeps its queue in a private static field, which is null until the app has
			// sent something.
			Field f = HTTPUtils.class.getDeclaredField("queue");
			f.setAccessible(true);
			return (RequestQueue) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** How many of the app's requests are not answered and delivered yet. */
	@SuppressWarnings("unchecked")
	private static int pending() {
		try {
			Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
			f.setAccessible(true);
			// Volley's private set of requests. Its worker threads change it, so it is iterated
			// while holding its own lock.
			Set<Request<?>> current = queue() == null ? Collections.<Request<?>>emptySet() : (Set<Request<?>>) f.get(queue());
			int n = 0;
			synchronized (current) {
				for (Request<?> r : current) {
					n += r.isCanceled() ? 0 : 1;// a cancelled one was a former test's: its delivery went with that test's looper
				}
			}
			return n;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the server answer and the main looper deliver, until cond holds (bounded by rounds, not by the clock). */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		// At most 1000 rounds of idle plus 10 ms sleep, about 10 s of sleeping, then the test
		// fails.
		for (int i = 0; i < 1000; i++) {
			// Idling before the check delivers replies already posted, so cond sees them.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("condition not reached");
	}

	/** Lets pending requests finish: a few rounds of waiting and delivering, and on until every reply is delivered. */
	protected static void settle() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			// At least 30 rounds, about 300 ms, so follow-up requests started by delivered replies
			// get queued. After 1000 rounds it returns without failing.
			if (i >= 30 && pending() == 0 && !loading()) {
				return;
			}
		}
	}

	/** Whether the app shows its 加载中 dialog: a MyPostUtil post (on its own thread, not Volley's) has not had its reply yet. */
	protected static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() drives the activity through create, start, resume and visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** The visible texts under a view, joined by "|". */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Both INVISIBLE and GONE views are skipped together with their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	protected static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The text of the latest toast (ToastUtils shows it in a custom view). */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// With a custom view the trailing "|" separator is removed. Otherwise the plain toast text
		// is used.
		return t.getView() == null ? ShadowToast.getTextOfLatestToast() : texts(t.getView()).replaceAll("\\|$", "");
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The next screen a opened, with its extras: "Class|value|…". */
	protected static String opened(Activity a, String... keys) {
		Intent i = next(a);
		// Strips the package, so "com.quavavia.shouye.SouSuo" becomes "SouSuo". Without extras
		// each key appends "null".
		StringBuilder b = new StringBuilder(i.getComponent().getClassName().replaceAll(".*\\.", ""));
		for (String k : keys) {
			b.append('|').append(i.getExtras() == null ? null : i.getExtras().get(k));
		}
		return b.toString();
	}

	protected static void opens(Activity a, Class<?> screen, String extra, String value) {
		Intent i = next(a);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertEquals(value, i.getStringExtra(extra));
	}

	/** The content of the popup window shown last; it is showing. */
	protected static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	/** Fields of a stored object: "value|value|…". */
	protected static String fields(JsonObject o, String... keys) {
		StringBuilder b = new StringBuilder();
		for (String k : keys) {
			b.append(b.length() == 0 ? "" : "|").append(ShopServer.s(o, k));
		}
		return b.toString();
	}

	/** The visible texts of every row of a list, as the adapter makes them. */
	protected static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(laidOut(list, i))).append('\n');
		}
		return sb.toString();
	}

	/** Row i of a list, as the adapter makes it new and a phone lays it out. */
	protected static View laidOut(AdapterView<?> list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		// Exactly 1080 px wide with unbounded height, so the row takes its content height.
		row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		return row;
	}

	/** A pull-up (load the next page) or pull-down on a pull-to-refresh view, as the user's gesture ends: it shows refreshing. */
	protected static void pull(PullToRefreshBase<?> v, boolean up) throws Exception {
		Field state = PullToRefreshBase.class.getDeclaredField("mState");
		state.setAccessible(true);
		// Set to REFRESHING first, so isRefreshing() stays true until the app ends the refresh.
		// failedPullThenAgain waits on that.
		state.set(v, PullToRefreshBase.State.REFRESHING);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		Object l = f.get(v);
		// OnRefreshListener2 tells up from down. With only a plain listener, up is ignored.
		if (l == null) {
			f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			f.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener) f.get(v)).onRefresh(v);
		} else if (up) {
			((PullToRefreshBase.OnRefreshListener2) l).onPullUpToRefresh(v);
		} else {
			((PullToRefreshBase.OnRefreshListener2) l).onPullDownToRefresh(v);
		}
	}

	/** The network is down: the app's next requests fail (the next test points at the server again). */
	protected static void offline() {
		// Port 1 on loopback refuses connections, so requests fail at once instead of timing out.
		System.setProperty("shop.server", "http://127.0.0.1:1");
	}

	/** The pull fails with the network down and its refresh ends; then the same pull with the network back. */
	protected void failedPullThenAgain(final PullToRefreshBase<?> v, boolean up) throws Exception {
		offline();
		pull(v, up);
		waitFor(() -> !v.isRefreshing());
		pointAtServer();
		pull(v, up);
	}

	/** A new user of the server, logged in there (not in the app). */
	protected static ShopServer.User user(String nickname) {
		// Phone numbers are unique within the JVM: the first is 13800000001. %04d keeps 11 digits
		// up to user 9999.
		ShopServer.User u = server.addUser("1380000" + String.format("%04d", ++phones), "123456");
		u.nickname = nickname;
		return u;
	}

	/** A new user of the server, logged in in the app. */
	protected static ShopServer.User login() {
		ShopServer.User u = user("");
		SPrefUtils.setString("token", u.token);
		return u;
	}

	/** An order of one piece placed through the server (address 张三), then taken by billing and the seller to status:
	 *  "1" unpaid, "4" paid (a group order: the group not yet full), "5" shipped, "11" received; its orderNo. */
	protected static String order(ShopServer.User u, String goods, String buyType, String status, String... more) throws Exception {
		// An address is added only if the user has none, so all of a user's orders share the first
		// address.
		if (call("/webservice//xnyx/address/loadAddress", "token", u.token).getAsJsonArray("addressList").size() == 0) {
			call("/webservice//xnyx/address/add", "token", u.token, "name", "张三", "phone", "13900001111", "attr", "1", "province", "四川省",
					"city", "成都市", "area", "锦江区", "address", "春熙路1号");
		}
		String addr = call("/webservice//xnyx/address/loadAddress", "token", u.token).getAsJsonArray("addressList").get(0).getAsJsonObject().get("id").getAsString();
		List<String> kv = new ArrayList<String>(Arrays.asList("token", u.token, "sellerWareId", goods, "num", "1", "buyType", buyType, "addressId", addr));
		kv.addAll(Arrays.asList(more));// 如参团的 groupNo
		String no = call("/webservice//xnyx/order/buyNew", kv.toArray(new String[0])).get("orderNo").getAsString();
		// Any status other than "1" is paid. "5" and "11" are also shipped, and "11" is also
		// received by the buyer.
		if (!status.equals("1")) {
			OrderApi.markPaid(server, no);
		}
		if (status.equals("5") || status.equals("11")) {
			OrderApi.ship(server, no, "shunfeng", "SF1001");
		}
		if (status.equals("11")) {
			call("/webservice//xnyx/order/checkReceive", "token", u.token, "orderId", id(no));
		}
		return no;
	}

	/** The stored order with this orderNo, or "r:" + the returnId of its after-sales request. */
	protected static JsonObject orderOf(String no) {
		for (JsonObject o : server.orders) {
			// After-sales requests are looked up by "r:" followed by their returnId.
			if (ShopServer.s(o, "orderNo").equals(no) || ("r:" + ShopServer.s(o, "returnId")).equals(no)) {
				return o;
			}
		}
		return null;
	}

	protected static String id(String no) {
		return ShopServer.s(orderOf(no), "orderId");
	}

	/** The messages of a kind ("1" order, "2" system, "3" interaction) the server lists for u, newest first: "msgType|mark|title" a line. */
	protected static String messages(ShopServer.User u, String items) throws Exception {
		StringBuilder b = new StringBuilder();
		for (JsonElement m : call("/webservice//xnyx/personal/getMessagesList", "token", u.token, "items", items).getAsJsonObject("pageResult").getAsJsonArray("data")) {
			b.append(fields(m.getAsJsonObject(), "msgType", "mark", "title")).append('\n');
		}
		return b.toString();
	}

	/** A form post to the server, as another of its clients would send it. */
	protected static JsonObject call(String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Values are URL-encoded as UTF-8 but keys are not. kv must have even length, or kv[i
			// + 1] throws.
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.origin() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		// An error status makes getInputStream throw an IOException, which fails the calling test.
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}
}
