/*
 * Shows the logistics tracking for one order. On creation it binds the views and attaches the
 * adapter, then posts the order id from the "dingdanId" extra to the tracking endpoint. A
 * successful response fills in the product image, the status text, the carrier name and the
 * tracking number. It then swaps in the tracking entries that the adapter reads from the shared
 * wuliuArray field and notifies the adapter. The adapter draws each entry's time and content, and
 * only the entry at position 0 is highlighted.
 */
package com.quavavia.dingdan;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.ListviewForScrollview;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaKanWuLiu extends BaseActvity implements View.OnClickListener {
	/**
	 * Starts as an empty array, so getCount returns 0 and the list stays empty until a response
	 * replaces this field.
	 */
	private JSONArray wuliuArray = new JSONArray();
	private String shangpinId;
	private ListviewForScrollview listView;
	private ImageView shangpintupian;
	private PullToRefreshScrollView scrollView;
	private MyAdater myAdater;
	private TextView wuliuzhuangtai,wuliulaiyuan,wuliubianhao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chakanwuliu);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.chakanwuliu_back).setOnClickListener(this);
		listView = (ListviewForScrollview) findViewById(R.id.lv_ckwl);
		shangpintupian=(ImageView) findViewById(R.id.iv_ckwl_shangpintupian);
		scrollView=(PullToRefreshScrollView) findViewById(R.id.sv_ckwl_zhiding);
		wuliuzhuangtai=(TextView) findViewById(R.id.tv_ckwl_zhuangtai);
		wuliulaiyuan=(TextView) findViewById(R.id.tv_ckwl_laiyuan);
		wuliubianhao=(TextView) findViewById(R.id.textView2);
		// The adapter is created before the request is sent, so it already exists when the
		// response callback notifies it.
		listviewchushihua();
		shujuqingqiu();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chakanwuliu_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void shujuqingqiu() {
		HashMap<String, String> maps = MyUtils.getMap();
		// 根据订单id请求查看物流的订单详情
		maps.put("orderId", getIntent().getStringExtra("dingdanId"));
		maps.put("order", "desc");
		HTTPUtils.postVolley(ChaKanWuLiu.this,
				"https://www.shop.example/webservice//xnyx/order/queryEms",
				maps, new VolleyListener() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// When state is false, the server's "msg" is shown as a toast and
							// every view keeps its current content.
							if (jsonObject.getBoolean("state")) {
								JSONObject shangpin = jsonObject
										.getJSONObject("wareInfo");
								// 设置商品图片---如果没有图片则设置默认图
								if (TextUtils.isEmpty(shangpin
										.getString("pic"))) {
									shangpintupian
											.setImageResource(R.drawable.moren142);
								} else {
									// "pic" holds a name relative to the upload address, so it is
									// appended to that base to form the image URL.
									UILUtils.displayImage(ChaKanWuLiu.this,
											"http://www.shop.example:8888/upload/"+shangpin
													.getString("pic"), shangpintupian);
								}
								shangpinId = shangpin.getString("wareId");
								JSONObject wuliu = jsonObject
										.getJSONObject("emsInfo");
								//状态为4为已签收，其余为运输中
								if (wuliu.getString("state").equals("4")) {
									wuliuzhuangtai.setText("已签收");
								}else {
									wuliuzhuangtai.setText("运输中");
								}
								wuliulaiyuan.setText(wuliu.getString("comNm"));
								wuliubianhao.setText(wuliu.getString("no"));
								// The whole array is replaced rather than appended to, and
								// notifyDataSetChanged makes the adapter read its new length and
								// items.
								wuliuArray = wuliu.getJSONArray("data");
								myAdater.notifyDataSetChanged();
								//无论列表的长度为多少，进入后都要显示在顶部，而不是在物流列表的最后一条的位置上面
								scrollView.getRefreshableView().smoothScrollTo(0, 0);
							} else {
								ToastUtils.showCustomToast(ChaKanWuLiu.this,
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) { 
							// Any missing key or malformed JSON stops the update at that point.
							// For example, if "emsInfo" is absent, the product image is already
							// set but the status, carrier and list stay unchanged.
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	private void listviewchushihua() {
		myAdater = new MyAdater();
		listView.setAdapter(myAdater);
	}

	class MyAdater extends BaseAdapter {

		@Override
		public int getCount() {
			return wuliuArray.length();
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
			// A row view is inflated only when there is none to reuse. The text, icon and colours
			// are all set again on every call, so a reused row never keeps an earlier highlight.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.adapter_chakanwuliu, null);
			}
			ImageView yuanbiao = MyUtils.getViewFromVH(convertView,
					R.id.iv_ckwl_wuliu_tupian);
			ImageView shubiao = MyUtils.getViewFromVH(convertView,
					R.id.iv_ckwl_wuliu_shubiao);
			TextView shijian = MyUtils.getViewFromVH(convertView,
					R.id.iv_ckwl_wuliu_shijian);
			TextView neirong = MyUtils.getViewFromVH(convertView,
					R.id.iv_ckwl_wuliu_neirong);
			try {
				shijian.setText(wuliuArray.getJSONObject(position).getString(
						"time"));
				neirong.setText(wuliuArray.getJSONObject(position).getString(
						"content"));
				// Only the entry at position 0 gets the icon_dwl icon and the lvse colour. Every
				// later entry gets icon_dwl2 and black9, which is why the else branch must reset
				// recycled rows.
				if (position==0) {
					yuanbiao.setImageResource(R.drawable.icon_dwl);
					shijian.setTextColor(getResources().getColor(R.color.lvse));
					neirong.setTextColor(getResources().getColor(R.color.lvse));
				} else {
					yuanbiao.setImageResource(R.drawable.icon_dwl2);
					shijian.setTextColor(getResources().getColor(R.color.black9));
					neirong.setTextColor(getResources().getColor(R.color.black9));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
}
