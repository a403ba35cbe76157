/*
 * Shows a city's goods, with the city taken from the "city" extra, in a pull-to-refresh list paged
 * through the getCityWare service. Each request sends the current pageIndex. A pull down resets it
 * to 1 and sets isRefresh, so the response replaces shangpinArray. A pull up increments it and
 * clears isRefresh, so the new page is appended. The adapter renders each JSON object with a price
 * layout chosen by its "buyType", and tapping a row opens ShangPinXiangQing with that item's id.
 */
package com.quavavia.shouye;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChengShiShangPin extends BaseActvity implements
		View.OnClickListener {
	private TextView biaoti;
	private PullToRefreshListView listView;
	private SPAdater spAdater;
	private String city;
	private int pageIndex = 1;
	/**
	 * Starts as an empty array rather than null, so getCount returns 0 before the first response.
	 */
	private JSONArray shangpinArray = new JSONArray();;
	// true: the next response replaces the list; false: it is appended
	private boolean isRefresh = true;
	/**
	 * Formats prices with exactly two decimals, so "12.5" becomes "12.50" and "3" becomes "3.00".
	 */
	private DecimalFormat format;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chengshishangpin);
		initUI();
	}

	private void initUI() {
		Constans.quanbuyemian.add(this);
		format = new DecimalFormat("0.00");
		city = getIntent().getStringExtra("city");
		findViewById(R.id.chengshishangpin_back).setOnClickListener(this);
		biaoti = (TextView) findViewById(R.id.chengshishangpin_biaoti);
		biaoti.setText(city + "商品");
		listView = (PullToRefreshListView) findViewById(R.id.lv_chengshishangpin);
		listViewchushihua();
		shujuqingqiu();
	}

	private void shujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("city", city);
		// The first load runs with pageIndex 1 and isRefresh true from the field initializers, so
		// it fills an empty list.
		map.put("pageIndex", pageIndex + "");
		HTTPUtils.postVolley(this,
				"https://www.shop-backend.example/webservice//xnyx/ware/getCityWare",
				map, new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
					@Override
					public void onResponse(String arg0) {
						// The refresh indicator is stopped before parsing, so it also stops when
						// the body is not valid JSON or the server reports failure.
						if (listView != null) {
							listView.onRefreshComplete();
						}
						// The old list is discarded here, before the reply is parsed, so a pull
						// down always rebuilds the array from empty.
						if(isRefresh){
							shangpinArray= new JSONArray();
						}
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if (jsonObject.getBoolean("state")) {
								JSONObject jsonObject2 = jsonObject
										.getJSONObject("pageResult");
								JSONArray array2 = jsonObject2
										.getJSONArray("data");
								// Copies each object of the page onto the end of shangpinArray.
								// With isRefresh false this appends, so two pages of 10 items give
								// 20 rows.
								for(int i=0;i<array2.length();i++){
									shangpinArray.put(array2.getJSONObject(i));
								}
								spAdater.notifyDataSetChanged();
							} else {
								ToastUtils.showCustomToast(
										ChengShiShangPin.this,
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chengshishangpin_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void listViewchushihua() {
		spAdater = new SPAdater();
		listView.setAdapter(spAdater);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ChengShiShangPin.this,
						ShangPinXiangQing.class);
				try {
					// Positions from this list run one ahead of shangpinArray because the
					// pull-to-refresh list counts its header row at position 0. Subtracting one
					// gives the clicked item's index.
					intent.putExtra("shangpinId",
							shangpinArray.getJSONObject(position - 1).getString(
									"id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
		// BOTH enables a pull down to reload page 1 and a pull up to fetch the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isRefresh = true;
				pageIndex=1;
				shujuqingqiu();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isRefresh = false;
				// After pages 1 and 2 are shown, a pull up sends pageIndex 3 and appends its
				// items.
				pageIndex++;
				shujuqingqiu();
			}
		});
	}

	class SPAdater extends BaseAdapter {
		@Override
		public int getCount() {
			// The count follows the array directly, so appended pages appear as soon as
			// notifyDataSetChanged runs.
			return shangpinArray.length();
		}
		@Override
		public Object getItem(int position) {
			return 0;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.adapter_shangping, null);
			}
			ImageView touxiang = MyUtils.getViewFromVH(convertView,
					R.id.iv_sp_tx);
			TextView shangpin = MyUtils.getViewFromVH(convertView,
					R.id.tv_sp_mingcheng);
			TextView jinajie = MyUtils.getViewFromVH(convertView,
					R.id.tv_sp_jinajie);
			TextView goumai = MyUtils.getViewFromVH(convertView,
					R.id.tv_sp_goumai1);
			TextView jiage = MyUtils.getViewFromVH(convertView,
					R.id.tv_sp_jiage1);
			TextView tuanshu = MyUtils.getViewFromVH(convertView,
					R.id.tv_sp_tuanshu);
			TextView tuanjia = MyUtils.getViewFromVH(convertView,
					R.id.tv_sp_tuanjiege);
			TextView yuan = MyUtils.getViewFromVH(convertView,
					R.id.tv_sp_tuanyuan);
			try {
				// The image loads only for a non-empty "pic". Any missing key throws
				// JSONException, which leaves the remaining fields of this row as they were.
				if (!TextUtils.isEmpty(shangpinArray.getJSONObject(position)
						.getString("pic"))) {
					UILUtils.displayImage(ChengShiShangPin.this,
							"http://www.shop-backend.example:8888/upload/"
									+ shangpinArray.getJSONObject(position)
											.getString("pic"), touxiang);
				}
				shangpin.setText(shangpinArray.getJSONObject(position)
						.getString("name"));
				
				// Rows are recycled, so each buyType branch sets the visibility of the three
				// group-price views explicitly rather than relying on the inflated defaults.
				if (shangpinArray.getJSONObject(position).getString("buyType")
						.equals("1")) {
					// A buyType of "1" shows only the single-purchase price.
					goumai.setText("单独购买：");
					jiage.setText(format.format(new BigDecimal(
									shangpinArray.getJSONObject(position)
									.getString("price"))));
					tuanshu.setVisibility(View.GONE);
					tuanjia.setVisibility(View.GONE);
					yuan.setVisibility(View.GONE);
				} else if (shangpinArray.getJSONObject(position)
						.getString("buyType").equals("2")) {
					// A buyType of "2" hides the group views and shows the "ygPrice" value under
					// its own label.
					tuanshu.setVisibility(View.GONE);
					tuanjia.setVisibility(View.GONE);
					yuan.setVisibility(View.GONE);
					goumai.setText("预约价格：");
					jiage.setText(format.format(new BigDecimal(
									shangpinArray.getJSONObject(position)
									.getString("ygPrice"))));
				} else {
					// Any other buyType shows the single price plus a group line built from
					// "tgNum" and "tgPrice". A tgNum of "3" and a tgPrice of "9.9" display as
					// "3人团：" and "9.90".
					goumai.setText("单独购买：");
					jiage.setText(format.format(new BigDecimal(
									shangpinArray.getJSONObject(position)
									.getString("price"))));
					tuanshu.setVisibility(View.VISIBLE);
					tuanshu.setText(shangpinArray.getJSONObject(position)
							.getString("tgNum") + "人团：");
					tuanjia.setVisibility(View.VISIBLE);
					tuanjia.setText(format.format(new BigDecimal(
							shangpinArray.getJSONObject(position).getString(
									"tgPrice"))));
					yuan.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

}
