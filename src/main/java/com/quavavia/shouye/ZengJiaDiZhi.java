/*
 * Activity screen that adds a new delivery address or edits an existing one, chosen by the
 * "leibie" intent extra: "1" adds, and "2" edits, with the address JSON passed in "dizhiduixiang".
 * Province, city and district are picked in cascade. The province list is fetched once at startup,
 * while the city and district lists are fetched on click using the parent names currently shown.
 * Each of those responses opens one shared dropdown popup, whose list comes from the array that
 * xuanze selects. The address type comes from a two-row dialog built once and reused. confirm()
 * validates the form, posts it to the add or update endpoint and, when "state" is true, sets
 * result 0 and finishes.
 */
package com.quavavia.shouye;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZengJiaDiZhi extends BaseActvity implements View.OnClickListener {

	private TextView biaoti;// 标题
	private EditText etxingming;// 姓名
	private EditText etshouji;// 手机号
	private EditText etdizhi;// 详细地址
	private TextView dizhileibie;// 地址类别
	private TextView shengfen;// 省份
	private TextView shiqu;// 市区
	private TextView quxian;// 区县
	/**
	 * Text views inside the address-type dialog; the selected one is coloured lvse and the other
	 * black3.
	 */
	private TextView dljiating, dlgongsi;
	private EditText youzheng;// 邮政编码
	private Dialog dlgm;
	/**
	 * These three arrays are replaced whole by each server response; every entry is read as an
	 * object with a "name" field.
	 */
	private JSONArray jsonArray = new JSONArray();// 省份
	private JSONArray sjsonArray = new JSONArray();// 市区
	private JSONArray xjsonArray = new JSONArray();// 县区
	private PopupWindow popupWindow;
	private TuiKuanYuanYinAdapt diquAdapter;
	private String leibie;
	private String lianjiedizhi;
	private String xmString, sjString, xxdzString, dzlbString, dizhiId;
	/**
	 * Both the adapter choice and the item-click handler in showPopupWindow read this, so it must
	 * be set before the popup opens and stay unchanged until it closes.
	 */
	private int xuanze = 1;// 1-省份,2-市区,3-区县
	/**
	 * The last clicked row, kept so the asynchronous city and district callbacks can anchor the
	 * popup under it.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zengjiadizhi);
		initUI();
	}

	private void initUI() {
		// Registered in the shared list so ZhiFuChengGong can finish this screen in bulk.
		Constans.quanbuyemian.add(this);
		// Must run before the edit branch below, because it assigns dljiating and dlgongsi, which
		// that branch recolours.
		Dialog();// 地址类别弹窗
		leibie = getIntent().getStringExtra("leibie");
		findViewById(R.id.zengjiadizhi_back).setOnClickListener(this);// 返回
		findViewById(R.id.rl_zjdz_leibie).setOnClickListener(this);// 地址类别
		biaoti = (TextView) findViewById(R.id.zengjiadizhi_biaoti);// 标题
		etxingming = (EditText) findViewById(R.id.rl_zjdz_xingming);// 姓名
		etshouji = (EditText) findViewById(R.id.rl_zjdz_shouji);// 手机号
		etdizhi = (EditText) findViewById(R.id.rl_zjdz_dizhi);// 详细地址
		dizhileibie = (TextView) findViewById(R.id.tv_zjdz_leibie);// 地址类别
		findViewById(R.id.tv_zjdz_queding).setOnClickListener(this);// 确定
		findViewById(R.id.rl_zjdz_shengfen).setOnClickListener(this);// 省份
		findViewById(R.id.rl_zjdz_shi).setOnClickListener(this);// 市区
		findViewById(R.id.rl_zjdz_xian).setOnClickListener(this);// 区县
		shengfen = (TextView) findViewById(R.id.tv_zjdz_shengfen);// 省份
		shiqu = (TextView) findViewById(R.id.tv_zjdz_shi);// 市区
		quxian = (TextView) findViewById(R.id.tv_zjdz_xian);// 区县
		youzheng = (EditText) findViewById(R.id.rl_zjdz_youzheng);// 邮政编码

		// Any value other than "1" or "2" leaves the title unset and the fields empty, and
		// confirm() then has no endpoint to post to.
		if (leibie.equals("1")) {
			biaoti.setText("增加新地址");
		} else if (leibie.equals("2")) {
			biaoti.setText("修改收货地址");
			try {
				JSONObject jsonObject = new JSONObject(
						getIntent().getStringExtra("dizhiduixiang"));
				etxingming.setText(jsonObject.getString("name"));// 姓名
				etshouji.setText(jsonObject.getString("phone"));// 手机号
				etdizhi.setText(jsonObject.getString("address"));// 详细地址
				shengfen.setText(jsonObject.getString("province"));// 省份
				shiqu.setText(jsonObject.getString("city"));// 市区
				quxian.setText(jsonObject.getString("area"));// 区县
				youzheng.setText(jsonObject.getString("code"));// 邮政编码
				// Only set in edit mode; confirm() sends it as "id" so the server knows which
				// address to update.
				dizhiId = jsonObject.getString("id");
				// attr "1" means home and "2" means company; any other value leaves the type label
				// as the layout left it.
				if (jsonObject.getString("attr").equals("1")) {// 地址类别
					dizhileibie.setText("家庭");
					dljiating.setTextColor(getResources().getColor(R.color.lvse));
					dlgongsi.setTextColor(getResources().getColor(R.color.black3));
				} else if (jsonObject.getString("attr").equals("2")) {// 地址类别
					dizhileibie.setText("公司");
					dljiating.setTextColor(getResources().getColor(R.color.black3));
					dlgongsi.setTextColor(getResources().getColor(R.color.lvse));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs in both modes; if the province row is tapped before this returns, the popup shows
		// the initial empty array with zero rows.
		huqushengfen();
	}

	@Override
	public void onClick(View v) {
		view = v;
		switch (v.getId()) {
		case R.id.zengjiadizhi_back:
			ZengJiaDiZhi.this.finish();// 返回
			break;
		case R.id.rl_zjdz_leibie:
			DiZhiDialog();// 地址类别
			break;
		case R.id.rl_zjdz_shengfen:// 省份
			// The province popup opens at once from the cached list. City and district are reset
			// to their placeholders, which blocks picking them until a province is chosen again,
			// even if the popup is dismissed without a choice.
			xuanze = 1;
			showPopupWindow(v);
			shiqu.setText("请选择城市");
			quxian.setText("请选择区 /县");
			break;
		case R.id.rl_zjdz_shi:// 市区
			// The comparison is with the exact placeholder text, so it must match the layout's
			// text and the text written in the province case.
			if (shengfen.getText().toString().trim().equals("请选择省份")) {
				ToastUtils.showCustomToast(ZengJiaDiZhi.this, "请先选择省份");
			} else {
				xuanze = 2;
				// No popup opens here; huqushi opens it when the city list arrives.
				huqushi();
				// The district depends on the city, so it is cleared whenever a new city list is
				// requested.
				quxian.setText("请选择区 /县");
			}
			break;
		case R.id.rl_zjdz_xian:// 区县
			if (shiqu.getText().toString().trim().equals("请选择城市")) {
				ToastUtils.showCustomToast(ZengJiaDiZhi.this, "请先选择城市");
			} else {
				xuanze = 3;
				buququxian();
			}
			break;
		case R.id.tv_zjdz_queding:// 确定
			confirm();
			break;
		}
	}

	/**
	 * Checks run in order and the first failure shows its toast and stops, so nothing is posted
	 * until every field passes.
	 */
	private void confirm() {
		xmString = etxingming.getText().toString().trim();
		sjString = etshouji.getText().toString().trim();
		dzlbString = dizhileibie.getText().toString().trim();
		xxdzString = etdizhi.getText().toString().trim();
		if (TextUtils.isEmpty(xmString)) {
			ToastUtils.showCustomToast(ZengJiaDiZhi.this, "姓名不能为空");
		} else if (TextUtils.isEmpty(sjString)) {
			ToastUtils
					.showCustomToast(ZengJiaDiZhi.this, "手机号码不能为空");
		} else if (sjString.length() != 11) {
			ToastUtils.showCustomToast(ZengJiaDiZhi.this, "手机号码位数不对");
		} else if (TextUtils.isEmpty(dzlbString)) {
			ToastUtils.showCustomToast(ZengJiaDiZhi.this, "地址类别不能为空");
		} else if (TextUtils.isEmpty(xxdzString)) {
			ToastUtils.showCustomToast(ZengJiaDiZhi.this, "详细地址不能为空");
		} else if (!(dzlbString.equals("家庭") || dzlbString.equals("公司"))) {
			ToastUtils.showCustomToast(ZengJiaDiZhi.this, "地址类别填写错误");
		} else if (shengfen.getText().toString().trim().equals("请选择省份")) {
			ToastUtils.showCustomToast(ZengJiaDiZhi.this, "省份未选择");
		} else if (shiqu.getText().toString().trim().equals("请选择城市")) {
			ToastUtils.showCustomToast(ZengJiaDiZhi.this, "城市未选择");
		} else if (quxian.getText().toString().trim()
				.equals("请选择区 /县")) {
			ToastUtils.showCustomToast(ZengJiaDiZhi.this, "区 /县未选择");
		} else {
			// The shared base map from MyUtils is extended with the saved login token.
			HashMap<String, String> map = MyUtils.getMap();
			map.put("token", SPrefUtils.getToken());

			// The endpoint is chosen by mode; update additionally carries the address id.
			if (leibie.equals("1")) {
				lianjiedizhi = "https://www.mall.example/webservice//xnyx/address/add";
			} else if (leibie.equals("2")) {
				map.put("id", dizhiId);
				lianjiedizhi = "https://www.mall.example/webservice//xnyx/address/update";
			}
			map.put("name", xmString);// 姓名
			map.put("phone", sjString);// 手机号
			if (dzlbString.equals("家庭")) {// 地址类别
				map.put("attr", "1");
			} else if (dzlbString.equals("公司")) {
				map.put("attr", "2");
			}
			map.put("province", shengfen.getText().toString().trim());
			map.put("city", shiqu.getText().toString().trim());
			map.put("area", quxian.getText().toString().trim());
			map.put("address", xxdzString);// 详细地址
			// The postcode is optional and the key is left out entirely when the field is blank.
			if (!TextUtils.isEmpty(youzheng.getText().toString().trim())) {// 邮政编码
				map.put("code", youzheng.getText().toString().trim());
			}

			HTTPUtils.postVolley(ZengJiaDiZhi.this, lianjiedizhi, map,
					new VolleyListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {

						}

						@Override
						public void onResponse(String arg0) {
							try {
								JSONObject jsonObject = new JSONObject(arg0);
								// A true "state" counts as success; otherwise the server's "msg"
								// text is shown and the screen stays open.
								if (jsonObject.getBoolean("state")) {
									if (leibie.equals("1")) {
										ToastUtils.showCustomToast(
												ZengJiaDiZhi.this, "增加地址成功");
									} else if (leibie.equals("2")) {
										ToastUtils.showCustomToast(
												ZengJiaDiZhi.this, "修改地址成功");
									}
									Intent intent = new Intent();
									// Result code 0 with an empty intent tells the caller the list
									// changed.
									ZengJiaDiZhi.this.setResult(0, intent);
									ZengJiaDiZhi.this.finish();
								} else {
									ToastUtils.showCustomToast(
											ZengJiaDiZhi.this,
											jsonObject.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}
	}

	// 地址类别弹窗
	private void Dialog() {
		dlgm = new Dialog(ZengJiaDiZhi.this, R.style.mydlgstyle);
		dlgm.setContentView(R.layout.dialog_dizhileibie);
		// This separately inflated view replaces the content set on the previous line; keeping a
		// handle to it gives access to the two type labels.
		View view = getLayoutInflater().inflate(R.layout.dialog_dizhileibie,
				null);

		dljiating = (TextView) view.findViewById(R.id.tv_diaolg_dzlb_jiating);// 家庭
		dlgongsi = (TextView) view.findViewById(R.id.tv_diaolg_dzlb_gongsi);// 公司

		dlgm.setContentView(view);
	}

	// 地址类别弹窗
	private void DiZhiDialog() {
		// Listeners are reattached on every open, each replacing the previous one, so repeated
		// opens do not stack handlers.
		dlgm.findViewById(R.id.rl_diaolg_dzlb_jiating).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dizhileibie.setText("家庭");
						dljiating.setTextColor(getResources().getColor(
								R.color.lvse));
						dlgongsi.setTextColor(getResources().getColor(
								R.color.black3));
						dlgm.dismiss();
					}
				});
		dlgm.findViewById(R.id.rl_diaolg_dzlb_gongsi).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dizhileibie.setText("公司");
						dljiating.setTextColor(getResources().getColor(
								R.color.black3));
						dlgongsi.setTextColor(getResources().getColor(
								R.color.lvse));
						dlgm.dismiss();
					}
				});
		dlgm.show();
	}

	// 获取省份
	private void huqushengfen() {
		// Only the base parameters are sent; the whole response is stored as the province array
		// without opening a popup.
		HashMap<String, String> map = MyUtils.getMap();
		HTTPUtils.postVolley(ZengJiaDiZhi.this, "https://www.mall.example/webservice//address/getProvince", map,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}

					@Override
					public void onResponse(String arg0) {
						try {
							jsonArray = new JSONArray(arg0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	// 弹出城市
	private void huqushi() {
		HashMap<String, String> map = MyUtils.getMap();
		// The city list is requested for the province name currently displayed, so it follows the
		// last province chosen.
		map.put("province", shengfen.getText().toString().trim());
		HTTPUtils.postVolley(ZengJiaDiZhi.this, "https://www.mall.example/webservice//address/getCity", map,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}

					@Override
					public void onResponse(String arg0) {
						try {
							sjsonArray = new JSONArray(arg0);
							// Anchors under the clicked city row saved in the view field.
							showPopupWindow(view);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	// 弹出区县
	private void buququxian() {
		// Only empty text is checked here; placeholder text was already rejected in onClick before
		// this call.
		if (TextUtils
				.isEmpty(shengfen.getText().toString().trim())) {
			ToastUtils.showCustomToast(this, "请先选择省份");
		} else if (TextUtils
				.isEmpty(shiqu.getText().toString().trim())) {
			ToastUtils.showCustomToast(this, "请先选择市");
		} else {
			HashMap<String, String> map = MyUtils.getMap();
			map.put("province", shengfen.getText().toString().trim());
			map.put("city", shiqu.getText().toString().trim());
			HTTPUtils.postVolley(ZengJiaDiZhi.this, "https://www.mall.example/webservice/address/getArea", map,
					new VolleyListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {

						}

						@Override
						public void onResponse(String arg0) {
							try {
								// The district array is replaced, then the popup is anchored under
								// the clicked district row.
								xjsonArray = new JSONArray(arg0);
								showPopupWindow(view);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}
	}

	// 展示popupWindow
	@SuppressLint("NewApi")
	private void showPopupWindow(View view) {
		// 获取自定义布局的视图
		View contentView = LayoutInflater.from(ZengJiaDiZhi.this).inflate(
				R.layout.popupwindow_tuikuanyuanyin, null);
		// A new content view and a new PopupWindow are built on each call; the popupWindow field
		// always holds the latest one.
		ListView qbListView = (ListView) contentView
				.findViewById(R.id.lv_pwindow_tuikuanyuanyin);
		// For example, xuanze 2 builds the adapter over sjsonArray, the city list.
		if (xuanze == 1) {
			diquAdapter = new TuiKuanYuanYinAdapt(jsonArray);
		} else if (xuanze == 2) {
			diquAdapter = new TuiKuanYuanYinAdapt(sjsonArray);
		} else if (xuanze == 3) {
			diquAdapter = new TuiKuanYuanYinAdapt(xjsonArray);
		}
		qbListView.setAdapter(diquAdapter);
		qbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				try {
					// The position indexes the same array the adapter was built from, because
					// xuanze is unchanged while the popup is open.
					if (xuanze == 1) {
						shengfen.setText(jsonArray
								.getJSONObject(position).getString("name"));
					} else if (xuanze == 2) {
						shiqu.setText(sjsonArray
								.getJSONObject(position).getString("name"));
					} else if (xuanze == 3) {
						quxian.setText(xjsonArray
								.getJSONObject(position).getString("name"));
					}
					// Closes the popup after the chosen name is written into its row.
					popupWindow.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// 点击空白处时,隐藏掉pop窗口
		View mKongBai = contentView.findViewById(R.id.v_pwindow_tuikuanyuanyin);
		// Tapping the blank area of the layout also closes the popup.
		mKongBai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Full-width popup whose height wraps the list.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置点击屏幕其他地方消失
		popupWindow.setOutsideTouchable(true);
		// 获得焦点
		popupWindow.setFocusable(true);
		// 设置在某View下方
		popupWindow.showAsDropDown(view, 0, 5);
	}

	/**
	 * Adapter over one JSONArray that shows each entry's "name". getItem returns null, so the
	 * click handler reads the array directly.
	 */
	class TuiKuanYuanYinAdapt extends BaseAdapter {
		JSONArray jsonArray;

		public TuiKuanYuanYinAdapt(JSONArray jsonArray) {
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			// One row per array entry; an empty array yields an empty list.
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// A recycled row is reused; a new one is inflated only when none is passed in.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.adapter_sqsh_tuikuanyuanyin, null);
			}
			TextView yuanyin = MyUtils.getViewFromVH(view,
					R.id.tv_adapter_sqsh_tuikuanyuanyin);
			try {
				// If an entry lacks "name", the stack trace is printed and a recycled row keeps
				// its previous text.
				yuanyin.setText(jsonArray.getJSONObject(position).getString(
						"name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}

}
