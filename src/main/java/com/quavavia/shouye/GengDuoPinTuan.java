/*
 * Shows a paged, pull-to-refresh list of group-buy entries for one product, each with an avatar, a
 * nickname, how many people are still missing and a live countdown. shujuqingqiu posts the product
 * id and page number, then either replaces or extends ptJsonArray and ptshijian, which are kept
 * index-aligned. A Timer ticks once a second and decrements every remaining time on the UI thread
 * before redrawing. Tapping a row sends a user without a token to login, and otherwise opens the
 * detail screen for that entry.
 */
package com.quavavia.shouye;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.wode.DengLu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GengDuoPinTuan extends BaseActvity implements View.OnClickListener {
	private TextView biaoti;
	private PullToRefreshListView listView;
	private MyAdater myAdater;
	/**
	 * One-based page sent to the server; pull-up increments it before requesting, and a failed
	 * pull-up rolls it back.
	 */
	private int pageIndex=1;
	/**
	 * Entries accumulated across pages; getCount and getView index into it directly.
	 */
	private JSONArray ptJsonArray=new JSONArray();
	private Timer timer=new Timer();
	/**
	 * Remaining seconds per entry as strings, at the same index as the entry in ptJsonArray.
	 */
	private ArrayList<String> ptshijian=new ArrayList<>();
	/**
	 * True when the next response should replace the list (pull-down or first load), false when it
	 * should be appended (pull-up).
	 */
	private boolean  isRefresh=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gengduopintuan);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.gengduopintuan_back).setOnClickListener(this);
		biaoti=(TextView) findViewById(R.id.gengduopintuan_biaoti);
		biaoti.setText(getIntent().getStringExtra("biaoti")+"拼团列表");
		listView=(PullToRefreshListView) findViewById(R.id.lv_spxq_gengduopintuan);
		listviewchushihua();
		shujuqingqiu();
		refresh();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gengduopintuan_back:
			// Timer.cancel has no effect on a second call, so cancelling here and again in
			// onDestroy is harmless.
			if (timer!=null) {
				timer.cancel();
			}
			finish();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	private void shujuqingqiu(){
		HashMap<String,String> map=MyUtils.getMap();
		map.put("wareId", getIntent().getStringExtra("shangpinId"));
		map.put("pageIndex", String.valueOf(pageIndex));
		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/group/groupList", map, new VolleyListener() {
			@Override
			public void onResponse(String response) {
				// Ends the pull indicator whether or not the response parses.
				if(listView!=null){
					listView.onRefreshComplete();
				}
				// Both lists are cleared before parsing, so on a refresh a state=false reply or a
				// JSON error leaves the list empty rather than stale.
				if (isRefresh) {
					ptJsonArray=new JSONArray();
					ptshijian.clear();
					// Notifying right after clearing keeps the adapter count in step with the
					// emptied array.
					myAdater.notifyDataSetChanged();
				}
				try {
					JSONObject jsonObject=new JSONObject(response);
					if (jsonObject.getBoolean("state")) {
						JSONArray jsonArray=jsonObject.getJSONObject("groupList").getJSONArray("data");
						int i=0;
						for (i = 0; i < jsonArray.length(); i++) {
							ptJsonArray.put(jsonArray.getJSONObject(i));
						}
						// Each entry's timeLave is appended in the same order, keeping ptshijian
						// aligned with ptJsonArray.
						for (i=0;i<jsonArray.length();i++) {
							ptshijian.add(jsonArray.getJSONObject(i).getString("timeLave"));
						}
						myAdater.notifyDataSetChanged();
					}else {
						ToastUtils.showCustomToast(GengDuoPinTuan.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if(listView!=null){
					listView.onRefreshComplete();
				}
				// Only a failed pull-up undoes its increment, so the next pull-up retries the same
				// page; pull-down has already reset the page to 1.
				if (!isRefresh) {
					pageIndex--;
				}
			}
		});
	}
	
	private void listviewchushihua(){
		myAdater=new MyAdater();
		listView.setAdapter(myAdater);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (TextUtils.isEmpty(SPrefUtils.getToken())) {
					Intent dlintent=new Intent(GengDuoPinTuan.this, DengLu.class);
					dlintent.putExtra("panduan", "1");
					// Request code 0, with panduan set to "1" for the login screen.
					startActivityForResult(dlintent, 0);
					ToastUtils.showCustomToast(GengDuoPinTuan.this, "请先登录");
				}else {
					try {
						Intent ptintent=new Intent(GengDuoPinTuan.this, PinTuanXiangQing.class);
						// The clicked position is one ahead of the adapter index, so subtracting
						// one maps it back into ptJsonArray.
						ptintent.putExtra("pintuanId",ptJsonArray.getJSONObject(position-1).getString("id"));
						ptintent.putExtra("jiemian", "3");
						startActivity(ptintent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// BOTH enables pull-down (reload page 1) and pull-up (load the next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isRefresh=true;
				pageIndex=1;
				shujuqingqiu();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isRefresh=false;
				pageIndex++;
				shujuqingqiu();
			}
		});
	}
	private void refresh() {
		//定时器
		/*
		 * @param task 计时器触发的TimeTask对象
		 * @param delay 毫秒数，设置时间后多长时间执行定时器
		 * @param period 毫秒数，设置定时器每次运行间隔的时间
		 */
		timer.schedule(new TimerTask() {//timmertask定时器任务
			
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the countdown update and redraw are
				// posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						myAdater.refreshData();//更新主界面数据
					}
				});
			}
		}, 0, 1000);

	}
	class MyAdater extends BaseAdapter{
		@Override
		public int getCount() {
			return ptJsonArray.length();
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
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.adapter_pingtuan, null);
			}
			final ImageView touxiang=MyUtils.getViewFromVH(convertView, R.id.iv_pt_touxiang);
			TextView mingcheng=MyUtils.getViewFromVH(convertView, R.id.tv_pt_xingming);
			TextView shijian=MyUtils.getViewFromVH(convertView, R.id.tv_pt_shijain);
			TextView queyurenshu=MyUtils.getViewFromVH(convertView, R.id.tv_pt_querenshu);
			try {
				if(TextUtils.isEmpty(ptJsonArray.getJSONObject(position).getString("pic"))){
					// An empty tag ensures that any earlier load still pending for this recycled
					// view no longer matches and cannot overwrite the default avatar.
					touxiang.setTag("");
					touxiang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yonghutouxiang));
				}else {
					final String urlStr="http://www.shop.example:8888/upload/"+ptJsonArray.getJSONObject(position).getString("pic");
					// The URL is stored as the view's tag so the completion callback can check the
					// view still shows this row.
					touxiang.setTag(urlStr);
					UILUtils.loadImage("http://www.shop.example:8888/upload/"+ptJsonArray.getJSONObject(position).getString("pic"), new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							touxiang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yonghutouxiang));
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							touxiang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yonghutouxiang));
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// Example: a view recycled from entry A to entry B now carries B's
							// URL, so when A's image finishes the tags differ and the default
							// avatar is shown instead.
							if(urlStr.equals(touxiang.getTag())){
								touxiang.setImageBitmap(loadedImage);
							}else {
								touxiang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yonghutouxiang));	
							}
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							touxiang.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yonghutouxiang));
						}
					});
				}
				if(TextUtils.isEmpty(ptJsonArray.getJSONObject(position).getString("nickname"))){
					mingcheng.setText("陌生人");
				}else {
					mingcheng.setText(ptJsonArray.getJSONObject(position).getString("nickname"));
				}
				queyurenshu.setText("还差"+ptJsonArray.getJSONObject(position).getString("lackNum")+"人成团");
				// Example: 93784 seconds gives hour (93784 % 86400) / 3600 = 2, minute (93784 %
				// 3600) / 60 = 3, second 93784 % 60 = 4, so "02:03:04"; whole days are dropped by
				// the modulo 24 hours.
				int shijianshu=Integer.valueOf(ptshijian.get(position));
				int hour=(shijianshu%(24*3600))/3600;
				int minute=(shijianshu%3600)/60;
				int second=(shijianshu%60);
				String hourstring;
				String minutestring;
				String secondstring;
				// Each part is padded to two digits; 0 and values under 10 both get a leading
				// zero.
				if(hour==0){
					hourstring="00";
				}else {
					if(hour<10){
						hourstring="0"+hour;
					}else {
						hourstring=String.valueOf(hour);
					}
				}
				if (minute==0) {
					minutestring="00";
				}else {
					if(minute<10){
						minutestring="0"+minute;
					}else {
						minutestring=String.valueOf(minute);
					}
				}
				if (second==0) {
					secondstring="00";
				}else {
					if(second<10){
						secondstring="0"+second;
					}else {
						secondstring=String.valueOf(second);
					}
				}
				shijian.setText("剩余"+hourstring+":"+minutestring+":"+secondstring+"结束");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		public void refreshData() {
			for (int i=0;i<ptshijian.size();i++) {
				// A countdown already at 0 stays at 0, so the display stops at 00:00:00 instead of
				// going negative.
				if(Integer.parseInt(ptshijian.get(i))==0){
					ptshijian.set(i, "0");
				}else {
					ptshijian.set(i, String.valueOf(Integer.parseInt(ptshijian.get(i))-1));
				}
			}
			// Redraws every visible row so getView reformats the decremented times.
			notifyDataSetChanged();  //刷新
		}
	}
}
