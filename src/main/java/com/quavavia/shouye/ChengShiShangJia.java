/*
 * Lists the sellers of one city in a plain ListView, with the city taken from the "city" extra and
 * the rows filled by a single POST to the getCitySeller service. initUI sets the title, installs
 * the adapter and click handler, and then starts the request. onResponse stores the returned data
 * array and its length, and the adapter reads both fields. Until a non-empty response arrives the
 * count stays 0, so getView never reads the still-null array. Tapping a row opens ShangJia with
 * that seller's id.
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
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChengShiShangJia extends BaseActvity implements View.OnClickListener{
	private TextView biaoti;
	private ListView listView;
	private SJAdater sjAdater;
	private String city;
	/**
	 * shangjiachangdu is the row count the adapter reports. pageIndex is never assigned here, so
	 * the request sends its default value of 0.
	 */
	private int pageIndex,shangjiachangdu;
	private JSONArray shangjiaArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chengshishangjia);
		initUI();
	}

	private void initUI() {
		Constans.quanbuyemian.add(this);
		city=getIntent().getStringExtra("city");
		findViewById(R.id.chengshishangjia_back).setOnClickListener(this);
		biaoti=(TextView) findViewById(R.id.chengshishangjia_biaoti);
		biaoti.setText(city+"商家");
		listView=(ListView) findViewById(R.id.lv_chengshishangjia);
		listViewchushihua();
		shujuqingqiu();
	}

	private void shujuqingqiu() {
		// Starts from the common parameter map returned by MyUtils and adds the city and page
		// number. The reply is handled asynchronously in the listener below.
		HashMap<String,String> map=MyUtils.getMap();
		map.put("city", city);
		map.put("pageIndex",pageIndex+"");
		HTTPUtils.postVolley(this, "https://www.shop-backend.example/webservice//xnyx/ware/getCitySeller", map, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

			}

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject=new JSONObject(arg0);
					// A false "state" shows the server's "msg" text as a toast and leaves the list
					// unchanged.
					if(jsonObject.getBoolean("state")){
						JSONObject jsonObject2=jsonObject.getJSONObject("pageResult");
						shangjiaArray=jsonObject2.getJSONArray("data"); 
						// Only a non-empty array sets the row count. An empty result leaves the
						// count at 0 from the single load, so the list stays blank.
						if(shangjiaArray.length()!=0){
							shangjiachangdu=shangjiaArray.length();
							sjAdater.notifyDataSetChanged();
						}
					}else{
						ToastUtils.showCustomToast(ChengShiShangJia.this,	jsonObject.getString("msg"));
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
		case R.id.chengshishangjia_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void listViewchushihua() {
		sjAdater=new SJAdater();
		listView.setAdapter(sjAdater);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent sjIntent=new Intent(ChengShiShangJia.this,ShangJia.class);
				try {
					// Rows map one to one onto shangjiaArray indexes because this plain ListView
					// has no header row. "panduan" is passed as "2" alongside the seller id.
					sjIntent.putExtra("shangjiaId", shangjiaArray.getJSONObject(position).getString("id"));
					sjIntent.putExtra("panduan", "2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The activity starts even if reading the id failed, in which case ShangJia
				// receives no "shangjiaId" extra.
				startActivity(sjIntent);
			}
		});
	}
	class  SJAdater extends BaseAdapter{
		@Override
		public int getCount() {
			// The count comes from shangjiachangdu rather than the array, so the list stays empty
			// until onResponse has set both fields.
			return shangjiachangdu;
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
			// Row views are recycled, so a new row is inflated only when no old one is offered.
			// The fields below are then set for the current position.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.adapter_shangjia, null);
			}
			ImageView tupian=MyUtils.getViewFromVH(convertView, R.id.iv_sj_touxiang);
			TextView mingcheng=MyUtils.getViewFromVH(convertView, R.id.iv_sj_mingcheng);
			RatingBar xingxing=MyUtils.getViewFromVH(convertView, R.id.rb_shangjia);
			TextView zhuying=MyUtils.getViewFromVH(convertView, R.id.tv_sj_zhuying);
			TextView jianjie=MyUtils.getViewFromVH(convertView, R.id.tv_sj_jianjie);
			try {
				// The image is loaded from the upload path only when "pic" is non-empty. A missing
				// key throws JSONException, which skips the rest of this row's fields.
				if(!TextUtils.isEmpty(shangjiaArray.getJSONObject(position).getString("pic"))){
					UILUtils.displayImage(ChengShiShangJia.this,
							"http://www.shop-backend.example:8888/upload/"+shangjiaArray.getJSONObject(position).getString("pic"), tupian);
				}
				mingcheng.setText(shangjiaArray.getJSONObject(position).getString("name"));
				xingxing.setEnabled(false);
				// The rating bar is display-only. optDouble falls back to 0 when "grade" is absent
				// or not a number, so a "grade" of 4.5 shows 4.5 stars.
				xingxing.setRating((float) shangjiaArray.getJSONObject(position).optDouble("grade", 0));
				zhuying.setText("主营："+shangjiaArray.getJSONObject(position).getString("major"));
				jianjie.setText(shangjiaArray.getJSONObject(position).getString("introduce"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

}
