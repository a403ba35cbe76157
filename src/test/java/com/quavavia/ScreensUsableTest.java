/*
 * Checks at a fixed 360x640 dp size that each listed screen's click-listened controls are shown
 * and have something to display, and that back buttons sit at the top. It also checks that the
 * home feed's recycled rows carry only their own goods' prices and topic blocks. The first test
 * launches each screen from a "Class:key=value,..." spec, lays out its decor view, and walks the
 * view tree, collecting every offender into one list for a single assertion. The second walks the
 * feed adapter while reusing row and item views, which is what exposes stale text left in hidden
 * blocks.
 */
package com.quavavia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavavia.server.ShopServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** 各界面在 360x640 dp 的手机上：代码监听的控件看得见、点得到，代码隐藏的就不在屏幕上 */
@Config(qualifiers = "w360dp-h640dp")
public class ScreensUsableTest extends AppTest {

	/** 一个看得见的视图有没有东西可显示：文字、提示、图片、背景或有东西可显示的子视图 */
	private static boolean shows(View v) {
		// A view that is not shown, or has zero width or height, counts as empty whatever it
		// contains, so a zero-sized control with a listener is reported.
		if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
			return false;
		}
		// A hint alone is enough for a TextView, so an empty input field that carries a hint still
		// counts as showing.
		if (v.getBackground() != null || v instanceof TextView && (((TextView) v).getText().length() > 0 || ((TextView) v).getHint() != null)
				|| v instanceof ImageView) {// 图片由代码填上
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** 屏幕上代码监听而看不见或点不到的控件 */
	private static void unusable(View v, String screen, List<String> bad) {
		// Hidden subtrees are skipped entirely, because controls the code hides are expected to be
		// off screen.
		if (!v.isShown()) {
			return;
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Back buttons are recognised by an id resource name ending in "_back"; a view without a
		// positive id is never treated as one.
		boolean back = v.getId() > 0 && v.getResources().getResourceEntryName(v.getId()).endsWith("_back");
		// A back button must lie within the top 60 pixels of the window, e.g. one found at y=120
		// is reported even if it shows and has a listener.
		if (v.hasOnClickListeners() && !shows(v) || back && at[1] > 60) {// 返回在顶部的标题栏里
			// Each entry names the screen spec, the view's id name, its window position and its
			// size, so the final comparison prints every offender.
			bad.add(screen + ": " + v.getResources().getResourceEntryName(v.getId()) + " at " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				unusable(((ViewGroup) v).getChildAt(i), screen, bad);
			}
		}
	}

	@Test
	public void eachScreensControlsAreSeenAndTappable() throws Exception {
		ShopServer.User u = login();
		String paid = order(u, "101", "1", "4");
		String id = id(paid);
		// Each spec is a class under com.quavavia, optionally followed by ":" and comma-separated
		// key=value extras; order numbers and ids come from orders placed above, so those screens
		// load real data.
		String[] screens = { "wode.DengLu", "wode.Register", "wode.Forget", "wode.XiuGaiMiMa", "wode.SheZhi", "wode.XinXi", "wode.YiJianFanKui",
				"wode.ShouCang:leibie=2", "wode.XiaoXi", "wode.XiTongXiaoXi", "MainActivity:xianshi=1", "MainActivity:xianshi=2", "MainActivity:xianshi=4",
				"MainActivity:xianshi=5", "fragment.TanSouActvity", "shouye.SouSuo", "shouye.ShangPinLeiBie:biaoti=全部商品,leibieId=0",
				"shouye.ChengShiXuanZe", "shouye.ChengShiShangPin:city=成都", "shouye.ShangJia:shangjiaId=1,panduan=2",
				"shouye.ShangPinXiangQing:shangpinId=101", "shouye.ShangPinXiangQing:shangpinId=104", "shouye.GengDuoPinTuan:biaoti=蒲江猕猴桃,shangpinId=104",
				"shouye.PingLun:shangpinId=101", "shouye.XuanZeDiZhi:leibie=2", "shouye.ZengJiaDiZhi:leibie=1", "shouye.QueRenDingDan:buyType=1,dingdanhao=" + order(u, "201", "1", "1"),
				"dingdan.WoDeDingDan:number=0", "dingdan.DingDanXiangQing:dingdanhao=" + paid + ",leixing=1", "dingdan.ChaKanWuLiu:dingdanId=" + id,
				"dingdan.FaBuPingLun:shangpinId=101,dingdanId=" + id + ",leibie=1", "wode.TuiHuo", "huati.HuaTiXiangQing:huayiId=1",
				"huati.MeiWenXiangQing:id=1", "huati.FaBuhuati" };
		List<String> bad = new ArrayList<String>();
		for (String s : screens) {
			String[] parts = s.split(":");
			Intent i = new Intent();
			// A spec without ":" gets no extras; because of the splitting on "," and "=", a value
			// cannot itself contain either character.
			for (String kv : parts.length > 1 ? parts[1].split(",") : new String[0]) {
				i.putExtra(kv.split("=")[0], kv.split("=")[1]);
			}
			@SuppressWarnings("unchecked")
			Activity a = start((Class<Activity>) Class.forName("com.quavavia." + parts[0]), i);
			settle();
			View root = a.getWindow().getDecorView();
			// Measuring and laying out at the decor view's current size makes widths, heights and
			// window positions valid before the tree is walked.
			root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
			root.layout(0, 0, root.getWidth(), root.getHeight());
			unusable(root, s, bad);
		}
		// Comparing against an empty list, rather than testing isEmpty, makes a failure print
		// every offending control.
		assertEquals(new ArrayList<String>(), bad);
	}

	/** 首页的商品只显示自己的价格，话题只在有话题的行：复用的行里，隐藏的块连同它的文字一起隐藏 */
	@Test
	public void homeFeedShowsEachGoodsWithItsOwnPricesOnly() throws Exception {
		MainActivity a = start(MainActivity.class);
		ListView feed = (ListView) a.findViewById(R.id.lv_sy);
		waitFor(() -> feed.getAdapter().getCount() > 0);
		View row = null, item = null;
		int checked = 0, topics = 0;
		for (int r = 0; r < feed.getAdapter().getCount(); r++) {
			// Passing the previous row back as the convertView mimics ListView recycling, so text
			// left over from an earlier row would show up here.
			row = feed.getAdapter().getView(r, row, feed);
			boolean topic = row.findViewById(R.id.ll_sy_huati).getVisibility() == View.VISIBLE;
			topics += topic ? 1 : 0;
			for (com.google.gson.JsonObject t : server.list("topics")) {
				// A topic title may appear only in a row whose topic block is visible.
				assertFalse(!topic && texts(row).contains(ShopServer.s(t, "title")));
			}
			ListView goods = (ListView) row.findViewById(R.id.lv_sy_shangpin);
			for (int k = 0; k < goods.getAdapter().getCount(); k++) {
				item = goods.getAdapter().getView(k, item, goods);
				String shown = texts(item);
				for (com.google.gson.JsonObject g : server.list("goods")) {
					if (shown.contains(g.get("introduceText").getAsString())) {
						// Goods whose buyType is found in "34567" must show tgPrice, buyType "1"
						// must show price, and any other must show ygPrice, each followed by the
						// "|" separator.
						boolean tuan = "34567".contains(ShopServer.s(g, "buyType")), dan = ShopServer.s(g, "buyType").equals("1");
						assertTrue(shown, shown.contains(ShopServer.s(g, tuan ? "tgPrice" : dan ? "price" : "ygPrice") + "|"));
						assertEquals(shown, tuan, shown.contains("人团"));
						// Splitting with limit -1 keeps trailing empty pieces, so the piece count
						// minus one is the exact number of market-price markers, which must be 1
						// per item.
						assertEquals(shown, 1, shown.split("\\(市场价\\)", -1).length - 1);
						checked++;
					}
				}
			}
		}
		// At least four goods must have been matched, and topics must appear in some rows but not
		// in all, so both the shown and the hidden topic case are exercised.
		assertTrue(checked > 3 && topics > 0 && topics < feed.getAdapter().getCount());
	}
}
