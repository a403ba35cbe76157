/*
 * Shows a paged, pull-to-refresh list of comments for one product, whose id comes from the
 * launching Intent's "shangpinId" extra. Pulling down, or coming back from the comment-posting
 * screen, reloads page 1 and replaces the list. Pulling up requests the next page and appends it.
 * The refresh listener, the network callbacks and the row adapter all share pageIndex, isRefresh
 * and pinglunArray. Each row shows an avatar, a nickname, the comment text and a grid of attached
 * pictures, and tapping a picture opens a pager over that comment's images.
 */
package com.quavavia.shouye;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.dingdan.FaBuPingLun;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUYYBtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.xiangce.ImagePagerActivity;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingLun extends BaseActvity implements View.OnClickListener {

	private TextView biaoti;
	private PullToRefreshListView listView;
	private PJAdater pjAdater;
	/**
	 * The page number is 1-based and is sent as "pageIndex". A pull-up raises it before the
	 * request, and a failed pull-up lowers it again.
	 */
	private int pageIndex = 1;
	private JSONArray pinglunArray = new JSONArray();
	/**
	 * When true, the next successful response replaces pinglunArray. When false, the response is
	 * appended to it.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglun);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.pinglun_back).setOnClickListener(this);
		biaoti = (TextView) findViewById(R.id.pinglun_biaoti);
		findViewById(R.id.tv_pl_fabu).setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.lv_pl);
		// This must run before shujuqingqiu, because the response callback calls
		// pjAdater.notifyDataSetChanged() and pjAdater is only created here.
		listViewchushihua();
		shujuqingqiu();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pinglun_back:
			finish();
			break;
		case R.id.tv_pl_fabu:
			Intent intent = new Intent(this, FaBuPingLun.class);
			intent.putExtra("leibie", "2");
			intent.putExtra("shangpinId", getIntent().getStringExtra("shangpinId"));
			intent.putExtra("dingdanId", "");
			// Request code 0 is the case that onActivityResult handles to reload the comments.
			startActivityForResult(intent, 0);
			break;
		}
	}

	private void shujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("sellerWareId", getIntent().getStringExtra("shangpinId"));
		map.put("pageIndex", String.valueOf(pageIndex));
		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/seller/ware/comment/getAllComment", map, new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if(listView!=null){
							listView.onRefreshComplete();
						}
						// Only a failed load-more steps back. For example, if page 3 fails,
						// pageIndex returns to 2, so the next pull-up asks for page 3 again.
						if(!isRefresh){
							pageIndex--;
						}
					}

					@Override
					public void onResponse(String arg0) {
						if(listView!=null){
							listView.onRefreshComplete();
						}
						// The list is cleared and redrawn before parsing, so old rows disappear
						// even if the body turns out not to be valid JSON.
						if(isRefresh){
							pinglunArray = new JSONArray();
							pjAdater.notifyDataSetChanged();
						}
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if(jsonObject.getBoolean("state")){
								JSONObject xinxi = jsonObject.getJSONObject("pageResult");
								JSONArray jsonArray = xinxi.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									pinglunArray.put(jsonArray.getJSONObject(i));
								}
								// The title shows the server's totalCount, not the number of rows
								// loaded so far.
								biaoti.setText("全部评论（"+xinxi.getString("totalCount")+"）");
								pjAdater.notifyDataSetChanged();
							}else{
								// When state is false the server's msg is shown, and the list
								// keeps whatever it already holds (empty after a refresh).
								ToastUtils.showCustomToast(PingLun.this, jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void listViewchushihua() {
		pjAdater = new PJAdater();
		listView.setAdapter(pjAdater);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				pageIndex = 1;
				shujuqingqiu();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				pageIndex++;
				shujuqingqiu();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that carries an Intent triggers a full reload from page 1, whatever the
		// resultCode.
		if (data != null) {
			switch (requestCode) {
			case 0:
				isRefresh = true;
				pageIndex = 1;
				shujuqingqiu();
				break;
			}
		}
	}

	/**
	 * Renders one row per entry in pinglunArray, reading the keys pic, nickname, content and
	 * wareCommentPic.
	 */
	class PJAdater extends BaseAdapter {

		@Override
		public int getCount() {
			return pinglunArray.length();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// Rows are recycled, so each branch below sets its view explicitly (default avatar,
			// "陌生人" name, null grid adapter) to avoid showing the previous row's data.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_pingjia, null);
			}
			GridView gridView = MyUtils.getViewFromVH(convertView, R.id.gv_pj_tupian);
			ImageView touxiang = MyUtils.getViewFromVH(convertView, R.id.iv_pj_touxiang);
			TextView mingcheng = MyUtils.getViewFromVH(convertView, R.id.iv_pj_nicheng);
			TextView neirong = MyUtils.getViewFromVH(convertView, R.id.iv_pj_pingyu);
			try {
				if(TextUtils.isEmpty(pinglunArray.getJSONObject(position).getString("pic"))){
					touxiang.setImageResource(R.drawable.yonghutouxiang);
				}else{
					UILUYYBtils.displayImage(PingLun.this,
							"http://www.shop.example:8888/upload/" + pinglunArray.getJSONObject(position).getString("pic"), touxiang);
				}
				if(TextUtils.isEmpty(pinglunArray.getJSONObject(position).getString("nickname"))){
					mingcheng.setText("陌生人");
				}else{
					mingcheng.setText(pinglunArray.getJSONObject(position).getString("nickname"));
				}
				neirong.setText(pinglunArray.getJSONObject(position).getString("content"));
				JSONArray tupian = pinglunArray.getJSONObject(position).getJSONArray("wareCommentPic");
				if(tupian.length()>0){
					// The grid gets a fresh adapter over this comment's own picture array.
					gridView.setAdapter(new PJTPAdater(tupian));
				}else{
					gridView.setAdapter(null);
				}
				// The URLs are built in the same order as the grid items, so the clicked grid
				// position indexes straight into this array. For example, tapping item 1 opens
				// urls[1].
				final String[] urls = new String[tupian.length()];
				for (int i = 0; i < tupian.length(); i++) {
					urls[i]="http://www.shop.example:8888/upload/"+tupian.getJSONObject(i).getString("pic");
				}
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						Intent intent = new Intent(PingLun.this, ImagePagerActivity.class);
						intent.putExtra("image_urls", urls);
						intent.putExtra("image_index", position);
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**
	 * Grid adapter over one comment's wareCommentPic array, where every item is expected to have a
	 * "pic" path relative to the upload base URL.
	 */
	class PJTPAdater extends BaseAdapter{
		JSONArray jsonArray;

		public PJTPAdater(JSONArray jsonArray) {
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.huiyuanpingjia_tupian_gridview, null);
			}
			ImageView tupian = MyUtils.getViewFromVH(convertView, R.id.iv_pl_tupian);
			try {
				// An empty pic leaves the ImageView exactly as it was.
				if(!TextUtils.isEmpty(jsonArray.getJSONObject(position).getString("pic"))){
					UILUtils.displayImage(PingLun.this,
							"http://www.shop.example:8888/upload/" + jsonArray.getJSONObject(position).getString("pic"), tupian);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}

}
