/*
 * Shows a paged list of interaction messages, three items per request. Pulling down reloads from
 * page 1 and pulling up appends the next page. Every page reply is copied into the shared
 * xiaoxiArray, which the adapter reads for both the row count and the row content. The pull
 * listeners set isRefresh and pageIndex before each request, and these decide whether the array is
 * cleared and how the page number is rolled back on failure. Tapping a row opens one of two
 * screens chosen by its msgType, then sends the message id to a mark-read endpoint.
 */
package com.quavavia.wode;

import android.content.Intent;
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
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.huati.GeRenHuaTi;
import com.quavavia.huati.JuTihuaTi;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUYYBtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互动消息
 * 
 */
public class HuDongXiaoXi extends BaseActvity implements View.OnClickListener {

	private PullToRefreshListView listView;
	private MyAdater myAdater;
	/**
	 * 1-based page number sent to the server; reset to 1 on pull-down and incremented before each
	 * pull-up request.
	 */
	private int pageIndex = 1;
	private JSONArray xiaoxiArray = new JSONArray();
	/**
	 * True for the first load and for pull-down reloads, false for pull-up appends; both response
	 * callbacks read it.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudongxiaoxi);
		initUI();

	}

	private void initUI() {
		findViewById(R.id.hudongxiaoxi_back).setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.lv_hudongxiaoxi);
		listViewchushihua();
		shujuqingqiu();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hudongxiaoxi_back:
			// Returns result code 0, the value of Activity.RESULT_CANCELED, to the activity that
			// started this one.
			setResult(0, new Intent());
			finish();
			break;
		default:
			break;
		}
	}

	private void shujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("items", "3");
		HTTPUtils.postVolley(this, "https://www.app-server.example/webservice//xnyx/personal/getMessagesList", map,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (listView != null) {
							listView.onRefreshComplete();
						}
						// A failed append rolls back the page it had advanced to, e.g. pageIndex 3
						// drops back to 2, so the next pull-up asks for page 3 again.
						if (!isRefresh) {
							pageIndex--;
						}
					}

					@Override
					public void onResponse(String response) {
						if (listView != null) {
							listView.onRefreshComplete();
						}
						// On a reload the old array is replaced before parsing, so the list
						// empties even if the reply then reports failure.
						if (isRefresh) {
							xiaoxiArray = new JSONArray();
							myAdater.notifyDataSetChanged();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("state")) {
								JSONArray jsonArray = jsonObject
										.getJSONObject("pageResult")
										.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									// Appends each message object in server order, so pages build
									// up one after another.
									xiaoxiArray.put(jsonArray.getJSONObject(i));
								}
								myAdater.notifyDataSetChanged();
							} else {
								ToastUtils.showCustomToast(HuDongXiaoXi.this,
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void listViewchushihua() {
		myAdater = new MyAdater();
		listView.setAdapter(myAdater);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// position counts the header row that PullToRefreshListView places above the
					// items, so position - 1 indexes xiaoxiArray. msgType "9" opens GeRenHuaTi
					// with mark passed as useId; any other type opens JuTihuaTi with mark passed
					// as huatiId.
					if (xiaoxiArray.getJSONObject(position - 1)
							.getString("msgType").equals("9")) {
						Intent intent = new Intent(HuDongXiaoXi.this,
								GeRenHuaTi.class);
						intent.putExtra(
								"useId",
								xiaoxiArray.getJSONObject(position - 1)
										.getString("mark"));
						startActivity(intent);
					} else {
						Intent intent = new Intent(HuDongXiaoXi.this,
								JuTihuaTi.class);
						intent.putExtra(
								"huatiId",
								xiaoxiArray.getJSONObject(position - 1)
										.getString("mark"));
						startActivity(intent);
					}
					// The mark-read request goes out after the new screen starts, and only if the
					// JSON lookups above succeeded; a missing key jumps to the catch and skips it.
					biaojixiaoxi(xiaoxiArray.getJSONObject(position - 1)
							.getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// BOTH enables the pull-down and pull-up gestures, which reach the two callbacks of the
		// OnRefreshListener2 below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isRefresh = true;
				pageIndex = 1;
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

	/**
	 * 标记消息
	 */
	private void biaojixiaoxi(String id) {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("id", id);
		HTTPUtils.postVolley(this, "https://www.app-server.example/webservice//xnyx/personal/markRead", map,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}

					@Override
					public void onResponse(String response) {

					}
				});
	}

	class MyAdater extends BaseAdapter {

		public int getCount() {
			// Sized from the shared array, so the list shows whatever the last response left in
			// it.
			return xiaoxiArray.length();
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.adapter_hudongxiaoxi, null);
			}
			TextView shiijian = MyUtils.getViewFromVH(convertView,
					R.id.tv_adapter_hdxx_shijian);
			TextView biaoti = MyUtils.getViewFromVH(convertView,
					R.id.tv_adapter_hdxx_biaoti);
			TextView neirong = MyUtils.getViewFromVH(convertView,
					R.id.tv_adapter_hdxx_neirong);
			ImageView tupian = MyUtils.getViewFromVH(convertView,
					R.id.iv_adapter_hdxx_touxiang);
			try {
				shiijian.setText(MyUtils.formatTime2(xiaoxiArray
						.getJSONObject(position).getString("sendTime")));
				neirong.setText(xiaoxiArray.getJSONObject(position)
						.getString("content"));
				biaoti.setText(xiaoxiArray.getJSONObject(position).getString(
						"title"));
				// An isRead of "0" draws the title and content in black; any other value draws
				// them in black9.
				if (xiaoxiArray.getJSONObject(position).getString("isRead")
						.equals("0")) {
					biaoti.setTextColor(getResources().getColor(R.color.black));
					neirong.setTextColor(getResources().getColor(R.color.black));
				} else {

					biaoti.setTextColor(getResources()
							.getColor(R.color.black9));
					neirong.setTextColor(getResources().getColor(
							R.color.black9));
				}
				// An empty pic field shows the bundled moren100 image; otherwise the value is
				// appended to the server's upload path and loaded through UILUYYBtils.
				if (TextUtils.isEmpty(xiaoxiArray.getJSONObject(position)
						.getString("pic"))) {
					tupian.setImageResource(R.drawable.moren100);
				} else {
					UILUYYBtils.displayImage(HuDongXiaoXi.this,
							"http://www.app-server.example:8888/upload/"
									+ xiaoxiArray.getJSONObject(position)
											.getString("pic"), tupian);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

}
