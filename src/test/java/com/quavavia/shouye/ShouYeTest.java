/*
 * Exercises the goods-browsing screens reached from the home page: search, goods lists, the city
 * picker and city intro, sellers, goods detail with buying, group buys, comments and help, all
 * against the shared test server. Small helpers build intents from key/value pairs, check which
 * screen an Intent starts and with which string extras, read pull-to-refresh lists without their
 * refresh rows, and seed or inspect collects directly in server.collects. Login-gated actions
 * follow one pattern: the tap toasts 请先登录 and starts DengLu, the test logs in, then feeds DengLu's
 * result back so the screen reloads. Later tests cover failed pulls, recycled rows, banner
 * rotation and background countdown threads stopping; tests that edit shared server data restore
 * it in a finally block.
 */
package com.quavavia.shouye;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.AppTest;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.dingdan.FaBuPingLun;
import com.quavavia.huati.HuaTiXiangQing;
import com.quavavia.server.ShopServer;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.widget.LettersliderBar;
import com.quavavia.wode.DengLu;
import com.quavavia.xiangce.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.Arrays;

/** 首页之后的商品界面：搜索、商品列表、城市、商家、商品详情、拼团、评论与帮助 */
public class ShouYeTest extends AppTest {

	// ---------------- 小工具 ----------------

	private static <T extends Activity> T open(Class<T> cls, String... extras) {
		// Extras come as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException at
		// the last key.
		Intent i = new Intent();
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return start(cls, i);
	}

	/** 打开的是 cls，且带着这些文本附加值 */
	private static Intent opens(Intent i, Class<?> cls, String... extras) {
		// Compares the full class name of the started component, then each key's string extra,
		// using the key as the failure message.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		for (int k = 0; k < extras.length; k += 2) {
			assertEquals(extras[k], extras[k + 1], i.getStringExtra(extras[k]));
		}
		return i;
	}

	/** 等服务器答复后打开的下一个界面 */
	private static Intent opened(Activity a) throws Exception {
		// A one-element array lets the lambda keep the intent it polled, since a lambda cannot
		// assign a local variable.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = next(a)) != null);
		return i[0];
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** 点一下，等到提示 msg */
	private static void tap(View v, String msg) throws Exception {
		// Toasts are cleared first so an earlier toast with the same text cannot end the wait
		// before this tap's answer arrives.
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> msg.equals(toast()));
	}

	private static void click(AdapterView<?> v, int position) {
		// Clicks by position with no view, passing the position as the item id.
		v.performItemClick(null, position, position);
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** 下拉刷新列表的数据行（不含刷新用的头尾） */
	private static String rows(PullToRefreshListView v) {
		// The wrapped adapter is set on a throwaway ListView, so rows() sees only data rows and
		// not the refresh header and footer.
		ListView l = new ListView(v.getContext());
		l.setAdapter(((HeaderViewListAdapter) v.getRefreshableView().getAdapter()).getWrappedAdapter());
		return rows(l);
	}

	private static int count(Activity a, int id) {
		// Counts data rows only, skipping the pull-to-refresh header and footer.
		return ((HeaderViewListAdapter) list(a, id).getAdapter()).getWrappedAdapter().getCount();
	}

	private static String rows(Activity a, int id) {
		return rows((PullToRefreshListView) a.findViewById(id));
	}

	/** 未登录时去登录（DengLu，带 panduan），回来时已登录 */
	private static ShopServer.User loginFirst(Activity a, View button, String panduan, int resultCode) {
		// The tap must toast 请先登录 and start DengLu with this panduan. Logging in and then
		// delivering DengLu's result with resultCode lets the screen reload as logged in.
		button.performClick();
		assertEquals("请先登录", toast());
		Intent dl = opens(next(a), DengLu.class, "panduan", panduan);
		ShopServer.User u = login();
		shadowOf(a).receiveResult(dl, resultCode, new Intent());
		return u;
	}

	private static void collect(ShopServer.User u, String type, String id) {
		// Writes a collect record straight into the server. The tests here use type "1" for a
		// seller, "2" for goods and "4" for a city.
		JsonObject c = new JsonObject();
		c.addProperty("userId", u.id);
		c.addProperty("type", type);
		c.addProperty("collectId", id);
		server.collects.add(c);
	}

	private static boolean collected(ShopServer.User u, String type, String id) {
		for (JsonObject c : server.collects) {
			// A collect matches only when user, type and collected id all match.
			if (ShopServer.s(c, "userId").equals(u.id) && ShopServer.s(c, "type").equals(type) && ShopServer.s(c, "collectId").equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static void inOrder(String shown, String... names) {
		// Each name must first appear after the first appearance of the one before it.
		for (int i = 1; i < names.length; i++) {
			assertTrue(names[i - 1] + " < " + names[i], shown.indexOf(names[i - 1]) < shown.indexOf(names[i]));
		}
	}

	// ---------------- 搜索（SouSuo） ----------------

	@Test
	public void searchHotCategoriesAndTopicsOpenTheirScreens() throws Exception {
		// Hot categories and topics are two grids filled from the server; the wait ends once both
		// have rows.
		SouSuo a = start(SouSuo.class);
		GridView hot = (GridView) a.findViewById(R.id.gv_tansuo_remen), topics = (GridView) a.findViewById(R.id.gv_tansuo_huati);
		waitFor(() -> hot.getAdapter().getCount() > 0 && topics.getAdapter().getCount() > 0);
		assertEquals("水果生鲜|\n休闲零食|\n", rows(hot));
		assertEquals("川味零食节|\n江南茶点|\n", rows(topics));
		click(hot, 1);
		// A hot category opens the goods list titled with its name and its category id.
		opens(next(a), ShangPinLeiBie.class, "biaoti", "休闲零食", "leibieId", "2");
		click(topics, 1);
		opens(next(a), HuaTiXiangQing.class, "huayiId", "2", "huayimingcheng", "江南茶点");
	}

	@Test
	public void searchKeywordListsGoodsAndBrandsAndAHitOpensThem() throws Exception {
		SouSuo a = start(SouSuo.class);
		EditText box = (EditText) a.findViewById(R.id.edit_tansuo);
		ListView hits = (ListView) a.findViewById(R.id.lv_syss_shousuokuang);
		// Results appear as the keyword is typed: one brand with its goods count, and the
		// hot-lists panel is hidden.
		box.setText("蜀");
		waitFor(() -> rows(hits).equals("蜀香|共2商品|\n"));
		assertFalse(shown(a, R.id.ll_syts_remen));
		box.setText("龙井");
		waitFor(() -> rows(hits).equals("明前龙井|共1商品|\n"));
		click(hits, 0);
		// A hit opens the goods list in keyword mode: leibieId "0", a quoted title and the hit's
		// pinleiId.
		opens(next(a), ShangPinLeiBie.class, "biaoti", "有关\"明前龙井\"的商品", "leibieId", "0", "pinleiId", "2001");
	}

	@Test
	public void searchWithoutMatchSaysSoAndABlankKeywordShowsHotListsAgain() throws Exception {
		SouSuo a = start(SouSuo.class);
		EditText box = (EditText) a.findViewById(R.id.edit_tansuo);
		ListView hits = (ListView) a.findViewById(R.id.lv_syss_shousuokuang);
		box.setText("蜀");
		waitFor(() -> rows(hits).equals("蜀香|共2商品|\n"));
		// A first keyword with hits comes before this one, so the test also shows the no-match
		// text replacing an earlier result list.
		box.setText("火锅");
		waitFor(() -> shown(a, R.id.lv_syss_shousuokuang_wu));
		assertEquals("暂无有关“火锅”的商品", text(a, R.id.lv_syss_shousuokuang_wu));
		assertEquals(0, hits.getCount());// 列表知道它空了
		// A whitespace-only keyword counts as blank: the hot lists return and both result views
		// hide.
		box.setText("  ");
		assertTrue(shown(a, R.id.ll_syts_remen) && !shown(a, R.id.lv_syss_shousuokuang) && !shown(a, R.id.lv_syss_shousuokuang_wu));
	}

	// ---------------- 商品列表（ShangPinLeiBie） ----------------

	@Test
	public void goodsListSortsByPriceAndARowOpensItsGoods() throws Exception {
		ShangPinLeiBie a = open(ShangPinLeiBie.class, "biaoti", "休闲零食", "leibieId", "2", "pinleiId", "");
		// Category 2 has four goods on the server.
		waitFor(() -> count(a, R.id.lv_splb) == 4);
		a.findViewById(R.id.rl_splb_jiage).performClick();
		// The wait ends once the price sort has moved the 22.00 group-buy item ahead of the 39.90
		// one; the full order is checked next.
		waitFor(() -> rows(a, R.id.lv_splb).indexOf("定胜糕") < rows(a, R.id.lv_splb).indexOf("灯影牛肉"));
		inOrder(rows(a, R.id.lv_splb), "杭州传统定胜糕", "西安回民街柿子饼", "麻辣灯影牛肉丝", "手剥山核桃");
		// A group-buy row shows its price, group size, the open-group label and the market price.
		assertTrue(rows(a, R.id.lv_splb).contains("22.00|3人团|去开团|￥35.00(市场价)"));
		click(list(a, R.id.lv_splb), 1);
		opens(next(a), ShangPinXiangQing.class, "shangpinId", "202");
	}

	@Test
	public void goodsListFiltersByKeywordCityAndName() throws Exception {
		// With leibieId "0" the pinleiId text is a keyword, here a brand matching two goods.
		ShangPinLeiBie k = open(ShangPinLeiBie.class, "biaoti", "有关\"蜀香\"的品牌", "leibieId", "0", "pinleiId", "蜀香");
		waitFor(() -> count(k, R.id.lv_splb) == 2);
		assertTrue(rows(k, R.id.lv_splb).contains("麻辣灯影牛肉丝") && rows(k, R.id.lv_splb).contains("川味麻辣香肠"));

		ShangPinLeiBie a = open(ShangPinLeiBie.class, "biaoti", "全部商品", "leibieId", "0");
		waitFor(() -> count(a, R.id.lv_splb) == 10);
		a.findViewById(R.id.tv_splb_diqu).performClick();
		// The chosen city comes back as the chengshi extra; the label changes at once and the list
		// reloads filtered to that city's four goods.
		shadowOf(a).receiveResult(opens(next(a), ChengShiXuanZe.class), 0, new Intent().putExtra("chengshi", "杭州"));
		assertEquals("杭州", text(a, R.id.tv_splb_diqu));
		waitFor(() -> count(a, R.id.lv_splb) == 4);
		((EditText) a.findViewById(R.id.et_splb)).setText("枇杷");
		// The name filter applies within the chosen city.
		waitFor(() -> count(a, R.id.lv_splb) == 1 && rows(a, R.id.lv_splb).contains("白玉枇杷"));
		((EditText) a.findViewById(R.id.et_splb)).setText("火锅");
		// No match empties the list and shows the no-goods layout.
		waitFor(() -> count(a, R.id.lv_splb) == 0 && shown(a, R.id.rl_splb_wushangpin));
	}

	@Test
	public void goodsListPagesOnPullUpAndSortCityNameOrCategoryStartFromPageOne() throws Exception {
		ShangPinLeiBie a = open(ShangPinLeiBie.class, "biaoti", "全部商品", "leibieId", "0");
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_splb);
		// Pages hold 10 rows; pulling up fetches page two, bringing the total to the 12 goods on
		// the server.
		waitFor(() -> count(a, R.id.lv_splb) == 10);
		pull(lv, true);
		waitFor(() -> count(a, R.id.lv_splb) == 12);
		// Each later change (price sort, name text, city, category) is followed by a reload back
		// to 10 rows and, where pulled again, another 12. This shows the page counter restarts
		// from page one instead of appending.
		a.findViewById(R.id.rl_splb_jiage).performClick();// 排序、地区和名称都从第一页重新加载
		waitFor(() -> count(a, R.id.lv_splb) == 10);
		pull(lv, true);
		waitFor(() -> count(a, R.id.lv_splb) == 12);
		((EditText) a.findViewById(R.id.et_splb)).setText("枇杷");
		waitFor(() -> count(a, R.id.lv_splb) == 1);
		((EditText) a.findViewById(R.id.et_splb)).setText("");
		waitFor(() -> count(a, R.id.lv_splb) == 10);
		pull(lv, true);
		waitFor(() -> count(a, R.id.lv_splb) == 12);
		for (String city : new String[] { "杭州", "全部" }) {
			a.findViewById(R.id.tv_splb_diqu).performClick();
			shadowOf(a).receiveResult(opens(next(a), ChengShiXuanZe.class), 0, new Intent().putExtra("chengshi", city));
			// 杭州 filters to 4 goods, while 全部 removes the city filter and shows the first page of
			// 10 again.
			waitFor(() -> count(a, R.id.lv_splb) == (city.equals("全部") ? 10 : 4));
		}
		a.findViewById(R.id.iv_splb_leibie).performClick();
		// The category popup lists the four categories; tapping the first retitles the screen and
		// loads its three goods.
		GridView types = (GridView) popup().findViewById(R.id.gridView);
		assertEquals("水果生鲜|\n休闲零食|\n茶叶酒水|\n粮油干货|\n", rows(types));
		types.getAdapter().getView(0, null, types).findViewById(R.id.rl_area1).performClick();
		assertEquals("水果生鲜", text(a, R.id.shangpinleibie_biaoti));
		waitFor(() -> count(a, R.id.lv_splb) == 3);
		for (String s : new String[] { "红心猕猴桃", "白玉枇杷", "临潼软籽石榴" }) {
			assertTrue(rows(a, R.id.lv_splb).contains(s));
		}
	}

	// ---------------- 城市选择（ChengShiXuanZe，LettersliderBar） ----------------

	private static ChengShiXuanZe cities() throws Exception {
		ChengShiXuanZe a = start(ChengShiXuanZe.class);
		GridView hot = (GridView) a.findViewById(R.id.gridView_headerview_city);
		// The city list has a header row at position 0, so more than one row means the cities
		// arrived.
		waitFor(() -> ((ListView) a.findViewById(R.id.listView_city)).getAdapter().getCount() > 1 && hot.getAdapter().getCount() > 0);
		return a;
	}

	private static void picked(ChengShiXuanZe a, String city) {
		assertTrue(a.isFinishing());
		// A pick finishes the picker with result code 0 and the city in the chengshi extra.
		assertEquals(0, shadowOf(a).getResultCode());
		assertEquals(city, shadowOf(a).getResultIntent().getStringExtra("chengshi"));
	}

	@Test
	public void cityPickerHotCitiesTheLetteredListAndThePrefixFilterReturnThePick() throws Exception {
		ChengShiXuanZe a = cities();
		GridView hot = (GridView) a.findViewById(R.id.gridView_headerview_city);
		assertEquals("成都|\n杭州|\n北京|\n", rows(hot));
		ListView all = (ListView) a.findViewById(R.id.listView_city);
		StringBuilder shown = new StringBuilder();
		// Starting at 1 skips the header row.
		for (int i = 1; i < all.getAdapter().getCount(); i++) {
			shown.append(texts(all.getAdapter().getView(i, null, all)));
		}
		// Each letter section holds one city, so positions run 1 北京, 2 成都, 3 杭州, 4 西安.
		assertEquals("B|北京|C|成都|H|杭州|X|西安|", shown.toString());
		click(hot, 1);
		picked(a, "杭州");
		ChengShiXuanZe b = cities();
		// Position 4 is 西安, per the layout traced above.
		click((ListView) b.findViewById(R.id.listView_city), 4);
		picked(b, "西安");
		ChengShiXuanZe c = cities();
		EditText box = (EditText) c.findViewById(R.id.edit_xuanzechengshi);
		// No city begins with 上, so the no-match layout shows; 杭 shows the search list with one
		// hit.
		box.setText("上");
		assertTrue(shown(c, R.id.linear_nocomment));
		box.setText("杭");
		assertFalse(shown(c, R.id.linear_nocomment));
		ListView found = (ListView) c.findViewById(R.id.listView_city_search);
		assertEquals("杭州|\n", rows(found));
		click(found, 0);
		picked(c, "杭州");
	}

	@Test
	public void cityPickerLetterBarJumpsToTheLettersCities() throws Exception {
		ChengShiXuanZe a = cities();
		ListView all = (ListView) a.findViewById(R.id.listView_city);
		LettersliderBar bar = (LettersliderBar) a.findViewById(R.id.lettersliderBar_city);
		// A 230-pixel bar gives the 23 letters 10 pixels each.
		bar.layout(0, 0, 40, 230);// 23 个字母，每个 10 像素高
		long t = SystemClock.uptimeMillis();
		// y = 85 lands in band 85 / 10 = 8, which the test expects to be H; the letter appears in
		// the floating overlay.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 85, 0));// H
		assertEquals("H", text(a, R.id.tv_city_xuanfu));
		assertTrue(shown(a, R.id.tv_city_xuanfu));
		// The list is only 10 pixels tall, so its first visible position shows where the jump
		// went: H's city sits at position 3.
		all.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
		all.layout(0, 0, 1080, 10);
		assertEquals(3, all.getFirstVisiblePosition());
		// Lifting the finger hides the overlay again.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 85, 0));
		assertFalse(shown(a, R.id.tv_city_xuanfu));
	}

	@Test
	public void cityPickerClearIconEmptiesTheSearchAndShowsAllCities() throws Exception {
		ChengShiXuanZe a = cities();
		EditText box = (EditText) a.findViewById(R.id.edit_xuanzechengshi);
		box.setText("杭");
		assertTrue(shown(a, R.id.linear_list_search));
		// The clear icon empties the box and hides both the search list and the icon itself.
		a.findViewById(R.id.img_xuanzechengshi_clear).performClick();
		assertEquals("", box.getText().toString());
		assertFalse(shown(a, R.id.linear_list_search) || shown(a, R.id.img_xuanzechengshi_clear));
	}

	@Test
	public void cityPickerIntroButtonsOpenTheLocatedCitysIntro() throws Exception {
		// The stored dingwei value is used by the intro buttons in the header row and in the top
		// bar, which both open JianJie for that city.
		SPrefUtils.setString("dingwei", "成都");
		ChengShiXuanZe a = cities();
		ListView all = (ListView) a.findViewById(R.id.listView_city);
		all.getAdapter().getView(0, null, all).findViewById(R.id.tv_cs_jianje).performClick();
		opens(next(a), JianJie.class, "chengshi", "成都");
		a.findViewById(R.id.im_chengshijianjie).performClick();
		opens(next(a), JianJie.class, "chengshi", "成都");
	}

	// ---------------- 城市简介（JianJie）与城市商品（ChengShiShangPin） ----------------

	@Test
	public void cityIntroShowsIntroAndGoodsAndOpensItsPages() throws Exception {
		JianJie a = open(JianJie.class, "chengshi", "成都");
		ListView goods = (ListView) a.findViewById(R.id.lv_jianjie_shangpin);
		// 成都 has three goods; their rows show the single price and, for group-buy goods, the group
		// price and size.
		waitFor(() -> goods.getAdapter().getCount() == 3);
		assertEquals("成都简介", text(a, R.id.jianjie_biaoti));
		assertEquals(ShopServer.s(server.list("cities").get(0), "introduceText"), text(a, R.id.tv_jianjie_wenhua));
		// Two banner pictures give two indicator dots.
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.jianjie_ll)).getChildCount());
		assertTrue(rows(goods).startsWith("单独购买：|39.90|蜀香特产店|灯影牛肉|\n单独购买：|58.00|蜀香特产店|四川腊肠|45.00|3人团：|"));
		click(goods, 1);
		opens(next(a), ShangPinXiangQing.class, "shangpinId", "102");
		a.findViewById(R.id.rl_jianjie_gengduowenhua).performClick();
		// More-culture opens the web page screen with a rich-text address built from the city name
		// and type=3.
		opens(next(a), XiangXiJianJie.class, "biaoti", "成都文化", "dizhi", "http://www.shop.example/xnyx/h5/richtext?cityName=成都&type=3");
		a.findViewById(R.id.rl_jianjie_gengduoshangpin).performClick();
		opens(next(a), ChengShiShangPin.class, "city", "成都");
	}

	@Test
	public void cityIntroOfAnUnknownCityShowsNoInfoAndAnotherCityReloads() throws Exception {
		// An unknown city shows the no-info layout; choosing another city from it hides that
		// layout and loads the new city's title and goods.
		JianJie a = open(JianJie.class, "chengshi", "上海");
		waitFor(() -> shown(a, R.id.rl_csjj_wuxianxi));
		a.findViewById(R.id.tv_csjj_xzqtcs).performClick();
		shadowOf(a).receiveResult(opens(next(a), ChengShiXuanZe.class), 0, new Intent().putExtra("chengshi", "杭州"));
		ListView goods = (ListView) a.findViewById(R.id.lv_jianjie_shangpin);
		waitFor(() -> !shown(a, R.id.rl_csjj_wuxianxi) && goods.getAdapter().getCount() == 3);
		assertEquals("杭州简介", text(a, R.id.jianjie_biaoti));
		assertEquals("杭州的商品", text(a, R.id.tv_jianjie_shangpinbiaoti));
		assertTrue(rows(goods).contains("明前龙井"));
	}

	@Test
	public void cityIntroCollectNeedsLoginThenToggles() throws Exception {
		JianJie a = open(JianJie.class, "chengshi", "西安");
		waitFor(() -> ((ListView) a.findViewById(R.id.lv_jianjie_shangpin)).getAdapter().getCount() == 3);
		View star = a.findViewById(R.id.jianjie_shoucang);
		star.performClick();
		assertEquals("请先登录", toast());
		Intent dl = opens(next(a), DengLu.class, "panduan", "1");
		ShopServer.User u = login();
		// The collect is seeded after login but before the login result arrives, so the reload on
		// return reads it and the first tap cancels it.
		collect(u, "4", "3");// 以前收藏过：登录回来后读到
		shadowOf(a).receiveResult(dl, 1, new Intent());
		settle();
		tap(star, "取消收藏成功");
		assertFalse(collected(u, "4", "3"));
		tap(star, "收藏成功");
		assertTrue(collected(u, "4", "3"));
	}

	@Test
	public void cityGoodsPageOnPullUpAndARowOpensItsOwnGoods() throws Exception {
		ChengShiShangPin a = open(ChengShiShangPin.class, "city", "成都");
		// This city has four goods; a pull up finds no second page, and the count stays 4.
		waitFor(() -> count(a, R.id.lv_chengshishangpin) == 4);
		assertEquals("成都商品", text(a, R.id.chengshishangpin_biaoti));
		pull((PullToRefreshListView) a.findViewById(R.id.lv_chengshishangpin), true);
		settle();
		settle();
		assertEquals(4, count(a, R.id.lv_chengshishangpin));
		// Data position 2 on the refreshable view, whose header takes position 0, is goods 102.
		click(list(a, R.id.lv_chengshishangpin), 2);
		opens(next(a), ShangPinXiangQing.class, "shangpinId", "102");
	}

	// ---------------- 城市商家（ChengShiShangJia）与商家（ShangJia） ----------------

	@Test
	public void citySellersAreListedAndOpen() throws Exception {
		ChengShiShangJia a = open(ChengShiShangJia.class, "city", "杭州");
		ListView l = (ListView) a.findViewById(R.id.lv_chengshishangjia);
		waitFor(() -> l.getAdapter().getCount() == 1);
		assertEquals("杭州商家", text(a, R.id.chengshishangjia_biaoti));
		assertEquals("西湖茶庄|自有茶园，明前龙井产地直发。|主营：龙井茶、江南糕点|\n", rows(l));
		// The seller's grade drives the star rating, 4.5 here.
		assertEquals(4.5f, ((RatingBar) l.getAdapter().getView(0, null, l).findViewById(R.id.rb_shangjia)).getRating(), 0.01);
		click(l, 0);
		// Sellers from the city list open ShangJia with panduan "2".
		opens(next(a), ShangJia.class, "shangjiaId", "2", "panduan", "2");
	}

	private static ShangJia seller() throws Exception {
		ShangJia a = open(ShangJia.class, "shangjiaId", "1", "panduan", "2");
		// Waits for both the four goods and the seller's title, which come from the server.
		waitFor(() -> ((ListView) a.findViewById(R.id.lv_sj_shangpin)).getAdapter().getCount() == 4 && text(a, R.id.shangjia_biaoti).length() > 0);
		return a;
	}

	@Test
	public void sellerPageShowsDetailsAndGoodsAndOpensThem() throws Exception {
		ShangJia a = seller();
		assertEquals("蜀香特产店|二十年老店，专做正宗四川特产。|四川省成都市锦江区",
				text(a, R.id.shangjia_biaoti) + "|" + text(a, R.id.tv_sj_jianjie) + "|" + text(a, R.id.tv_sj_dibiao));
		// This seller has one picture, so one indicator dot.
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.sj_ll)).getChildCount());
		ListView goods = (ListView) a.findViewById(R.id.lv_sj_shangpin);
		assertTrue(rows(goods).startsWith("单独购买：|39.90|蜀香特产店|灯影牛肉|\n单独购买：|58.00|蜀香特产店|四川腊肠|45.00|3人团："));
		a.findViewById(R.id.iv_sj_jianjie).performClick();
		opens(next(a), XiangXiJianJie.class, "biaoti", "蜀香特产店");
		click(goods, 1);
		// Goods opened from a seller carry goumaifangshi "1", and the seller page finishes itself.
		opens(next(a), ShangPinXiangQing.class, "shangpinId", "102", "goumaifangshi", "1");
		assertTrue(a.isFinishing());
	}

	@Test
	public void sellerCollectNeedsLoginThenToggles() throws Exception {
		ShangJia a = seller();
		View star = a.findViewById(R.id.shangjia_shoucang);
		// The seller star sends panduan "0", and the test returns result code 0; the screen toasts
		// 登录成功 and reloads.
		ShopServer.User u = loginFirst(a, star, "0", 0);
		assertEquals("登录成功", toast());
		settle();
		tap(star, "收藏成功");
		assertTrue(collected(u, "1", "1"));
		tap(star, "取消收藏成功");
		assertFalse(collected(u, "1", "1"));
	}

	// ---------------- 商品详情（ShangPinXiangQing） ----------------

	private static ShangPinXiangQing goods(String id) throws Exception {
		ShangPinXiangQing a = open(ShangPinXiangQing.class, "shangpinId", id);
		// The goods name is filled in only after the server answers.
		waitFor(() -> text(a, R.id.tv_spxq_sp_pinming).length() > 0);
		return a;
	}

	/** 倒计时走了一秒后显示的“天|时” */
	private static String countdown(ShangPinXiangQing a) throws Exception {
		// Waits until the countdown has drawn its last day digit, then returns that digit and the
		// two hour digits as "day|hh".
		waitFor(() -> text(a, R.id.tv_spxq_djs_tian3).length() > 0);
		return text(a, R.id.tv_spxq_djs_tian3) + "|" + text(a, R.id.tv_spxq_djs_shi1) + text(a, R.id.tv_spxq_djs_shi2);
	}

	@Test
	public void goodsDetailShowsEachKindWithItsPricesAndButtons() throws Exception {
		ShangPinXiangQing a = goods("101");
		// A leading "|" makes each expected value match as a whole field between separators.
		String shown = "|" + texts(a);
		for (String t : new String[] { "灯影牛肉", "￥39.90", "￥49.00（市场价）", "麻辣、五香", "四川省成都市锦江区", "——", "总销量：320件", "￥39.90/份" }) {
			assertTrue(t, shown.contains("|" + t + "|"));
		}
		// Goods 101 is single-purchase only: no group-buy or booking button.
		assertTrue(shown(a, R.id.rl_spxq_dandu) && !shown(a, R.id.rl_spxq_tuangou) && !shown(a, R.id.rl_spxq_yuyue));
		assertEquals("保存:  开袋即食，开封后请冷藏|\n发货:  付款后48小时内发货|\n", rows((ListView) a.findViewById(R.id.lv_spxq_wenxitishi)));// 商品自己的提示与资质图片
		// One qualification picture for the category and two for the goods.
		assertEquals("1|2", ((AdapterView<?>) a.findViewById(R.id.hv_spxq_plzizhi)).getAdapter().getCount() + "|"
				+ ((AdapterView<?>) a.findViewById(R.id.hv_spxq_spzizhi)).getAdapter().getCount());

		ShangPinXiangQing g = goods("104");
		ListView groups = (ListView) g.findViewById(R.id.lv_spxq_pingtuan);
		// Three open groups, each with the number still missing, the remaining time and the
		// leader.
		assertTrue(rows(groups).matches("还差1人成团\\|剩余\\d\\d:\\d\\d:\\d\\d结束\\|小蓉\\|\n.*陌生人.*\n.*阿杰\\|\n"));
		shown = "|" + texts(g);
		for (String t : new String[] { "团购结束倒计时", "￥49.00/份", "2人团", "*开团并邀请1人参团，人数不足自动退款，详见" }) {
			assertTrue(t, shown.contains("|" + t + "|"));
		}
		assertTrue(shown(g, R.id.rl_spxq_dandu) && shown(g, R.id.rl_spxq_tuangou) && !shown(g, R.id.rl_spxq_yuyue));
		// The group buy ends 60 hours ahead; after one second 59:59:59 is left, shown as 2 days 11
		// hours.
		assertEquals("2|11", countdown(g));// 它的团购 60 小时后结束，走了一秒
		ShangPinXiangQing n = goods("203");
		assertTrue(texts(n).contains("开始团购倒计时|"));
		// Here the group buy starts 30 hours ahead; 29:59:59 shows as 1 day 05.
		assertEquals("1|05", countdown(n));// 30 小时后开团（tgStartTime）

		String limit = text(goods("103"), R.id.tv_spxq_yushoushuliang);// 预约限量减去预约了的份数
		assertTrue(limit, limit.startsWith("预售数量：100份       剩余数量："));
		order(login(), "103", "3", "1");
		ShangPinXiangQing y = goods("103");
		// The greedy pattern strips everything up to the last "：", leaving the remaining count,
		// which must drop by one after the booking order.
		assertEquals("预售数量：100份       剩余数量：" + (Integer.parseInt(limit.replaceAll(".*：", "")) - 1), text(y, R.id.tv_spxq_yushoushuliang));
		assertEquals("预约截止后7天内发货", text(y, R.id.tv_spxq_yuyueshijian));
		assertEquals("￥22.00/份", text(y, R.id.tv_spxq_dibu_yyjiage));
		assertTrue(!shown(y, R.id.rl_spxq_dandu) && shown(y, R.id.rl_spxq_yuyue) && !shown(y, R.id.iv_spxq_yijieshu));
		// The ended booking goods shows its finished badge.
		assertTrue(shown(goods("204"), R.id.iv_spxq_yijieshu));
	}

	@Test
	public void goodsCollectNeedsLoginThenTheStatusIsReloaded() throws Exception {
		ShangPinXiangQing a = goods("201");
		a.findViewById(R.id.rl_spxq_dibushoucang).performClick();
		assertEquals("请先登录", toast());
		Intent dl = opens(next(a), DengLu.class, "panduan", "1");
		ShopServer.User u = login();
		// The collect is seeded before the login result arrives, so the reload reads goods 201 as
		// collected.
		collect(u, "2", "201");// 以前收藏过
		shadowOf(a).receiveResult(dl, 1, new Intent());
		assertEquals("登录成功", toast());
		settle();
		// The upper and bottom collect buttons share one state: cancelling through one and
		// collecting through the other both reach the server.
		tap(a.findViewById(R.id.rlspxq_shoucang), "取消收藏成功");
		assertFalse(collected(u, "2", "201"));
		tap(a.findViewById(R.id.rl_spxq_dibushoucang), "收藏成功");
		assertTrue(collected(u, "2", "201"));
	}

	@Test
	public void goodsStarCollectsAndUncollectsLikeItsCell() throws Exception {
		ShangPinXiangQing a = goods("101");
		View star = a.findViewById(R.id.shangpinxiangqing_shoucang);
		// The title-bar star sends panduan "1", and the test answers with result code 1.
		ShopServer.User u = loginFirst(a, star, "1", 1);
		settle();
		tap(star, "收藏成功");
		assertTrue(collected(u, "2", "101"));
		tap(star, "取消收藏成功");
		assertFalse(collected(u, "2", "101"));
	}

	@Test
	public void goodsShareGoesOutThroughShareSdk() throws Exception {
		ShangPinXiangQing a = goods("101");
		a.findViewById(R.id.shangpinxiangqing_fenxiang).performClick();
		popup().findViewById(R.id.lay_share_weixin).performClick();
		// lastSent() returns the share the WeChat option built, with the goods name as title and
		// its full name as text.
		OnekeyShare sent = OnekeyShare.lastSent();
		assertEquals(Wechat.NAME + "|灯影牛肉|麻辣灯影牛肉丝", sent.platform + "|" + sent.title + "|" + sent.text);
		// The share address carries the goods id and shareUserId -1 while logged out.
		assertEquals("http://www.shop.example/xnyx/h5/ware/getWareDetail?shareWareId=101&shareUserId=-1&wareId=101", sent.url);
		assertEquals("http://www.shop.example:8888/upload/ware/niurou.jpg", sent.imageUrl);
	}

	@Test
	public void goodsLinksOpenRulesCommentsHelpDetailGroupsAndHome() throws Exception {
		ShangPinXiangQing a = goods("104");
		// Each row lists the view id, the screen it must open, then the expected string extras as
		// key/value pairs.
		Object[][] links = {
				{ R.id.tv_spxq_pintuanxiangqing, XiangXiJianJie.class, "biaoti", "拼团规则", "dizhi", "http://www.shop.example/resource/static/h5/xnyx/tgGame.html" },
				{ R.id.tv_spxq_yuyuewanfa, XiangXiJianJie.class, "biaoti", "预约规则", "dizhi", "http://www.shop.example/resource/static/h5/xnyx/yyGame.html" },
				{ R.id.tv_spxq_pinglun, PingLun.class, "shangpinId", "104" },
				{ R.id.tv_spxq_bangzhu, XuYaoBangZhu.class },
				{ R.id.rl_spxq_chakanxiangqing, ChaKanXiangQing.class, "biaoti", "蒲江猕猴桃", "dizhi", "http://www.shop.example/xnyx/h5/richtext?id=1004&type=1", "shangpinId", "104" },
				{ R.id.rl_spxq_gengduopingtuan, GengDuoPinTuan.class, "biaoti", "蒲江猕猴桃", "shangpinId", "104" } };
		for (Object[] l : links) {
			a.findViewById((Integer) l[0]).performClick();
			String[] extras = new String[l.length - 2];
			// Extras start at index 2 of each row.
			System.arraycopy(l, 2, extras, 0, extras.length);
			opens(next(a), (Class<?>) l[1], extras);
		}
		click((ListView) a.findViewById(R.id.lv_spxq_pingtuan), 0);
		// A group row opens the group detail with jiemian "3".
		opens(next(a), PinTuanXiangQing.class, "pintuanId", "T201706020001", "jiemian", "3");
		a.findViewById(R.id.rl_spxq_shouye).performClick();
		// The home button starts MainActivity and finishes the goods screen.
		opens(next(a), MainActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void goodsGuessYouLikeSwitchesTheGoodsInPlace() throws Exception {
		ShangPinXiangQing a = goods("101");
		GridView like = (GridView) a.findViewById(R.id.gv_spxq_cainixihuan);
		assertEquals(4, like.getAdapter().getCount());
		assertTrue(rows(like).startsWith("22.00元/份|杭州传统定胜糕|￥35.00|3人团|\n"));
		click(like, 0);
		// Tapping a guess-you-like cell reloads this same screen with the other goods, so no new
		// screen is started.
		waitFor(() -> text(a, R.id.shangpinxiangqing_biaoti).equals("定胜糕"));
		assertNull(next(a));
		assertEquals("￥22.00/份", text(a, R.id.tv_spxq_dibu_tgjiage));
	}

	@Test
	public void goodsBuyPopupChecksQuantityLoginAndTasteThenChoosesAddress() throws Exception {
		ShangPinXiangQing a = goods("101");
		a.findViewById(R.id.rl_spxq_dandu).performClick();
		View p = popup(), ok = p.findViewById(R.id.ddtc_queren);
		// The popup shows the unit price and the server's current stock.
		assertEquals("￥39.90|库存：" + ShopServer.s(server.find("goods", "101"), "stock") + "件",
				((TextView) p.findViewById(R.id.iv_ddtc_jiage)).getText() + "|" + ((TextView) p.findViewById(R.id.iv_ddtc_kucun)).getText());
		// Minus from the starting quantity of 1 gives 0, which confirm refuses.
		p.findViewById(R.id.iv_ddtc_jian).performClick();
		tap(ok, "数量不能为0");
		p.findViewById(R.id.rl_tanchuan_fanhui).performClick();
		a.findViewById(R.id.rl_spxq_dandu).performClick();
		// Closing and reopening the popup resets the quantity to 1.
		assertEquals("1", ((TextView) p.findViewById(R.id.iv_ddtc_shuliang)).getText().toString());
		tap(ok, "请先登录");
		p.findViewById(R.id.iv_ddtc_jia).performClick();
		assertEquals("2", ((TextView) p.findViewById(R.id.iv_ddtc_shuliang)).getText().toString());
		// Confirm taps that need login leave their DengLu intents queued, so each check takes the
		// next one in turn.
		opens(next(a), DengLu.class, "panduan", "1");
		tap(ok, "请先登录");
		opens(next(a), DengLu.class, "panduan", "1");
		// With an expired token the refusal only arrives from the server, hence opened() waits for
		// it.
		SPrefUtils.setString("token", "过期的令牌");
		tap(ok, "请先登录");
		opens(opened(a), DengLu.class, "panduan", "1");
		login();
		tap(ok, "请先选择口味");
		// Taste cell 1 is 五香, echoed in the selected-taste label and passed on as kouwei.
		click((GridView) p.findViewById(R.id.gv_ddtc_kouwei), 1);
		assertEquals("已选： “五香”", ((TextView) p.findViewById(R.id.tv_ddtc_xzkouwei)).getText().toString());
		ok.performClick();
		opens(opened(a), XuanZeDiZhi.class, "leibie", "1", "buyType", "1", "kouwei", "五香", "shangpinId", "101", "shangpinshuliang", "2",
				"tuanhao", "", "dingdanhao", "");
	}

	@Test
	public void goodsBuyRefusesNoStockMoreThanOneInAGroupAndClosedOrUnstartedBuys() throws Exception {
		ShangPinXiangQing a = goods("304");
		a.findViewById(R.id.rl_spxq_dandu).performClick();
		// Goods 304 has no stock, so confirm is refused.
		tap(popup().findViewById(R.id.ddtc_queren), "库存不足");

		login();
		ShangPinXiangQing g = goods("104");
		g.findViewById(R.id.rl_spxq_dandu).performClick();
		// The single-purchase popup is closed first so the group-buy popup opens on its own.
		popup().findViewById(R.id.rl_tanchuan_fanhui).performClick();
		g.findViewById(R.id.rl_spxq_tuangou).performClick();
		View p = popup();
		// Group buys are limited to one piece: the limit label shows and plus is refused.
		assertEquals("(限购1件)", ((TextView) p.findViewById(R.id.iv_ddtc_xiangou)).getText().toString());
		assertEquals(View.VISIBLE, p.findViewById(R.id.iv_ddtc_xiangou).getVisibility());
		tap(p.findViewById(R.id.iv_ddtc_jia), "亲，拼团商品限购1件哦！");
		click((GridView) p.findViewById(R.id.gv_ddtc_kouwei), 0);
		p.findViewById(R.id.ddtc_queren).performClick();
		// The group buy goes on with buyType "2", quantity 1 and taste cell 0.
		opens(opened(g), XuanZeDiZhi.class, "buyType", "2", "shangpinshuliang", "1", "kouwei", "大果");

		// An ended booking and a group buy that has not started are refused with toasts.
		tap(goods("204").findViewById(R.id.rl_spxq_yuyue), "预约已结束");
		tap(goods("203").findViewById(R.id.rl_spxq_tuangou), "耐心等待！团购还没有开始");
	}

	// ---------------- 查看详情（ChaKanXiangQing） ----------------

	@Test
	public void richDetailPageWithTheBuyBarCollectShareBuyAndHome() throws Exception {
		String page = "http://www.shop.example/xnyx/h5/richtext?id=1003&type=1";
		ChaKanXiangQing a = open(ChaKanXiangQing.class, "biaoti", "郫县豆瓣", "dizhi", page, "shangpinId", "103");
		waitFor(() -> shown(a, R.id.rl_spxq_yuyue));
		assertEquals("郫县豆瓣|￥22.00/份", text(a, R.id.chakanxiangqing_biaoti) + "|" + text(a, R.id.tv_spxq_dibu_yyjiage));
		// The web view loads exactly the page passed in as dizhi.
		assertEquals(page, shadowOf((WebView) a.findViewById(R.id.webView_chakanxiangqing)).getLastLoadedUrl());
		// Goods 103 is booking-only, so only the booking button shows.
		assertFalse(shown(a, R.id.rl_spxq_dandu) || shown(a, R.id.rl_spxq_tuangou));
		View star = a.findViewById(R.id.rl_chakanxiangqing_shoucang);
		ShopServer.User u = loginFirst(a, star, "1", 1);
		tap(star, "收藏成功");
		assertTrue(collected(u, "2", "103"));

		a.findViewById(R.id.chakanxiangqing_fenxiang).performClick();
		popup().findViewById(R.id.lay_share_QQ).performClick();
		assertEquals(QQ.NAME, OnekeyShare.lastSent().platform);
		assertEquals("http://www.store.example/xnyx/h5/ware/getWareDetail?shareWareId=103&shareUserId=-1&wareId=103", OnekeyShare.lastSent().url);

		a.findViewById(R.id.rl_spxq_yuyue).performClick();
		View p = popup();
		assertEquals("￥22.00", ((TextView) p.findViewById(R.id.iv_ddtc_jiage)).getText().toString());
		p.findViewById(R.id.ddtc_queren).performClick();
		// The booking popup confirms with quantity 1 and no taste, sent as buyType "3" and an
		// empty kouwei.
		opens(opened(a), XuanZeDiZhi.class, "leibie", "1", "buyType", "3", "kouwei", "", "shangpinId", "103", "shangpinshuliang", "1");
		a.findViewById(R.id.rl_spxq_shouye).performClick();
		opens(next(a), MainActivity.class);
		assertTrue(a.isFinishing());
	}

	// ---------------- 拼团：更多拼团（GengDuoPinTuan）、拼团详情（PinTuanXiangQing）、拼团规则 ----------------

	private static PinTuanXiangQing group(String id, String jiemian) throws Exception {
		PinTuanXiangQing a = open(PinTuanXiangQing.class, "pintuanId", id, "jiemian", jiemian);
		// The status text is filled in only after the server answers.
		waitFor(() -> text(a, R.id.tv_ptxq_zhuangtai).length() > 0);
		return a;
	}

	/** 一张已付款的团购订单（下单与付款是订单部分的事，这里只放进服务器） */
	private static void paidGroupOrder(ShopServer.User u, String groupId, String goodsId) {
		// Inserts a paid group order directly: buyType "2", status "2" and payTime now.
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.id);
		o.addProperty("buyType", "2");
		o.addProperty("groupId", groupId);
		o.addProperty("sellerWareId", goodsId);
		o.addProperty("status", "2");
		o.addProperty("payTime", ShopServer.now());
		server.orders.add(o);
	}

	@Test
	public void moreGroupsListsTheOpenOnesAndOpensOneAfterLogin() throws Exception {
		GengDuoPinTuan a = open(GengDuoPinTuan.class, "biaoti", "蒲江猕猴桃", "shangpinId", "104");
		waitFor(() -> count(a, R.id.lv_spxq_gengduopintuan) == 3);
		assertEquals("蒲江猕猴桃拼团列表", text(a, R.id.gengduopintuan_biaoti));
		String shown = rows(a, R.id.lv_spxq_gengduopintuan);
		// Three open groups ordered by remaining time; the hour bands allow for the clock running
		// during the test.
		assertTrue(shown, shown.matches("还差1人成团\\|剩余1\\d:\\d\\d:\\d\\d结束\\|小蓉\\|\n.*剩余2[01]:.*陌生人.*\n.*剩余0[45]:.*阿杰\\|\n"));
		// Pulling finds no more groups, and the count stays 3.
		pull((PullToRefreshListView) a.findViewById(R.id.lv_spxq_gengduopintuan), true);
		settle();
		assertEquals(3, count(a, R.id.lv_spxq_gengduopintuan));
		// Position 3 on the refreshable view, whose header takes position 0, is the third group;
		// opening it needs login.
		click(list(a, R.id.lv_spxq_gengduopintuan), 3);
		assertEquals("请先登录", toast());
		opens(next(a), DengLu.class, "panduan", "1");
		login();
		click(list(a, R.id.lv_spxq_gengduopintuan), 3);
		opens(next(a), PinTuanXiangQing.class, "pintuanId", "T201706020003", "jiemian", "3");
	}

	@Test
	public void groupDetailJoinsAfterLoginWithATaste() throws Exception {
		PinTuanXiangQing a = group("T201706020001", "3");
		String shown = texts(a);
		for (String t : new String[] { "蒲江猕猴桃", "2人团：", "49.00", "团长   小蓉", "2017-06-02 09:30:00   开团", "拼团进行中", "快去加入拼团活动吧！" }) {
			assertTrue(t, shown.contains(t + "|"));
		}
		assertEquals("1", text(a, R.id.tv_ptxq_queyuren));
		assertEquals("小蓉|\n", rows((GridView) a.findViewById(R.id.gv_ptxq_tupian)));
		// Waits until the day digit is 0 and the hour tens are not, since about 20 hours remain.
		waitFor(() -> text(a, R.id.tv_ptxq_tian3).equals("0") && !text(a, R.id.tv_ptxq_shi1).equals("0"));// 剩 20 小时左右
		View join = a.findViewById(R.id.tv_ptxq_canjia);
		loginFirst(a, join, "1", 1);
		settle();
		join.performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View p = popup();
		tap(p.findViewById(R.id.iv_ddtc_jia), "亲，拼团商品限购1件哦！");
		// Joining needs a taste; cell 1 is passed on as kouwei, along with the group number as
		// tuanhao.
		tap(p.findViewById(R.id.ddtc_queren), "请选择口味");
		click((GridView) p.findViewById(R.id.gv_ddtc_kouwei), 1);
		p.findViewById(R.id.ddtc_queren).performClick();
		opens(next(a), XuanZeDiZhi.class, "leibie", "1", "buyType", "2", "shangpinId", "104", "tuanhao", "T201706020001", "shangpinshuliang", "1",
				"kouwei", "中果");
	}

	@Test
	public void groupInviteRulesAndMoreGroupsOpenTheirScreens() throws Exception {
		PinTuanXiangQing a = group("T201706020004", "3");
		a.findViewById(R.id.iv_ptxq_yaoqing).performClick();
		popup().findViewById(R.id.lay_share_weibo).performClick();
		OnekeyShare sent = OnekeyShare.lastSent();
		// The weibo share's title and text name the group size, the goods and how many members are
		// still missing.
		assertEquals(SinaWeibo.NAME + "|我发现【2人团】的临潼石榴|[还差1人]临潼软籽石榴", sent.platform + "|" + sent.title + "|" + sent.text);
		assertTrue(sent.url.startsWith("http://www.shop.example/xnyx/h5/center/group/toGroupDetail?shareWareId=301&shareGroupId=T201706020004&"));
		a.findViewById(R.id.rl_ptxq_guize).performClick();
		opens(next(a), XiangXiJianJie.class, "biaoti", "拼团规则", "dizhi", "http://www.shop.example/resource/static/h5/xnyx/tgGame.html");
		a.findViewById(R.id.rl_ptxq_gengduopintuan).performClick();
		opens(next(a), ShangPinLeiBie.class, "biaoti", "全部商品", "leibieId", "0");
		PingTuanGuiZe rules = start(PingTuanGuiZe.class);
		// The rules screen's back button finishes it.
		rules.findViewById(R.id.pingtuanguize_back).performClick();
		assertTrue(rules.isFinishing());
	}

	@Test
	public void groupLeaderMemberAndFullGroupSeeTheirState() throws Exception {
		// A full group shows the success state.
		assertTrue(texts(group("T201706010001", "3")).contains("团购成功|"));
		ShopServer.User leader = login();
		String g = server.newId();
		paidGroupOrder(leader, g, "102");
		// The group screen reads the current user from the usrId preference, so it is set to each
		// user in turn.
		SPrefUtils.setInt("usrId", Integer.parseInt(leader.id));
		PinTuanXiangQing a = group(g, "1");
		// Seen by its leader with jiemian "1", the new group shows the opened state, no join
		// button and the leader popup.
		assertTrue(texts(a).contains("开团成功|"));
		assertFalse(shown(a, R.id.tv_ptxq_canjia));
		assertEquals("恭喜你荣升团长", ((TextView) popup().findViewById(R.id.tv_fxtc_tuanzhang)).getText().toString());
		ShopServer.User member = login();
		paidGroupOrder(member, g, "102");
		SPrefUtils.setInt("usrId", Integer.parseInt(member.id));
		a = group(g, "3");
		assertTrue(texts(a).contains("参团成功|"));
		// Goods 102 is a three-person group: the leader and one member leave 3 - 2 = 1 missing.
		assertEquals("1", text(a, R.id.tv_ptxq_queyuren));
	}

	// ---------------- 评论（PingLun） ----------------

	@Test
	public void commentsShowWithPicturesAndTheWriteButtonAddsOne() throws Exception {
		PingLun a = open(PingLun.class, "shangpinId", "101");
		waitFor(() -> count(a, R.id.lv_pl) == 2);
		assertEquals("全部评论（2）", text(a, R.id.pinglun_biaoti));
		assertEquals("陌生人|包装完好，发货快。|\n吃货小王|麻辣够味，很下饭。|\n", rows(a, R.id.lv_pl));
		GridView pics = (GridView) ((HeaderViewListAdapter) list(a, R.id.lv_pl).getAdapter()).getWrappedAdapter().getView(1, null, list(a, R.id.lv_pl))
				.findViewById(R.id.gv_pj_tupian);
		// Tapping the second picture of the second comment opens the pager with both picture
		// addresses and start index 1.
		click(pics, 1);
		Intent i = opens(next(a), ImagePagerActivity.class);
		assertArrayEquals(new String[] { "http://www.shop.example:8888/upload/comment/1a.jpg", "http://www.shop.example:8888/upload/comment/1b.jpg" },
				i.getStringArrayExtra("image_urls"));
		assertEquals(1, i.getIntExtra("image_index", -1));

		a.findViewById(R.id.tv_pl_fabu).performClick();
		// The write button opens FaBuPingLun with leibie "2", the goods id and an empty dingdanId.
		Intent write = opens(next(a), FaBuPingLun.class, "leibie", "2", "shangpinId", "101", "dingdanId", "");
		// The nickname is set on the logged-in user so the new comment is shown under it.
		login().nickname = "小明";
		FaBuPingLun f = start(FaBuPingLun.class, write);
		((EditText) f.findViewById(R.id.et_fbpl_neirong)).setText("再来一单！");
		f.findViewById(R.id.fabupinglun_fabu).performClick();
		waitFor(f::isFinishing);
		// FaBuPingLun's own result is handed back, and the list reloads with three comments.
		shadowOf(a).receiveResult(write, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		waitFor(() -> count(a, R.id.lv_pl) == 3);
		assertEquals("全部评论（3）", text(a, R.id.pinglun_biaoti));
		assertTrue(rows(a, R.id.lv_pl).contains("小明|再来一单！|\n"));
		// A pull up finds no further page.
		pull((PullToRefreshListView) a.findViewById(R.id.lv_pl), true);
		settle();
		assertEquals(3, count(a, R.id.lv_pl));
	}

	// ---------------- 帮助（XuYaoBangZhu）、常见问题（ChangJianWenTi）、网页（XiangXiJianJie） ----------------

	@Test
	public void helpListsQuestionsOpensAnAnswerAndDialsService() throws Exception {
		XuYaoBangZhu a = start(XuYaoBangZhu.class);
		String[] q = a.getResources().getStringArray(R.array.changjianwenti), d = a.getResources().getStringArray(R.array.wentidaan);
		ListView l = (ListView) a.findViewById(R.id.lv_spxq_xuyaobangzhu);
		assertEquals(q.length, l.getAdapter().getCount());
		assertTrue(rows(l).startsWith(q[0] + "|\n" + q[1] + "|\n"));
		click(l, 1);
		Intent i = opens(next(a), ChangJianWenTi.class, "wenti", q[1], "daan", d[1]);
		String faq = texts(start(ChangJianWenTi.class, i));
		assertTrue(faq.contains(q[1] + "|") && faq.contains(d[1] + "|"));
		for (int id : new int[] { R.id.iv_xybz_poda1, R.id.iv_sybz_boda }) {
			a.findViewById(id).performClick();
			i = next(a);
			assertEquals(Intent.ACTION_DIAL + " tel:400-000-0000", i.getAction() + " " + i.getDataString());
		}
		String url = "http://www.shop.example/xnyx/h5/richtext?cityName=杭州&type=3";
		XiangXiJianJie w = open(XiangXiJianJie.class, "biaoti", "杭州文化", "dizhi", url);
		assertTrue(texts(w).contains("杭州文化|"));
		assertEquals(url, shadowOf((WebView) w.findViewById(R.id.webView_xiangxijianjie)).getLastLoadedUrl());
	}

	// ---------------- 出错、发表之后与离开界面 ----------------

	@Test
	public void moreGroupsPullEndsWhenTheNetworkFails() throws Exception {
		GengDuoPinTuan a = open(GengDuoPinTuan.class, "biaoti", "蒲江猕猴桃", "shangpinId", "104");
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_spxq_gengduopintuan);
		waitFor(() -> count(a, R.id.lv_spxq_gengduopintuan) == 3);
		offline();
		// Pull up and pull down both end their spinner when the request fails.
		for (boolean up : new boolean[] { true, false }) {
			pull(lv, up);
			settle();
			assertFalse(lv.isRefreshing());
		}
	}

	private static void comment(String goods, String content, String time) {
		JsonObject c = new JsonObject();
		c.addProperty("sellerWareId", goods);
		c.addProperty("nickname", "小李");
		c.addProperty("content", content);
		// Each seeded comment has the same nickname and no pictures.
		c.add("pics", new JsonArray());
		c.addProperty("time", time);
		server.comments.add(c);
	}

	@Test
	public void commentsPullUpAfterAFailureOrAPostLoadsTheRightPage() throws Exception {
		// A new goods id holds only these comments.
		String goods = "9" + server.newId();// 一件只有这些评论的商品
		for (int i = 1; i <= 12; i++) {
			// Seconds 01 to 12 make 评论12 the newest, so page one holds 评论12 down to 评论3.
			comment(goods, "评论" + i, String.format("2001-01-01 00:00:%02d", i));
		}
		PingLun a = open(PingLun.class, "shangpinId", goods);
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_pl);
		waitFor(() -> count(a, R.id.lv_pl) == 10);
		offline();
		// Page two fails while offline; the spinner stops.
		pull(lv, true);
		settle();
		assertFalse(lv.isRefreshing());
		pointAtServer();
		// After reconnecting, the same page is asked for again, adding 评论2 and 评论1 for 12 rows.
		pull(lv, true);// 失败的第二页再取一次
		waitFor(() -> count(a, R.id.lv_pl) == 12);
		assertTrue(rows(a, R.id.lv_pl).endsWith("评论2|\n小李|评论1|\n"));
		a.findViewById(R.id.tv_pl_fabu).performClick();
		Intent write = opens(next(a), FaBuPingLun.class, "shangpinId", goods);
		comment(goods, "新评论", "2002-01-01 00:00:00");
		// A successful post reloads from page one, so the newly seeded comment leads ahead of 评论12
		// and the list is back to 10 rows.
		shadowOf(a).receiveResult(write, Activity.RESULT_OK, new Intent());
		settle();
		assertEquals(10, count(a, R.id.lv_pl));// 从第一页重新加载
		assertTrue(rows(a, R.id.lv_pl).startsWith("小李|新评论|\n小李|评论12|\n"));
	}

	/** 还在跑的线程：名为 s 开头（如 Timer-），或正在运行 s 的代码 */
	private static int threads(String s) {
		int n = 0;
		// Every live thread is checked by name prefix and by its whole stack trace as text.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			n += e.getKey().getName().startsWith(s) || Arrays.toString(e.getValue()).contains(s) ? 1 : 0;
		}
		return n;
	}

	private static <T extends Activity> ActivityController<T> opening(Class<T> cls, String... extras) {
		Intent i = new Intent();
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		// A controller is returned so the test can drive the lifecycle itself.
		return Robolectric.buildActivity(cls, i).setup();
	}

	@Test
	public void leavingGoodsAndGroupScreensStopsTheirCountdowns() throws Exception {
		String goodsLoop = "ShangPinXiangQing$ThreadShow", groupLoop = "PinTuanXiangQing$ThreadShow";
		// Baselines are taken first so threads left by other tests do not affect the counts.
		int timers = threads("Timer-"), goodsLoops = threads(goodsLoop), groupLoops = threads(groupLoop);
		ActivityController<ShangPinXiangQing> g = opening(ShangPinXiangQing.class, "shangpinId", "104");
		ActivityController<GengDuoPinTuan> m = opening(GengDuoPinTuan.class, "biaoti", "蒲江猕猴桃", "shangpinId", "104");
		ActivityController<PinTuanXiangQing> p = opening(PinTuanXiangQing.class, "pintuanId", "T201706020001", "jiemian", "3");
		// The open screens add two Timer- threads and one loop thread each for goods detail and
		// group detail.
		waitFor(() -> threads("Timer-") == timers + 2 && threads(goodsLoop) == goodsLoops + 1 && threads(groupLoop) == groupLoops + 1);
		settle();
		// Each screen leaves a different way: finish(), or the back key.
		g.get().finish();// 如由全部页面的列表关掉
		m.get().onBackPressed();// 系统返回键
		p.get().onBackPressed();
		for (ActivityController<?> c : Arrays.asList(g, m, p)) {
			c.pause().stop().destroy();
		}
		// Once the screens are destroyed, every count must return to its baseline.
		waitFor(() -> threads("Timer-") == timers && threads(goodsLoop) == goodsLoops && threads(groupLoop) == groupLoops);
	}

	// ---------------- 列表与轮播：失败、空结果、重建与离开 ----------------

	/** 主线程的时钟走 ms 毫秒，到期的任务（如轮播）都执行 */
	private static void later(long ms) {
		// Advances the main looper's clock by ms, running every posted task that falls due.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	@Test
	public void cityPickerTapOnItsTopWhileOfflinePicksNothing() throws Exception {
		// Offline, neither hot cities nor the city list arrive, so the list holds only its header
		// row.
		offline();// 热门城市和城市列表都没来：列表里只有头部
		ChengShiXuanZe a = start(ChengShiXuanZe.class);
		settle();
		ListView all = (ListView) a.findViewById(R.id.listView_city);
		all.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		all.layout(0, 0, 1080, 1920);
		// A real touch on the middle of the header row, followed by a second of main-looper time,
		// must not pick a city.
		float y = all.getChildAt(0).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		all.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, y, 0));
		all.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 540, y, 0));
		later(1000);
		assertFalse(a.isFinishing());
	}

	@Test
	public void goodsListFailedPullEndsTheSpinnerAndTheNextPullLoadsTheMissedPage() throws Exception {
		ShangPinLeiBie a = open(ShangPinLeiBie.class, "biaoti", "全部商品", "leibieId", "0");
		PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.lv_splb);
		waitFor(() -> count(a, R.id.lv_splb) == 10);
		offline();
		// A failed pull down is followed by a failed pull and a retry; 12 rows in the end means
		// the missed second page was loaded.
		pull(lv, false);
		waitFor(() -> !lv.isRefreshing());
		failedPullThenAgain(lv, true);
		waitFor(() -> !lv.isRefreshing());
		settle();
		assertEquals(12, count(a, R.id.lv_splb));
	}

	@Test
	public void goodsListRecycledBookingRowLeavesNoDetailTapOnTheNextGoods() throws Exception {
		ShangPinLeiBie a = open(ShangPinLeiBie.class, "biaoti", "全部商品", "leibieId", "0");
		waitFor(() -> count(a, R.id.lv_splb) == 10);
		android.widget.ListAdapter goods = ((HeaderViewListAdapter) list(a, R.id.lv_splb).getAdapter()).getWrappedAdapter();
		int booking = -1, other = -1;
		// Finds the first row whose picture tap starts a screen (a booking row) and the first
		// whose tap starts none.
		for (int i = 0; i < goods.getCount() && (booking < 0 || other < 0); i++) {
			goods.getView(i, null, list(a, R.id.lv_splb)).findViewById(R.id.rl_sysp_tupiandianji).performClick();
			if (next(a) != null) {
				booking = booking < 0 ? i : booking;
			} else {
				other = other < 0 ? i : other;
			}
		}
		View row = goods.getView(booking, null, list(a, R.id.lv_splb));
		// The booking row's view is reused for the other goods, as when scrolling; its picture tap
		// must then start nothing.
		goods.getView(other, row, list(a, R.id.lv_splb)).findViewById(R.id.rl_sysp_tupiandianji).performClick();// 滑动后这一行换成了别的商品
		assertNull(next(a));
	}

	@Test
	public void cityIntroOfACityWithoutGoodsListsNone() throws Exception {
		JianJie a = open(JianJie.class, "chengshi", "成都");
		ListView goods = (ListView) a.findViewById(R.id.lv_jianjie_shangpin);
		waitFor(() -> goods.getAdapter().getCount() == 3);
		a.findViewById(R.id.iv_jianjie_congxinxuanze).performClick();
		shadowOf(a).receiveResult(opens(next(a), ChengShiXuanZe.class), 0, new Intent().putExtra("chengshi", "北京"));
		// A city with no goods empties the list.
		waitFor(() -> text(a, R.id.jianjie_biaoti).equals("北京简介") && goods.getAdapter().getCount() == 0);
		assertEquals("", rows(goods));
	}

	@Test
	public void collectedCityAndSellerOpenedLoggedInShowCollectedAndTheTapRemoves() throws Exception {
		ShopServer.User u = login();
		// Both collects exist before the screens open, so each loads as collected and the first
		// tap cancels.
		collect(u, "4", "3");
		collect(u, "1", "1");
		JianJie a = open(JianJie.class, "chengshi", "西安");
		waitFor(() -> ((ListView) a.findViewById(R.id.lv_jianjie_shangpin)).getAdapter().getCount() == 3);
		settle();
		tap(a.findViewById(R.id.jianjie_shoucang), "取消收藏成功");
		assertFalse(collected(u, "4", "3"));
		ShangJia b = seller();
		settle();
		tap(b.findViewById(R.id.shangjia_shoucang), "取消收藏成功");
		assertFalse(collected(u, "1", "1"));
	}

	@Test
	public void bannersStopTurningForACityWithOnePictureAndWhenTheScreenCloses() throws Exception {
		JianJie a = open(JianJie.class, "chengshi", "成都");// 两张图，轮播
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.jianjie_banner);
		waitFor(() -> pager.getAdapter() != null);
		a.findViewById(R.id.iv_jianjie_congxinxuanze).performClick();
		// 杭州 has a single picture: one indicator dot, and 12 seconds of clock leave the pager on
		// the same item.
		shadowOf(a).receiveResult(opens(next(a), ChengShiXuanZe.class), 0, new Intent().putExtra("chengshi", "杭州"));// 一张图
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.jianjie_ll)).getChildCount() == 1);
		int at = pager.getCurrentItem();
		later(12000);
		assertEquals(at, pager.getCurrentItem());

		JsonArray logos = server.find("sellers", "1").getAsJsonArray("logos");
		// A second logo makes the seller's banner rotate; the finally block removes it again for
		// the other tests.
		logos.add("seller/1b.jpg");// 商家有两张图
		try {
			ActivityController<ShangJia> c = Robolectric.buildActivity(ShangJia.class,
					new Intent().putExtra("shangjiaId", "1").putExtra("panduan", "2")).setup();
			android.support.v4.view.ViewPager sp = (android.support.v4.view.ViewPager) c.get().findViewById(R.id.sj_banner);
			waitFor(() -> ((LinearLayout) c.get().findViewById(R.id.sj_ll)).getChildCount() == 2);
			// 3.5 seconds moves the pager to item 1, and after the screen is destroyed another 12
			// seconds leave it there.
			later(3500);
			assertEquals(1, sp.getCurrentItem());
			c.pause().stop().destroy();
			later(12000);
			assertEquals(1, sp.getCurrentItem());
		} finally {
			logos.remove(logos.size() - 1);
		}
	}

	@Test
	public void citySellerWithoutAGradeShowsNoStars() throws Exception {
		JsonObject e = server.find("sellers", "2");
		String grade = ShopServer.s(e, "grade");
		// A blank grade must show zero stars; the original grade is restored in the finally block.
		e.addProperty("grade", "");// 新商家，还没有评分
		try {
			ChengShiShangJia a = open(ChengShiShangJia.class, "city", "杭州");
			ListView l = (ListView) a.findViewById(R.id.lv_chengshishangjia);
			waitFor(() -> l.getAdapter().getCount() == 1);
			assertEquals("西湖茶庄|自有茶园，明前龙井产地直发。|主营：龙井茶、江南糕点|\n", rows(l));
			assertEquals(0f, ((RatingBar) l.getAdapter().getView(0, null, l).findViewById(R.id.rb_shangjia)).getRating(), 0.01);
		} finally {
			e.addProperty("grade", grade);
		}
	}
}
