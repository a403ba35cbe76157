/*
 * Lets the user pick a city and returns it to the caller. Two POST requests fill the full city
 * list and the hot-city list. The full list appears in a ListView whose header holds the hot-city
 * grid and the located city, and a letter bar scrolls that list. Typing filters the full list by
 * prefix into a separate search list. Picking from the grid, the main list or the search list puts
 * the name in the "chengshi" extra, sets result code 0 and finishes. The three lists are shared
 * with their adapters and listeners, so initUI must run before the requests, whose callbacks
 * notify those adapters.
 */
package com.quavavia.shouye;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.app.StoneApplication;
import com.quavavia.base.AllChengShi;
import com.quavavia.base.ReMenDiQU;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.widget.GridView4ScrollView;
import com.quavavia.widget.LettersliderBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 主页选择城市Activity
 */
public class ChengShiXuanZe extends BaseActvity implements
		View.OnClickListener {
	/**
	 * tv_xuanhu is the overlay that shows the letter being touched; tv_dingwei shows the located
	 * city and supplies the "chengshi" extra sent to JianJie.
	 */
	private TextView tv_dingwei, tv_xuanhu, tv_result;
	private ListView mListView_city, mListView_search;
	private GridAdapter gridAdapter;
	private CityAdapter cityAdapter;
	private SearchAdapter searchAdapter;
	/**
	 * list_all backs CityAdapter and is also scanned by the letter bar and the search filter;
	 * list_search holds only references to items of list_all.
	 */
	private List<AllChengShi.CityList> list_all = new ArrayList<AllChengShi.CityList>();
	private List<ReMenDiQU.CityList> list_remen = new ArrayList<ReMenDiQU.CityList>();
	private List<AllChengShi.CityList> list_search = new ArrayList<AllChengShi.CityList>();
	private EditText mEditText;
	private ImageView img_clear;
	private View linear_nocomment, linear_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dizhixuanze);
		// initUI creates the adapters that the network callbacks in the next two calls notify, so
		// it has to come first.
		initUI();
		Data_allCity();
		data_remen();

	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		findViewById(R.id.img_xuanzechengshi_back).setOnClickListener(this);
		findViewById(R.id.im_chengshijianjie).setOnClickListener(this);

		// HeaderView
		View headerview = initHeaderView();

		// 右边自定义字母选择栏
		LettersliderBar letterBar = (LettersliderBar) findViewById(R.id.lettersliderBar_city);
		tv_xuanhu = (TextView) findViewById(R.id.tv_city_xuanfu);
		letterBar.setOnLetterChangedListener(new LetterSider_listener());

		// ListView
		mListView_city = (ListView) findViewById(R.id.listView_city);
		// The header takes the first list positions, so city i of list_all sits at position i plus
		// the header count; the letter bar and item listener both allow for that offset.
		mListView_city.addHeaderView(headerview);
		cityAdapter = new CityAdapter();
		mListView_city.setAdapter(cityAdapter);
		mListView_city.setOnItemClickListener(new CityListView_listener());

		// 模糊查询
		linear_nocomment = findViewById(R.id.linear_nocomment);
		linear_search = findViewById(R.id.linear_list_search);
		tv_result = (TextView) findViewById(R.id.tv_city_search_result);
		// 模糊查询ListView
		mListView_search = (ListView) findViewById(R.id.listView_city_search);
		searchAdapter = new SearchAdapter();
		mListView_search.setAdapter(searchAdapter);
		mListView_search.setOnItemClickListener(new SearchListView_listener());
		// EditText
		mEditText = (EditText) findViewById(R.id.edit_xuanzechengshi);
		// Each edit reruns the prefix filter in EditChangedListener.
		mEditText.addTextChangedListener(new EditChangedListener());

		// 删除按钮
		img_clear = (ImageView) findViewById(R.id.img_xuanzechengshi_clear);
		img_clear.setOnClickListener(this);
		findViewById(R.id.img_xuanzechengshi_back).setOnClickListener(this);

		// 简介按钮
		View view_jianjie = headerview.findViewById(R.id.tv_cs_jianje);
		// The header's intro text and the title-bar icon share one onClick case, so both open
		// JianJie.
		view_jianjie.setOnClickListener(this);

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_xuanzechengshi_back:
			finish();
			break;
		case R.id.img_xuanzechengshi_clear:
			// Setting empty text fires the TextWatcher with "", which hides the search panel and
			// this clear button.
			mEditText.setText("");
			break;
		case R.id.tv_cs_jianje:
		case R.id.im_chengshijianjie:
			Intent intent = new Intent(this, JianJie.class);
			// Sends whatever the header currently shows, either the saved city or the
			// application's located city.
			intent.putExtra("chengshi", tv_dingwei.getText().toString());
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * 初始化HeaderView
	 * 
	 * @return 热门城市和定位所在的HeaderView
	 */
	private View initHeaderView() {
		View headerview = getLayoutInflater().inflate(R.layout.headerview_city,
				null);

		// 热门城市
		GridView4ScrollView mGridView = (GridView4ScrollView) headerview
				.findViewById(R.id.gridView_headerview_city);
		gridAdapter = new GridAdapter();
		mGridView.setAdapter(gridAdapter);
		mGridView.setOnItemClickListener(new GridView_listener());

		// 定位按钮
		tv_dingwei = (TextView) headerview.findViewById(R.id.btn_city_dingwei);
		// A saved "dingwei" value takes priority; StoneApplication.getCity() is shown only when
		// the preference is absent or empty, because the default is "".
		if (TextUtils.isEmpty(SPrefUtils.getString("dingwei", ""))) {
			tv_dingwei.setText(StoneApplication.getCity());
		} else {
			tv_dingwei.setText(SPrefUtils.getString("dingwei", ""));
		}
		return headerview;
	}

	/**
	 * 获取热门城市信息
	 */
	private void data_remen() {
		// 公共参数
		HashMap<String, String> map = MyUtils.getMap();
		// The response is parsed twice: first into ReMenDiQU, then its city-list field again with
		// a TypeToken into typed items. The grid is replaced only when getState() is true;
		// otherwise it keeps its earlier contents.
		HTTPUtils.postVolley(this,
				"https://www.cityshop.example/webservice//xnyx/ware/getHotCity",
				map, new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("VolleyError", "" + error);
					}

					@Override
					public void onResponse(String json) {
						// An empty response is ignored, leaving the grid unchanged.
						if (!"".equals(json) && json != null) {
							Gson gson = new Gson();
							ReMenDiQU remen = gson.fromJson(json,
									ReMenDiQU.class);
							Type type = new TypeToken<ArrayList<ReMenDiQU.CityList>>() {
							}.getType();
							ArrayList<ReMenDiQU.CityList> data = gson
									.fromJson(remen.getCityList(), type);
							if (remen.getState()) {
								list_remen.clear();
								list_remen.addAll(data);
								gridAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	/**
	 * 获取所有城市的信息
	 */
	private void Data_allCity() {
		// 公共参数
		HashMap<String, String> map = MyUtils.getMap();
		// Same two-step parse as the hot-city request. The server's order is kept as it is, and
		// the letter headers and letter bar assume cities arrive grouped by first letter.
		HTTPUtils.postVolley(this,
				"https://www.cityshop.example/webservice//xnyx/ware/getCity", map,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("onErrorResponse", "" + error);

					}

					@Override
					public void onResponse(String json) {
						if (!"".equals(json) && json != null) {
							Gson gson = new Gson();
							AllChengShi allcity = gson.fromJson(json,
									AllChengShi.class);
							Type type = new TypeToken<ArrayList<AllChengShi.CityList>>() {
							}.getType();
							ArrayList<AllChengShi.CityList> data = gson
									.fromJson(allcity.getCityList(), type);
							if (allcity.isState()) {
								list_all.clear();
								list_all.addAll(data);
								cityAdapter.notifyDataSetChanged();
							}
						}
					}
				});

	}

	/**
	 * 热门城市GridView适配器
	 */
	private final class GridAdapter extends BaseAdapter {

		/**
		 * getItem and getItemId return placeholders; clicks read list_remen by position instead.
		 */
		@Override
		public int getCount() {

			return list_remen.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, since convertView is not reused here.
			View view = getLayoutInflater().inflate(R.layout.grid_item_city,
					null);
			TextView tv_remen = (TextView) view
					.findViewById(R.id.tv_grid_item_city);
			tv_remen.setText(list_remen.get(position).getCity());
			return view;
		}

	}

	/**
	 * 搜索结果ListView适配器
	 */
	private final class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return list_search.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Like the grid, each row is inflated anew and filled from list_search by position.
			View layout = getLayoutInflater().inflate(
					R.layout.list_item_city_search, null);
			TextView tv_citySearch = (TextView) layout
					.findViewById(R.id.tv_city_list_search);
			tv_citySearch.setText(list_search.get(position).getCity());

			return layout;
		}

	}

	/**
	 * 热门城市GridView的Item点击事件
	 */
	private final class GridView_listener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid is not a list header, so position indexes list_remen directly.
			ReMenDiQU.CityList list = list_remen.get(position);

			Intent intent = new Intent();
			intent.putExtra("chengshi", list.getCity());
			setResult(0, intent);
			finish();

		}

	}

	/**
	 * 右边自定义字母选择栏的 监听
	 */
	private final class LetterSider_listener implements
			LettersliderBar.OnLetterChangedListener {

		@Override
		public void onChangedLetter(String letter) {
			// Finds the first city whose uppercased first letter equals the touched letter. If
			// none matches, index stays 0 and the list jumps to the first city. For example, with
			// one header and the first "B" city at i = 3, it selects position 4.
			int index = 0;
			// 遍历所有城市List
			for (int i = 0; i < list_all.size(); i++) {
				AllChengShi.CityList list = list_all.get(i);
				String pinyin = list.getFirstLetter().toUpperCase();
				if (letter.equals(pinyin)) {
					index = i;
					break;
				}
			}
			int count = mListView_city.getHeaderViewsCount();
			// 如果点击‘#’号，就将ListView 指向HeaderView
			if (letter.equals("#")) {
				// "#" selects count - 1, the last header, so the hot-city area scrolls into view.
				mListView_city.setSelection(count - 1);
			} else {
				mListView_city.setSelection(index + count);
			}
			// 显示圆圈的TextView
			tv_xuanhu.setText(letter);
			// The overlay stays visible until onActionUp hides it.
			tv_xuanhu.setVisibility(View.VISIBLE);
		}

		/**
		 * Called when the finger leaves the letter bar; hides the overlay letter.
		 */
		@Override
		public void onActionUp() {
			// 去掉圆圈的TextView
			tv_xuanhu.setVisibility(View.GONE);

		}

	}

	/**
	 * ListView的成员适配器
	 */
	private final class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return list_all.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the letter header's visibility is set on every bind and never
			// left from the row's previous use.
			View layout = convertView;
			if (convertView == null) {
				layout = getLayoutInflater()
						.inflate(R.layout.list_item_city, null);
			}
			TextView tv_city = (TextView) layout
					.findViewById(R.id.tv_listitem_city); // 城市
			TextView tv_letter = (TextView) layout
					.findViewById(R.id.tv_listitem_city_letter); // 城市首字母
			View layout_letter = layout.findViewById(R.id.layout_letter_city); // 城市首字母的BACKGROUND

			// 根据下标获取对象tv_city
			AllChengShi.CityList list_current = list_all.get(position);
			tv_city.setText(list_current.getCity());
			// 根据下表获取firstLetter
			String currentLetter = list_current.getFirstLetter().toUpperCase();
			tv_letter.setText(currentLetter);
			// The first row has no predecessor, so it always shows its letter.
			layout_letter.setVisibility(View.VISIBLE);
			// 根据下标获取上一个pinyin
			if (position > 0) {
				AllChengShi.CityList list_pre = list_all.get(position - 1);
				String preLetter = list_pre.getFirstLetter().toUpperCase();
				// pinyin相等，去掉背景的设置，不显示
				if (preLetter.equals(currentLetter)) {
					layout_letter.setVisibility(View.GONE);
				} else {
					layout_letter.setVisibility(View.VISIBLE);
				}
			}

			return layout;
		}

	}

	/**
	 * ListView的Item点击事件
	 */
	private final class CityListView_listener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 获取放在ListView上面的所有 HeaderView
			int count = mListView_city.getHeaderViewsCount();
			// Touches on the header area, such as the located-city row, are ignored here; grid
			// cells have their own listener.
			if (position < count) {// 点到的是头部（热门城市），不是城市行
				return;
			}
			// Subtracting the header count turns the list position into an index in list_all.
			AllChengShi.CityList list = list_all.get(position - count);

			Intent intent = new Intent();
			intent.putExtra("chengshi", list.getCity());
			setResult(0, intent);
			finish();
		}

	}

	/**
	 * 模糊查询ListView的Item点击事件
	 */
	private final class SearchListView_listener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The search ListView has no headers, so position maps straight to list_search.
			AllChengShi.CityList list = list_search.get(position);

			Intent intent = new Intent();
			intent.putExtra("chengshi", list.getCity());
			setResult(0, intent);
			finish();
		}
	}

	/**
	 * 模糊查询EditText的TextWatcher
	 */
	private final class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The filter matches names that start with the typed text and is case-sensitive: "北"
			// matches "北京" but not "河北". list_search is rebuilt from scratch on every change.
			String str = s.toString();
			if (!"".equals(str)) {
				img_clear.setVisibility(View.VISIBLE);
				linear_search.setVisibility(View.VISIBLE);
				list_search.clear();
				// Notifying right after clearing keeps the ListView from showing rows that no
				// longer exist while the list is rebuilt.
				searchAdapter.notifyDataSetChanged();

				for (int i = 0; i < list_all.size(); i++) {
					AllChengShi.CityList list = list_all.get(i);
					if (list.getCity().startsWith(str)) {
						list_search.add(list);
						searchAdapter.notifyDataSetChanged();
					}
				}
				// linear_nocomment is shown only when the prefix matched no city.
				if (list_search.size() == 0) {
					linear_nocomment.setVisibility(View.VISIBLE);
				} else {
					linear_nocomment.setVisibility(View.GONE);
				}

			} else {
				// Empty text hides the panel and clear button but leaves list_search as it was;
				// the next non-empty edit clears it before refilling.
				linear_search.setVisibility(View.GONE);
				img_clear.setVisibility(View.GONE);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}
}
