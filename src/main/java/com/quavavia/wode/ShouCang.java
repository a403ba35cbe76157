/*
 * Shows the user's saved items in a pull-to-refresh list with two tabs, goods (type 2) and
 * articles (type 5). shujuqingqiu posts the token, the current type and the page number, then
 * fills shangpinArray. A response either replaces the list (isRefresh true) or appends to it, and
 * changdu, which the adapter reports as its row count, is then set to the array length. Tab
 * clicks, pull-down and successful removals all restart at page 1 with isRefresh true. Pull-up
 * sets isRefresh false and advances pageIndex, and a failed request undoes that step. The adapter
 * builds each row from shangpinArray according to pinjia, and its remove button and the item
 * clicks call back into the activity's request methods.
 */
package com.quavavia.wode;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.huati.MeiWenXiangQing;
import com.quavavia.shouye.ShangPinXiangQing;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShouCang extends BaseActvity implements View.OnClickListener{

	private PullToRefreshListView listView;
	/**
	 * Current tab: 2 for goods, 5 for articles. It is sent as "type", picks the row layout, and
	 * picks which id key item clicks and removals read.
	 */
	private int pinjia=2;
	private TextView shangpin;
	private TextView shangpinixahuaxian;
	private TextView meiwen;
	private TextView meiwenxiahuaxian;
	/**
	 * 1-based page number sent with the next request.
	 */
	private int pageIndex=1;
	/**
	 * Rows of the current tab, gathered across all loaded pages.
	 */
	private JSONArray  shangpinArray=new JSONArray();
	private  MyAdater  myAdater;
	/**
	 * When true, the next successful response replaces the list instead of adding to it.
	 */
	private boolean  isRefresh=true;
	private DecimalFormat format;
	/**
	 * Row count the adapter reports. It is changed only together with shangpinArray, so the list
	 * never asks for an index past the array's end.
	 */
	private int changdu=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodeshoucang);
		initUI();
	}
	private void initUI() {
		format = new DecimalFormat("0.00");
		findViewById(R.id.shoucang_back).setOnClickListener(this);
		findViewById(R.id.rl_wdsc_shangpin).setOnClickListener(this);

		findViewById(R.id.rl_wdsc_meiwen).setOnClickListener(this);
		meiwen = (TextView) findViewById(R.id.tv_wdsc_meiwen);
		meiwenxiahuaxian = (TextView) findViewById(R.id.tv_wdsc_meiwen_xiahuaixan);
		shangpin = (TextView) findViewById(R.id.tv_wdsc_shangpin);
		shangpinixahuaxian = (TextView) findViewById(R.id.tv_wdsc_shangpin_xiahuaixan);
		listView = (PullToRefreshListView) findViewById(R.id.lv_wodeshoucang);
		listviewchushihua();
		shujuqingqiu();
		
	}
	
	
	/**
	 * Loads one page for the current tab. The callbacks change shared fields, so the pageIndex and
	 * isRefresh values set before the call decide how the result is merged.
	 */
	private void shujuqingqiu() {
		 HashMap<String, String>map=MyUtils.getMap();
		 map.put("token", SPrefUtils.getToken());
		 map.put("type", String.valueOf(pinjia));
		 map.put("pageIndex", String.valueOf(pageIndex));
		 HTTPUtils.postVolley(this, "https://www.vendor.example/webservice//xnyx/personal/getMyCollect", map, new VolleyListener() {
			
			@Override
			public void onResponse(String response) {
				if (listView != null) {
					// Stops the pull indicator whether or not the body parses.
					listView.onRefreshComplete();
				}
				// Clears before parsing, so a refresh empties the list even when state is false or
				// the JSON is bad. For example, switching tabs never shows rows left over from the
				// other tab.
				if (isRefresh) {
					shangpinArray=new  JSONArray();
					changdu=0;
					myAdater.notifyDataSetChanged();
				}
				 try {
					JSONObject jsonObject=new JSONObject(response);
					 if (jsonObject.getBoolean("state")) {
						 // Rows are read from pageResult.data. An empty array on a later page adds
						 // nothing, and the count stays the same.
						 JSONArray Array=jsonObject.getJSONObject("pageResult").getJSONArray("data");
						 for (int i = 0;  i<Array.length();  i++) {
							 shangpinArray.put(Array.getJSONObject(i));
						}
						
						 changdu=shangpinArray.length();
						myAdater.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listView != null) {
					listView.onRefreshComplete();
				}
				// Rolls back a failed pull-up: page 3 fails, so pageIndex returns to 2 and the
				// next pull-up asks for page 3 again.
				if (!isRefresh) {
					pageIndex--;
				}
			}
		});

		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Article tab: highlights it and reloads from page 1 with type 5.
		case R.id.rl_wdsc_meiwen:
			ziti(2);
			pinjia=5;
			isRefresh=true;
			pageIndex=1;
			shujuqingqiu();
			break;
		case R.id.shoucang_back:
			finish();
			
			break;
		// Goods tab: highlights it and reloads from page 1 with type 2.
		case R.id.rl_wdsc_shangpin:
			ziti(1);
			pinjia=2;
			isRefresh=true;
			pageIndex=1;
			shujuqingqiu();
			break;
		default:
			break;
		}
		
	}
	//第一次代码对listview进程初始化
		private void listviewchushihua() {
			myAdater=new MyAdater();
			listView.setAdapter(myAdater); 
			// BOTH lets a pull down refresh the list and a pull up load the next page.
			listView.setMode(PullToRefreshBase.Mode.BOTH);

			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					isRefresh = true;
					pageIndex = 1;
					shujuqingqiu();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					isRefresh = false;
					// Advanced before the request. onErrorResponse decrements it again if the
					// request fails.
					pageIndex++;
					shujuqingqiu();
				}
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int postion, long id) {
					// Both intents are built, but at most one is started, depending on pinjia.
					Intent  intent=new Intent(ShouCang.this, ShangPinXiangQing.class);
					Intent  mwintent=new Intent(ShouCang.this, MeiWenXiangQing.class);
					try {
						if (pinjia==2) {
						 // The item position counts the refresh header that the pull-to-refresh
						 // list adds, so postion-1 is the index into shangpinArray.
						 intent.putExtra("shangpinId", shangpinArray.getJSONObject(postion-1).getString("sellerWareId"));
						 startActivity(intent);
						}else if (pinjia==5) {
							// An article with del equal to "1" opens its detail screen. Any other
							// value removes it from the saved items and shows a toast.
							if("1".equals(shangpinArray.getJSONObject(postion-1).getString("del"))){
							mwintent.putExtra("id", shangpinArray.getJSONObject(postion-1).getString("articleId"));
							startActivity(mwintent);
							}else{
								 quxiaomeiwen(shangpinArray.getJSONObject(postion-1).getString("articleId"));
								 ToastUtils.showCustomToast(ShouCang.this, "已经不存在");
							}
							
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		/**
		 * Removes one saved article, always with type 5 whatever tab is showing. On success it
		 * reloads page 1, and on a false state it shows the server's msg.
		 */
		private void quxiaomeiwen(String shoucangId) {
			HashMap<String, String>map=MyUtils.getMap();
			 map.put("token", SPrefUtils.getToken());
			 map.put("addOrDelete", "2");
			 map.put("type", "5");
			 map.put("collectId", shoucangId);
			 HTTPUtils.postVolley(this, "https://www.vendor.example/webservice//xnyx/personal/collect/addOrDelete", map, new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					
				}

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject=new JSONObject(response);
						if (jsonObject.getBoolean("state")) {
							isRefresh=true;
							pageIndex=1;
							shujuqingqiu();
						}else{
							ToastUtils.showCustomToast(ShouCang.this, jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			
		}

		/**
		 * Removes one saved item using the current tab as its type. The row's remove button calls
		 * it, and on success it reloads page 1.
		 */
		private void quxiao(String shoucangId) {
			HashMap<String, String>map=MyUtils.getMap();
			 map.put("token", SPrefUtils.getToken());
			 map.put("addOrDelete", "2");
			 map.put("type", String.valueOf(pinjia));
			 map.put("collectId", shoucangId);
			 HTTPUtils.postVolley(this, "https://www.vendor.example/webservice//xnyx/personal/collect/addOrDelete", map, new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					
				}

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject=new JSONObject(response);
						if (jsonObject.getBoolean("state")) {
							isRefresh=true;
							pageIndex=1;
							shujuqingqiu();
						}else{
							ToastUtils.showCustomToast(ShouCang.this, jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
		}
	
	/**
	 * Highlights a tab: 1 for goods, 2 for articles. Any other number leaves both tabs unchanged.
	 */
	private void ziti(int number) {
		if (number == 1) {
			shangpin.setTextColor(Color.parseColor("#56b76f"));
			shangpinixahuaxian.setVisibility(View.VISIBLE);
			meiwen.setTextColor(Color.parseColor("#333333"));
			meiwenxiahuaxian.setVisibility(View.GONE);
		} else if (number == 2) {
			shangpin.setTextColor(Color.parseColor("#333333"));
			shangpinixahuaxian.setVisibility(View.GONE);
			meiwen.setTextColor(Color.parseColor("#56b76f"));
			meiwenxiahuaxian.setVisibility(View.VISIBLE);
		}
	}
	class  MyAdater extends BaseAdapter{

		@Override
		public int getCount() {
			return changdu;
		}

		@Override
		public Object getItem(int arg0) {
			return 0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// Reuses a recycled row when there is one. Every field below is set again for each
			// position.
			if(convertView==null){
		    	convertView=getLayoutInflater().inflate(R.layout.adapter_wodeshoucang, null);
		    }
			RelativeLayout shangpin=MyUtils.getViewFromVH(convertView,R.id.rl_wdsc__list_shangpin);
			RelativeLayout meiwen=MyUtils.getViewFromVH(convertView,R.id.rl_wdsc_meiwen);
			ImageView shangpintupian=MyUtils.getViewFromVH(convertView,R.id.rl_wdsc_shangpin_touxiang);
			TextView shangpinmingcheng=MyUtils.getViewFromVH(convertView,R.id.rl_wdsc_shangpin_mingcheng);
			TextView shangjia=MyUtils.getViewFromVH(convertView,R.id.rl_wdsc_shangpin_shangjia);
			TextView shangpinjiage=MyUtils.getViewFromVH(convertView,R.id.tv_wdsc_shangpin_jiage);
			TextView shichangjia=MyUtils.getViewFromVH(convertView,R.id.tv_wdsc_shangpin_shichangjia);
			RelativeLayout quxiao=MyUtils.getViewFromVH(convertView,R.id.rl_quxiaoshoucang);
			ImageView meiwentupian=MyUtils.getViewFromVH(convertView,R.id.iv_wdsc_meiwentouxiang);
			TextView meiwenbiaoti=MyUtils.getViewFromVH(convertView,R.id.tv_wdsc_meiwenmingcheng);
			TextView meiwenneirong=MyUtils.getViewFromVH(convertView,R.id.tv_wdsc_meiwenjianjie);
			try {
				// Goods rows show the goods block and hide the article block. The else branch
				// handles any other pinjia.
				if (pinjia==2) {
					shangpin.setVisibility(View.VISIBLE);
					meiwen.setVisibility(View.GONE);
					 // The image loads only when pic is non-empty. pic is a relative name added to
					 // the upload base address.
					 if (!TextUtils.isEmpty(shangpinArray.getJSONObject(position).getString("pic"))) {
							UILUtils.displayImage(ShouCang.this, "http://www.vendor.example:8888/upload/"+shangpinArray.getJSONObject(position).getString("pic"), shangpintupian);
						}
					 shangpinmingcheng.setText(shangpinArray.getJSONObject(position).getString("wareName"));
					 shichangjia.setText("￥"+shangpinArray.getJSONObject(position).getString("marketPrice")+"(市场价)");
					 // Strikes through the market price.
					 shichangjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					 boolean tuan=shangpinArray.getJSONObject(position).getBoolean("isTg");
					  boolean dan=shangpinArray.getJSONObject(position).getBoolean("isDg");
					  boolean yue=shangpinArray.getJSONObject(position).getBoolean("isYg");
						 // Price choice: group price first, then the yg price, then the dg price
						 // only when neither is set. For example, isTg and isYg both true shows
						 // tgPrice.
						 if(tuan){
							 
							 shangpinjiage.setText(shangpinArray.getJSONObject(position).getString("tgPrice")+"/份");
						 }else if(yue){
							 shangpinjiage.setText(shangpinArray.getJSONObject(position).getString("ygPrice")+"/份");
						 }else if(dan && !tuan && !yue){
							 shangpinjiage.setText(shangpinArray.getJSONObject(position).getString("dgPrice")+"/份");
						 }
				}else {
					shangpin.setVisibility(View.GONE);
					meiwen.setVisibility(View.VISIBLE);
					 if (!TextUtils.isEmpty(shangpinArray.getJSONObject(position).getString("pic"))) {
							UILUtils.displayImage(ShouCang.this, "http://www.vendor.example:8888/upload/"+shangpinArray.getJSONObject(position).getString("pic"), meiwentupian);
						}
					 meiwenbiaoti.setText(shangpinArray.getJSONObject(position).getString("title"));
					 meiwenneirong.setText(shangpinArray.getJSONObject(position).getString("memo"));	
				}
				 // A new listener is set on every bind, so it captures this row's final position.
				 quxiao.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// Sends sellerWareId on the goods tab and articleId on the article
							// tab.
							quxiao(shangpinArray.getJSONObject(position).getString(pinjia==2 ? "sellerWareId" : "articleId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
	  }
	}
}
