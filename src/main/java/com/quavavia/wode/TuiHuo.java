/*
 * Lists the user's after-sales order entries in a pull-to-refresh list, loading them page by page.
 * spArray holds every loaded entry and backs the adapter. pageIndex and isRefresh tell
 * shujuqingqiu whether a response replaces the list or is appended to it. Pull-down resets to page
 * 1 and pull-up moves to the next page. Each row shows a status taken from returnStatus and
 * status, and tianhzuan uses the same codes to pick a detail screen. Rows whose returnStatus is
 * "1" offer a cancel button, which confirms in a dialog, calls the cancel request and reloads page
 * 1 on success.
 */
package com.quavavia.wode;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退还货
 *
 */
public class TuiHuo extends BaseActvity implements OnClickListener{
	
	private PullToRefreshListView listView;
	/**
	 * 1-based number of the page last requested.
	 */
	private int pageIndex=1;
	private DecimalFormat format;
	/**
	 * All rows loaded so far; a refresh replaces this array rather than clearing it.
	 */
	private JSONArray spArray = new JSONArray();
	/**
	 * Latest confirmation dialog, kept in a field so its own button listeners can dismiss it.
	 */
	private Dialog cxtkDialog;
	/**
	 * True means the next response replaces the list; it starts true so the first load from initUI
	 * replaces it.
	 */
	private boolean isRefresh = true;
	private MyAdater myAdater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodetuihuo);
		initUI();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		// Two fixed decimals, e.g. "12.5" is shown as "12.50".
		format = new DecimalFormat("0.00");
		findViewById(R.id.tuihuo_back).setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.lv_wd_tuihuo);
		// The adapter must exist before the first request, because the response callback calls
		// myAdater.notifyDataSetChanged.
		listviewchushihua();
		shujuqingqiu();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tuihuo_back:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 数据请求
	 */
	private void shujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("pageIndex", String.valueOf(pageIndex));
		// The status parameter is always sent as the fixed value 7, whatever the page.
		map.put("status", "7");
		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/order/getOrderList", map, new VolleyListener() {
			
			@Override
			public void onResponse(String response) {
				// The pull indicator is stopped before parsing, so it ends even if the body cannot
				// be parsed.
				if (listView != null) {
					listView.onRefreshComplete();
				}
				// On refresh the old rows disappear at once, even if the response then reports
				// failure. E.g. after three pages of 10 rows, a pull-down drops all 30 and then
				// adds page 1's rows.
				if (isRefresh) {
					spArray = new JSONArray();
					myAdater.notifyDataSetChanged();
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("state")) {
						JSONArray jsonArray = jsonObject.getJSONObject("orderDetail").getJSONArray("data");
						// Each item is appended, so a page-up adds after earlier rows, e.g. 10
						// rows plus a page of 10 gives 20.
						for (int i = 0; i < jsonArray.length(); i++) {
							spArray.put(jsonArray.getJSONObject(i));
						}
						myAdater.notifyDataSetChanged();
					}else{
						ToastUtils.showCustomToast(TuiHuo.this, jsonObject.getString("msg"));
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
				// A pull-up raises pageIndex before sending, so a failed page is rolled back. E.g.
				// 2 becomes 3, the request fails, and it returns to 2, so the next pull-up asks
				// for page 3 again.
				if (!isRefresh) {
					pageIndex--;
				}
			}
		});
		
	}
	
	/**
	 * 初始化列表及上下拉刷新
	 */
	private void listviewchushihua() {
		myAdater = new MyAdater();
		listView.setAdapter(myAdater);
		// BOTH enables pull-down and pull-up, which map to the two callbacks below.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isRefresh = true;
				pageIndex =1;
				shujuqingqiu();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isRefresh = false;
				pageIndex++;
				shujuqingqiu();
			}
		});
	}
	
	class MyAdater extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count comes straight from spArray, so the adapter must be notified after
			// each change to it.
			return spArray.length();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				// A row layout is inflated only when no recycled view is passed in; its child
				// views are looked up through MyUtils.getViewFromVH.
				convertView=getLayoutInflater().inflate(R.layout.adapter_tuihuanhuo, null);
			}
			TextView dainjichakan=MyUtils.getViewFromVH(convertView, R.id.tv_thh_chakan);
			ImageView tupian=MyUtils.getViewFromVH(convertView, R.id.iv_thh_tupian);
			TextView mingcheng=MyUtils.getViewFromVH(convertView, R.id.tv_thh_mingcheng);
			TextView kouwei=MyUtils.getViewFromVH(convertView, R.id.tv_thh_shangjia);
			TextView fangshi=MyUtils.getViewFromVH(convertView, R.id.tv_thh_goumaifangshi);
			TextView jiege=MyUtils.getViewFromVH(convertView, R.id.tv_thh_danjiege);
			RelativeLayout shangpin=MyUtils.getViewFromVH(convertView, R.id.rl_thh_shangpin);
			TextView cexiao=MyUtils.getViewFromVH(convertView, R.id.tv_thh_cexiaoshanhou);
			TextView spzhuangtai=MyUtils.getViewFromVH(convertView, R.id.tv_thh_zhuangtai);
			
			try {
				// An empty pic shows the default drawable; otherwise the file name is appended to
				// the upload path and loaded.
				if(TextUtils.isEmpty(spArray.getJSONObject(position).getString("pic"))){
					tupian.setImageResource(R.drawable.moren142);
				}else {
					UILUtils.displayImage(TuiHuo.this, "http://www.shop.example:8888/upload/" + spArray.getJSONObject(position).getString("pic"), tupian);
				}
				mingcheng.setText(spArray.getJSONObject(position).getString("wareName"));
				// Taste is treated as absent when it is empty or the literal text "null".
				if (TextUtils.isEmpty(spArray.getJSONObject(position).getString("taste")) || spArray.getJSONObject(position).getString("taste").equals("null")) {
					kouwei.setText("");
				}else {
					kouwei.setText("口味：" + spArray.getJSONObject(position).getString("taste"));
				}
				// A buyType of 1 shows the single-purchase label; 2 shows groupNum instead.
				if (Integer.valueOf(spArray.getJSONObject(position).getString("buyType")) == 1 ) {
					fangshi.setText("单独购买：");
				}else if (Integer.valueOf(spArray.getJSONObject(position).getString("buyType")) == 2){
					fangshi.setText(spArray.getJSONObject(position).getString("groupNum"));
				}
				// Price goes through BigDecimal before formatting, e.g. "9.9" becomes "9.90".
				jiege.setText(format.format(new BigDecimal(spArray.getJSONObject(position).getString("price"))));
				
				// Only returnStatus "1" (under review) shows the cancel button; the other handled
				// codes hide it. Code "2" is split by order status 6, 7 and 8 into three labels.
				if (spArray.getJSONObject(position).getString("returnStatus").equals("1")) {
					spzhuangtai.setText("审核中");
					cexiao.setVisibility(View.VISIBLE);
				}else if(spArray.getJSONObject(position).getString("returnStatus").equals("2")){
					if (spArray.getJSONObject(position).getString("status").equals("6")) {
						spzhuangtai.setText("审核通过，退货中");
						cexiao.setVisibility(View.GONE);
					}else if(spArray.getJSONObject(position).getString("status").equals("7")){
						spzhuangtai.setText("审核通过，待退款");
						cexiao.setVisibility(View.GONE);
					}else if(spArray.getJSONObject(position).getString("status").equals("8")){
						spzhuangtai.setText("退款成功");
						cexiao.setVisibility(View.GONE);
					}
				}else if(spArray.getJSONObject(position).getString("returnStatus").equals("3")){
					spzhuangtai.setText("审核失败");
					cexiao.setVisibility(View.GONE);
				}else if(spArray.getJSONObject(position).getString("returnStatus").equals("4")){
					spzhuangtai.setText("撤销审核");
					cexiao.setVisibility(View.GONE);
				}
				
				// The listener is set again on every bind and captures this row's position;
				// returnId is read when the button is clicked.
				cexiao.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							shouhuodialog(spArray.getJSONObject(position).getString("returnId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The "view" text and the product area both open the same detail screen.
			dainjichakan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tianhzuan(position);
				}
			});
			shangpin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tianhzuan(position);
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * 界面跳转
	 * @param i 列表位置
	 */
	private void tianhzuan(int i) {
		try {

			// Both codes are parsed as integers. A returnStatus of 1, 3 or 4 opens TuiHuoDengDai,
			// with zhuangtai set to that code. A returnStatus of 2 opens TuiHuoTongGuo for status
			// 6, TuiHuoDengDai with "2" for status 7, and TuiHuoChengGong for status 8. Other
			// combinations open nothing.
			int zhuangtai = Integer.valueOf(spArray.getJSONObject(i).getString("returnStatus"));
			int ddzhuangtai = Integer.valueOf(spArray.getJSONObject(i).getString("status"));
			if (zhuangtai == 1) {
				Intent intent = new Intent(TuiHuo.this,TuiHuoDengDai.class);
				// Every target screen receives returnId under the key fuwuId.
				intent.putExtra("fuwuId", spArray.getJSONObject(i).getString("returnId"));
				intent.putExtra("zhuangtai", "1");
				startActivity(intent);
			}else if (zhuangtai == 2) {
				if (ddzhuangtai == 6) {
					Intent intent = new Intent(TuiHuo.this,TuiHuoTongGuo.class);
					intent.putExtra("fuwuId", spArray.getJSONObject(i).getString("returnId"));
					startActivity(intent);
				}else if (ddzhuangtai == 7) {
					Intent intent = new Intent(TuiHuo.this,TuiHuoDengDai.class);
					intent.putExtra("fuwuId", spArray.getJSONObject(i).getString("returnId"));
					intent.putExtra("zhuangtai", "2");
					startActivity(intent);
				}else if (ddzhuangtai == 8) {
					Intent intent = new Intent(TuiHuo.this,TuiHuoChengGong.class);
					intent.putExtra("fuwuId", spArray.getJSONObject(i).getString("returnId"));
					startActivity(intent);
				}
			}else if (zhuangtai == 3) {
				Intent intent = new Intent(TuiHuo.this,TuiHuoDengDai.class);
				intent.putExtra("fuwuId", spArray.getJSONObject(i).getString("returnId"));
				intent.putExtra("zhuangtai", "3");
				startActivity(intent);
			}else if (zhuangtai == 4) {
				Intent intent = new Intent(TuiHuo.this,TuiHuoDengDai.class);
				intent.putExtra("fuwuId", spArray.getJSONObject(i).getString("returnId"));
				intent.putExtra("zhuangtai", "4");
				startActivity(intent);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 撤销售后
	 */
	private void cexiaoshanhou(final String fuwuId) {
		HashMap<String, String> map = MyUtils.getMap();
		// The request carries only returnId, added to the map from MyUtils.getMap.
		map.put("returnId", fuwuId);
		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/return/cancel", map, new VolleyListener() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getBoolean("state")) {
							// On success the list reloads from page 1 so the changed status
							// appears; the server message is shown in both cases.
							isRefresh = true;
							pageIndex = 1;
							shujuqingqiu();
						}
						ToastUtils.showCustomToast(TuiHuo.this, jsonObject.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}
	
	/**
	 * 撤销售后确认对话框
	 */
	private void shouhuodialog(final String fuwuId){
		// A new dialog is built on each click and replaces the one in the field.
		cxtkDialog = new Dialog(TuiHuo.this, R.style.mydlgstyle);
		cxtkDialog.setContentView(R.layout.dialog_tuihuo_cexiaotuikuan);
		cxtkDialog.findViewById(R.id.tx_cexiaotuikuan_queding).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel request is sent before the dismiss; its result arrives later in the
				// callback.
				cexiaoshanhou(fuwuId);
				cxtkDialog.dismiss();
			}
		});
		
		cxtkDialog.findViewById(R.id.tx_cexiaotuikuan_quxiao).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cxtkDialog.dismiss();
			}
		});
		cxtkDialog.show();
	}
	
}
