/*
 * Tests the specialties and hometown tabs of the explore activity, which share a city-label flow
 * and a list of placeholder products. page clicks a tab's radio button. pick clicks the city
 * label, then either chooses the second hot city in the picker or presses back, and finally
 * delivers the picker's result code and intent to the explore activity through receiveResult. Each
 * tab must show the picked city and toast it, and one of its rows must open the goods detail
 * without a product id. Backing out must leave the labels empty and show no toast.
 */
package com.quavavia.tansou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavavia.AppTest;
import com.quavavia.R;
import com.quavavia.fragment.TanSouActvity;
import com.quavavia.shouye.ChengShiXuanZe;
import com.quavavia.shouye.ShangPinXiangQing;

import org.junit.Test;

public class TeChanTuJiaXiangTest extends AppTest {

	private static TanSouActvity page(int tab) throws Exception {
		TanSouActvity a = start(TanSouActvity.class);
		// settle lets the tab switch finish before the caller looks up the tab's views.
		a.findViewById(tab).performClick();
		settle();
		return a;
	}

	/** 点城市标签打开城市选择，选热门城市的第二个（或按返回，city 为 null），把结果交回探索页 */
	private static String pick(TanSouActvity a, int label, boolean back) throws Exception {
		a.findViewById(label).performClick();
		// The same intent is used to start the picker and, below, to match the result to the
		// request.
		Intent open = next(a);
		assertEquals(ChengShiXuanZe.class.getName(), open.getComponent().getClassName());
		ChengShiXuanZe picker = start(ChengShiXuanZe.class, open);
		String city = null;
		if (back) {
			picker.findViewById(R.id.img_xuanzechengshi_back).performClick();
		} else {
			ListView cities = (ListView) picker.findViewById(R.id.listView_city);
			// The hot-city grid sits inside the list's row 0, so it is reached by building that
			// row from the adapter instead of searching the activity.
			final GridView hot = (GridView) cities.getAdapter().getView(0, null, cities).findViewById(R.id.gridView_headerview_city);
			// Hot cities load asynchronously, and at least two are needed because index 1 is
			// chosen.
			waitFor(() -> hot.getAdapter().getCount() > 1);
			// texts separates the texts it collects with '|', and those separators are removed
			// here to get the bare city name.
			city = texts(hot.getAdapter().getView(1, null, hot)).replace("|", "");
			hot.performItemClick(null, 1, 1);
		}
		assertTrue(picker.isFinishing());
		// Both the pick path and the back path deliver whatever result the picker set.
		shadowOf(a).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return city;
	}

	/** 占位条目打开商品详情，不带商品 id */
	private static void rowOpensDetailWithoutId(TanSouActvity a, AdapterView<?> rows) throws Exception {
		// Ten placeholder rows are expected, and row 4 is one from the middle.
		assertEquals(10, rows.getAdapter().getCount());
		rows.performItemClick(null, 4, 4);
		Intent detail = next(a);
		assertEquals(ShangPinXiangQing.class.getName(), detail.getComponent().getClassName());
		assertFalse(detail.hasExtra("shangpinId"));
		start(ShangPinXiangQing.class, detail);
		// 没有商品 id：详情页显示服务器的回答
		waitFor(() -> "商品不存在！".equals(toast()));
	}

	@Test
	public void specialtiesShowPickedCityAndRowsOpenGoodsDetail() throws Exception {
		TanSouActvity a = page(R.id.rb_techan);
		String city = pick(a, R.id.techan_dizhi, false);
		assertEquals(city, ((TextView) a.findViewById(R.id.techan_dizhi)).getText().toString());
		// The picked city is also shown as a toast.
		assertEquals(city, toast());
		rowOpensDetailWithoutId(a, (ListView) a.findViewById(R.id.lv_techandaquan));
	}

	@Test
	public void hometownShowsPickedCityAndItemsOpenGoodsDetail() throws Exception {
		TanSouActvity a = page(R.id.rb_jiaxiang);
		String city = pick(a, R.id.jiaixang_dizhi, false);
		assertEquals(city, ((TextView) a.findViewById(R.id.jiaixang_dizhi)).getText().toString());
		// The hometown tab shows the city in two labels, jiaixang_dizhi and tv_jx_dizhi.
		assertEquals(city, ((TextView) a.findViewById(R.id.tv_jx_dizhi)).getText().toString());
		assertEquals(city, toast());
		rowOpensDetailWithoutId(a, (GridView) a.findViewById(R.id.gv_jx_chanpin));
	}

	@Test
	public void pickerClosedWithoutCityKeepsLabels() throws Exception {
		TanSouActvity a = page(R.id.rb_techan);
		assertNull(pick(a, R.id.techan_dizhi, true));
		// The label starts empty and stays empty when no city comes back.
		assertEquals("", ((TextView) a.findViewById(R.id.techan_dizhi)).getText().toString());
		a = page(R.id.rb_jiaxiang);
		pick(a, R.id.jiaixang_dizhi, true);
		// Joining the texts of both labels checks that both are empty in a single assertion.
		assertEquals("", texts(a.findViewById(R.id.jiaixang_dizhi)) + texts(a.findViewById(R.id.tv_jx_dizhi)));
		// Unlike a pick, a back press must produce no toast at all.
		assertNull(toast());
	}
}
