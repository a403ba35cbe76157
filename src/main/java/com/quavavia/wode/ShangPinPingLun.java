/*
 * Shows the signed-in user's product reviews as a paged list that can be pulled down to reload or
 * pulled up for more. The refresh listener sets pageIndex and isRefresh before calling
 * shujuqingqiu(). The response handler reads those same fields to replace or extend shangpinArray,
 * which MyAdater renders row by row. Each row nests a grid of review photos backed by its own
 * PJTPAdater. Tapping a photo opens a pager over all of that review's images, and tapping the
 * product area opens the product detail screen.
 */
package com.quavavia.wode;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.shouye.ShangPinXiangQing;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUYBtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.xiangce.ImagePagerActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评论
 *
 */
public class ShangPinPingLun extends BaseActvity implements
		android.view.View.OnClickListener {
	private PullToRefreshListView listView;
	private MyAdater myAdater;
	/**
	 * Backing list for the adapter. It is replaced on a refresh and appended to on load-more, and
	 * getCount() reads its length.
	 */
	private JSONArray shangpinArray = new JSONArray();
	/**
	 * pageIndex is the page number sent to the server and starts at 1. isRefresh tells the
	 * response handler whether to replace the list or append to it.
	 */
	private int pageIndex = 1;
	private boolean isRefresh = true;
	private DecimalFormat format;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodeshangpinpinglun);
		initUI();
	}

	private void initUI() {
		format = new DecimalFormat("0.00");
		findViewById(R.id.shangpinpinlun_back).setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.lv_shangpinpinglun);
		listviewchushihua();
		// The first load uses the initial values, page 1 in refresh mode.
		shujuqingqiu();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shangpinpinlun_back:
			finish();
			break;

		default:
			break;
		}
	}

	/*
	 * 数据请求
	 */
	private void shujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("pageIndex", String.valueOf(pageIndex));
		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/personal/getMyWareComment", map,
				new VolleyListener() {
					@Override
					public void onResponse(String arg0) {
						// The pull indicator is stopped before parsing, so it ends even when the
						// body is not valid JSON.
						if (listView != null) {
							listView.onRefreshComplete();
						}
						// The list is cleared before the body is parsed. A refresh answered with
						// state false therefore leaves the list empty.
						if (isRefresh) {
							shangpinArray = new JSONArray();
							myAdater.notifyDataSetChanged();
						}
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if (jsonObject.getBoolean("state")) {
								JSONArray jsonArray = jsonObject.getJSONObject(
										"pageResult").getJSONArray("data");
								// Each item is appended in server order. After a pull-up for page
								// 3, its items follow those of pages 1 and 2.
								for (int i = 0; i < jsonArray.length(); i++) {
									shangpinArray.put(jsonArray
											.getJSONObject(i));
								}
								myAdater.notifyDataSetChanged();
							} else {
								ToastUtils.showCustomToast(
										ShangPinPingLun.this,
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (listView != null) {
							listView.onRefreshComplete();
						}
						// A failed load-more rolls the page number back, so the next pull-up asks
						// for the same page again. If page 2 fails, pageIndex returns to 1 and the
						// next pull requests 2.
						if (!isRefresh) {
							pageIndex--;
						}
					}
				});
	}

	/*
	 * 上拉下拉刷新适配器
	 */
	private void listviewchushihua() {
		myAdater = new MyAdater();
		listView.setAdapter(myAdater);
		// BOTH enables pull-down and pull-up, feeding the two callbacks below.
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
				pageIndex++;
				shujuqingqiu();
			}
		});
	}

	class MyAdater extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView,ViewGroup parent) {
			// A row layout is inflated only when no recycled view is passed in. Otherwise the old
			// view is refilled.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_shangpinpinglun, null);
			}
			GridView gridView = MyUtils.getViewFromVH(convertView, R.id.gv_sppl_tupian);
			ImageView touxiang = MyUtils.getViewFromVH(convertView, R.id.iv_sppl_tupian);
			TextView shangpin = MyUtils.getViewFromVH(convertView, R.id.tv_sppl_mingcheng);
			TextView shangjia = MyUtils.getViewFromVH(convertView, R.id.tv_sppl_shangjia);
			TextView jiage = MyUtils.getViewFromVH(convertView, R.id.tv_sppl_jiage);
			TextView shichangjia = MyUtils.getViewFromVH(convertView, R.id.tv_sppl_shichangjia);
			TextView pingjia = MyUtils.getViewFromVH(convertView, R.id.tv_sppl_pingjia);
			RelativeLayout dianjishangpin = MyUtils.getViewFromVH(convertView, R.id.rl_sppl_shangpin);
			try {
				// The product image is loaded only when "pic" is non-empty. Its address is the
				// upload base followed by that path.
				if (!TextUtils.isEmpty(shangpinArray.getJSONObject(position).getString("pic"))) {
					UILUtils.displayImage(ShangPinPingLun.this, "http://www.shop.example:8888/upload/"+shangpinArray.getJSONObject(position).getString("pic"), touxiang);
				}
                shangpin.setText(shangpinArray.getJSONObject(position).getString("wareName"));
				shichangjia.setText("￥"+shangpinArray.getJSONObject(position).getString("marketPrice")+"(市场价)");
				// The market price is drawn struck through to set it apart from the selling price.
				shichangjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				boolean tuan = shangpinArray.getJSONObject(position).getBoolean("isTg");
				boolean dan = shangpinArray.getJSONObject(position).getBoolean("isDg");
				boolean yue = shangpinArray.getJSONObject(position).getBoolean("isYg");
				// Price precedence is isTg, then isYg, then isDg only when neither is set. A row
				// with isTg and isYg both true shows tgPrice. If none of the three is set, the
				// price text is not touched here.
				if (tuan) {
					jiage.setText(shangpinArray.getJSONObject(position).getString("tgPrice")+"/份");
				}else if (yue) {
					jiage.setText(shangpinArray.getJSONObject(position).getString("ygPrice")+"/份");
				}else if (dan && !tuan && !yue) {
					jiage.setText(shangpinArray.getJSONObject(position).getString("dgPrice")+"/份");
				}
				pingjia.setText(shangpinArray.getJSONObject(position).getJSONObject("comment").getString("content"));
				// The review's "commentPic" array feeds both the photo grid and the full-size
				// address list below.
				final JSONArray tupianArray = shangpinArray.getJSONObject(position).getJSONArray("commentPic");
				gridView.setAdapter(new PJTPAdater(tupianArray));
				// The pager list is built from each photo's "pic", while the grid cells show
				// "thumbnail".
				final String[] urls = new String[tupianArray.length()];
				for (int i = 0; i < tupianArray.length(); i++) {
					urls[i] ="http://www.shop.example:8888/upload/"+ tupianArray.getJSONObject(i).getString("pic");
				}
				// Here position is the index of the tapped photo, which shadows the row position.
				// The pager gets every address plus that starting index.
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position,
							long arg3) {
						Intent intent = new Intent(ShangPinPingLun.this, ImagePagerActivity.class);
						intent.putExtra("image_urls", urls);
						intent.putExtra("image_index", position);
						startActivity(intent);
					}
				});
				// The product id is read from shangpinArray by row position at tap time, not when
				// the row was built.
				dianjishangpin.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent tIntent = new Intent(ShangPinPingLun.this, ShangPinXiangQing.class);
						try {
							tIntent.putExtra("shangpinId", shangpinArray.getJSONObject(position).getString("id"));
							startActivity(tIntent);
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
	
	/**
	 * One instance per row wraps that row's commentPic array, and getCount() follows its length.
	 */
	class PJTPAdater extends BaseAdapter{
		 JSONArray tupianjsonArray;
		public PJTPAdater(JSONArray jsonArray) {
			tupianjsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			return tupianjsonArray.length();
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
			if (convertView == null) {
				convertView=getLayoutInflater().inflate(R.layout.huiyuanpingjia_tupian_gridview,null);
			}
			ImageView tupian = MyUtils.getViewFromVH(convertView, R.id.iv_pl_tupian);
			// Three cells share the screen width less a 50 dp margin. If getScreenWidth() returns
			// 1080 and Dp2Px(50) returns 150, each cell is (1080 - 150) / 3 = 310 pixels tall.
			tupian.getLayoutParams().height = (MyUtils.getScreenWidth()-MyUtils.Dp2Px(50))/3;
			try {
				// An empty thumbnail shows the moren100 placeholder instead of starting an image
				// load.
				if (TextUtils.isEmpty(tupianjsonArray.getJSONObject(position).getString("thumbnail"))) {
					tupian.setImageResource(R.drawable.moren100);
				}else{
		     		UILUYBtils.displayImage(ShangPinPingLun.this, "http://www.shop.example:8888/upload/"+tupianjsonArray.getJSONObject(position).getString("thumbnail"),tupian);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
}
