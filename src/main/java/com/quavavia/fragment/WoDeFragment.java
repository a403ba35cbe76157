/*
 * Builds the personal-center screen: a header with avatar and name read from SharedPreferences,
 * badges with order and message counts, and a nine-cell grid menu. Most taps first check for a
 * stored token. Without one they open DengLu with request code 0; with one they call fuwuqi, which
 * posts the token to a verification endpoint and, only if the reply's "state" is true, performs
 * the action chosen by its integer code. initUI must run after onCreateView, because it looks up
 * every view inside mLayout. Returning from any screen started with request code 0 with a non-null
 * result Intent re-renders the header and either refetches or hides the badges.
 */
package com.quavavia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.base.BaseFragment;
import com.quavavia.dingdan.WoDeDingDan;
import com.quavavia.huati.GeRenHuaTi;
import com.quavavia.shouye.XuYaoBangZhu;
import com.quavavia.shouye.XuanZeDiZhi;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.wode.DengLu;
import com.quavavia.wode.HuaTi;
import com.quavavia.wode.ShangPinPingLun;
import com.quavavia.wode.SheZhi;
import com.quavavia.wode.ShouCang;
import com.quavavia.wode.TuiHuo;
import com.quavavia.wode.XiaoXi;
import com.quavavia.wode.XinXi;
import com.quavavia.wode.YiJianFanKui;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WoDeFragment extends BaseFragment implements View.OnClickListener {

	private View mLayout;
	/**
	 * Set only in onAttach, and only when the host is a MainActivity; otherwise it stays null, and
	 * the network calls and the grid's tab switching pass or call it unchecked.
	 */
	private MainActivity mainActivity;
	private GridView gridView;
	private TextView mingcheng, tuikuanshu;// 退款数
	private ImageView touxiang;
	private TextView daifahuo, weiwancheng, daishouhuo, daipingjia, xiaoxishuliang;
	private ImageView tubiao;
	private MyAdater myAdater;
	/**
	 * Parallel to areaStrtupian: index i gives the label and icon of grid cell i.
	 * MyAdater.getCount returns a fixed 9, so both arrays need exactly nine entries in matching
	 * order.
	 */
	private String[] areaStr = { "我的团购", "我的预约", "我的零售", "我的话题", "商品评论", "我的收藏", "我的地址", "意见反馈", "客服与帮助" };
	/**
	 * Cell 8 (the last) is handled specially in the grid click listener, and cells 0–7 are
	 * dispatched in tiaozhuan, so reordering these arrays also changes what each cell opens.
	 */
	private int[] areaStrtupian = { R.drawable.icon_user1, R.drawable.icon_user2, R.drawable.icon_user3, R.drawable.icon_user6, R.drawable.icon_user7, R.drawable.icon_user10, R.drawable.icon_user5, R.drawable.icon_user12, R.drawable.icon_user_kf };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MainActivity) {
			this.mainActivity = (MainActivity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_wode, container, false);
		return mLayout;
	}

	@Override
	public void initUI() {
		// Every view registered here is routed to onClick, which switches on the view id.
		mLayout.findViewById(R.id.wd_rl_xinxi).setOnClickListener(this);
		// 消息
		mLayout.findViewById(R.id.wd_rl_xiaoxi).setOnClickListener(this);
		// 设置
		mLayout.findViewById(R.id.wd_iv_shezhi).setOnClickListener(this);
		mLayout.findViewById(R.id.tv_wode_zhucedenglu).setOnClickListener(this);
		// 全部订单
		mLayout.findViewById(R.id.rl_wode_qunbudingdan).setOnClickListener(this);
		// 未完成
		mLayout.findViewById(R.id.rl_wd_weiwangcheng).setOnClickListener(this);
		// 待发货
		mLayout.findViewById(R.id.rl_wd_daifahuo).setOnClickListener(this);
		// 待收货
		mLayout.findViewById(R.id.rl_wd_daishouhuo).setOnClickListener(this);
		// 待点评
		mLayout.findViewById(R.id.rl_wd_daipingjia).setOnClickListener(this);
		// 退款
		mLayout.findViewById(R.id.rl_wd_tuikuan).setOnClickListener(this);

		gridView = (GridView) mLayout.findViewById(R.id.wo_gridView);
		touxiang = (ImageView) mLayout.findViewById(R.id.ima_wode_touxiang);
		touxiang.setOnClickListener(this);

		tubiao = (ImageView) mLayout.findViewById(R.id.iv_wode_tubiao);
		// This is the same view registered as a click target above, so tapping the name also
		// triggers the tv_wode_zhucedenglu case, which opens login only when no token is stored.
		mingcheng = (TextView) mLayout.findViewById(R.id.tv_wode_zhucedenglu);
		weiwancheng = (TextView) mLayout.findViewById(R.id.tv_wd_wwcshu);
		daifahuo = (TextView) mLayout.findViewById(R.id.tv_wd_dfhshu);
		daishouhuo = (TextView) mLayout.findViewById(R.id.tv_wd_dshshu);
		daipingjia = (TextView) mLayout.findViewById(R.id.tv_wd_dpjshu);
		xiaoxishuliang = (TextView) mLayout.findViewById(R.id.tv_wodexiaozi_shuliang);
		tuikuanshu = (TextView) mLayout.findViewById(R.id.tv_wd_tuishu);

		// With a token, fuwuqi(1) first verifies it with the server and only then fetches the
		// order and message counts; without one the badges keep their layout defaults.
		if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
			fuwuqi(1);
		}
		// The header is filled synchronously from preferences, so it appears before any network
		// reply arrives.
		jiemianchushihua();
		gridviewchushihua();

	}

	// 界面的初始化
	private void jiemianchushihua() {
		// Logged out: show the tubiao icon, the default avatar and the login prompt text.
		if (TextUtils.isEmpty(SPrefUtils.getToken())) {
			tubiao.setVisibility(View.VISIBLE);
			touxiang.setImageResource(R.drawable.yonghutouxiang);
			mingcheng.setText("注册/登录");
		} else {
			tubiao.setVisibility(View.GONE);
			if (TextUtils.isEmpty(SPrefUtils.getString("usrHead", ""))) {
				touxiang.setImageResource(R.drawable.yonghutouxiang);
			} else {
				// The stored usrHead value is appended to a fixed upload base path; for example, a
				// stored "a.jpg" is loaded from that base path followed by "a.jpg".
				UILUtils.displayImage(mainActivity, "http://www.shop.example:8888/upload/" + SPrefUtils.getString("usrHead", ""), touxiang);
			}
			// The literal string "null" is treated like an empty name, so a stored "null" shows
			// the unset-nickname text instead of the word itself.
			if (TextUtils.isEmpty(SPrefUtils.getString("usrName", "")) || SPrefUtils.getString("usrName", "").equals("null")) {
				mingcheng.setText("未设置昵称");

			} else {
				mingcheng.setText(SPrefUtils.getString("usrName", ""));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Shared by every case that opens the login screen.
		Intent dlintent;
		switch (v.getId()) {
		// 个人的话题
		case R.id.ima_wode_touxiang:
			// When logged out, tapping the avatar does nothing.
			if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
				Intent intent = new Intent(getActivity(), GeRenHuaTi.class);
				// usrId is read as an int with -1 as the default and passed as a String extra, so
				// a missing id arrives as "-1".
				intent.putExtra("useId", String.valueOf(SPrefUtils.getInt("usrId", -1)));
				startActivity(intent);

			}
			break;
		case R.id.tv_wode_zhucedenglu:
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				dlintent = new Intent(mainActivity, DengLu.class);
				dlintent.putExtra("panduan", "0");
				// Request code 0 makes onActivityResult refresh the header once login returns a
				// result Intent.
				startActivityForResult(dlintent, 0);
			}
			break;
		case R.id.wd_iv_shezhi:
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				ToastUtils.showCustomToast(getActivity(), "请先登录");
				dlintent = new Intent(getActivity(), DengLu.class);
				dlintent.putExtra("panduan", "0");
				startActivityForResult(dlintent, 0);
				// The return ends onClick just as the break would, because no code follows the
				// switch.
				return;
			}
			// 设置
			dlintent = new Intent(getActivity(), SheZhi.class);
			startActivityForResult(dlintent, 0);
			break;
		// 信息
		case R.id.wd_rl_xinxi:
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				dlintent = new Intent(mainActivity, DengLu.class);
				dlintent.putExtra("panduan", "0");
				startActivityForResult(dlintent, 0);
				ToastUtils.showCustomToast(mainActivity, "请先登录");
				return;
			}
			// Codes 2–9 map each header and order row to its destination. Nothing opens until the
			// verification reply arrives, and a rejected token sends the user to login instead.
			fuwuqi(2);

			break;
		// 消息
		case R.id.wd_rl_xiaoxi:
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				ToastUtils.showCustomToast(getActivity(), "请先登录");
				dlintent = new Intent(getActivity(), DengLu.class);
				dlintent.putExtra("panduan", "0");
				startActivityForResult(dlintent, 0);
				return;
			}
			fuwuqi(3);
			break;
		// Each remaining case repeats the same guard: with no token, open login with code 0 and
		// show a toast; otherwise verify through fuwuqi with the case's code.
		case R.id.rl_wode_qunbudingdan:
			// 全部订单
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				dlintent = new Intent(mainActivity, DengLu.class);
				dlintent.putExtra("panduan", "0");
				startActivityForResult(dlintent, 0);
				ToastUtils.showCustomToast(mainActivity, "请先登录");
				return;
			}
			fuwuqi(4);

			break;
		case R.id.rl_wd_weiwangcheng:
			// 未完成
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				dlintent = new Intent(mainActivity, DengLu.class);
				dlintent.putExtra("panduan", "0");
				startActivityForResult(dlintent, 0);
				ToastUtils.showCustomToast(mainActivity, "请先登录");
				return;
			}
			fuwuqi(5);
			break;
		// 待发货
		case R.id.rl_wd_daifahuo:
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				dlintent = new Intent(mainActivity, DengLu.class);
				dlintent.putExtra("panduan", "0");
				startActivityForResult(dlintent, 0);
				ToastUtils.showCustomToast(mainActivity, "请先登录");
				return;
			}
			fuwuqi(6);

			break;
		// 待收货
		case R.id.rl_wd_daishouhuo:
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				dlintent = new Intent(mainActivity, DengLu.class);
				dlintent.putExtra("panduan", "0");
				startActivityForResult(dlintent, 0);
				ToastUtils.showCustomToast(mainActivity, "请先登录");
				return;
			}
			fuwuqi(7);

			break;
		// 待点评
		case R.id.rl_wd_daipingjia:
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				dlintent = new Intent(mainActivity, DengLu.class);
				dlintent.putExtra("panduan", "0");
				startActivityForResult(dlintent, 0);
				ToastUtils.showCustomToast(mainActivity, "请先登录");
				return;
			}
			fuwuqi(8);

			break;
		// 退款
		case R.id.rl_wd_tuikuan:
			if (TextUtils.isEmpty(SPrefUtils.getToken())) {
				dlintent = new Intent(mainActivity, DengLu.class);
				dlintent.putExtra("panduan", "0");
				startActivityForResult(dlintent, 0);
				ToastUtils.showCustomToast(mainActivity, "请先登录");
				return;
			}
			fuwuqi(9);

			break;
		default:
			break;
		}
	}

	/* 功能菜单 */
	class MyAdater extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed at nine to match the lengths of areaStr and areaStrtupian.
			return 9;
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
			// A new cell layout is inflated only when there is no recycled view. A recycled cell
			// is always rebound below, so it never shows the icon or label of its previous
			// position.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.adapter_wd, null);
			}
			ImageView tupian = MyUtils.getViewFromVH(convertView, R.id.wd_iv_tupian);
			TextView mingcheng = MyUtils.getViewFromVH(convertView, R.id.wd_tv_mingcheng);
			tupian.setImageResource(areaStrtupian[position]);// 图标
			mingcheng.setText(areaStr[position]);// 名称

			return convertView;
		}
	}

	private void gridviewchushihua() {
		myAdater = new MyAdater();
		gridView.setAdapter(myAdater);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cell 8 opens help without any login check. The other cells check only that a
				// local token exists; unlike the header rows, they do not verify it with the
				// server.
				if (position == 8) {
					startActivity(new Intent(getActivity(), XuYaoBangZhu.class));
				} else {
					if (TextUtils.isEmpty(SPrefUtils.getToken())) {
						ToastUtils.showCustomToast(getActivity(), "请先登录");
						Intent dlintent = new Intent(getActivity(), DengLu.class);
						dlintent.putExtra("panduan", "0");
						startActivityForResult(dlintent, 0);
					} else {
						tiaozhuan(position);

					}
				}
			}
		});
	}

	/**
	 * Cells 0–2 call setdata with 2, 3 or 4 and 0, then ziti(4) and showFragment(4), so they stay
	 * inside MainActivity. Cells 3–7 start separate screens. Any other position does nothing here.
	 */
	private void tiaozhuan(int position) {
		if (position == 0) {
			mainActivity.setdata(2, 0);
			mainActivity.ziti(4);
			mainActivity.showFragment(4);
		} else if (position == 1) {
			mainActivity.setdata(3, 0);
			mainActivity.ziti(4);
			mainActivity.showFragment(4);
		} else if (position == 2) {
			mainActivity.setdata(4, 0);
			mainActivity.ziti(4);
			mainActivity.showFragment(4);
		} else if (position == 3) {
			startActivity(new Intent(getActivity(), HuaTi.class));
		} else if (position == 4) {
			startActivity(new Intent(getActivity(), ShangPinPingLun.class));
		} else if (position == 5) {
			startActivity(new Intent(getActivity(), ShouCang.class));
		} else if (position == 6) {
			Intent intent = new Intent(getActivity(), XuanZeDiZhi.class);
			// leibie is passed as the string "2".
			intent.putExtra("leibie", "2");
			startActivity(intent);
		} else if (position == 7) {
			startActivity(new Intent(getActivity(), YiJianFanKui.class));
		}
	}

	// 消息数量
	private void xiaoxishuliang() {
		// Adds the token to the map MyUtils.getMap returns, then posts it. An error response is
		// ignored, leaving the badge unchanged.
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		String url = "https://www.shop.example/webservice//xnyx/personal/getMessageNum";
		HTTPUtils.postVolley(mainActivity, url, map, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);

					if (jsonObject.getBoolean("state")) {
						// num arrives as a string and is parsed as an int to decide visibility;
						// for example, "0" hides the badge and "3" shows it with the text "3".
						if (Integer.parseInt(jsonObject.getString("num")) > 0) {
							xiaoxishuliang.setVisibility(View.VISIBLE);
							xiaoxishuliang.setText(jsonObject.getString("num"));
						} else {
							xiaoxishuliang.setVisibility(View.GONE);
						}
					} else {
						// When state is false, the server's msg is shown as a toast and the badge
						// keeps its previous state.
						ToastUtils.showCustomToast(getActivity(), jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 订单数量
	private void dingdanshuliang() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		// type "1" is sent along with the token to select which order counts the server returns.
		map.put("type", "1");
		String url = "https://www.shop.example/webservice//xnyx/order/getNumByStatus";
		HTTPUtils.postVolley(mainActivity, url, map, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("state")) {
						JSONObject xinxi = jsonObject.getJSONObject("num");
						// Each badge compares its count string with "0" exactly. For example,
						// waitShipNum "2" makes daifahuo visible with "2", and "0" hides it. The
						// mapping is: waitReceiptNum to daishouhuo, waitShipNum to daifahuo,
						// waitAppraiseNum to daipingjia, undoneNum to weiwancheng, and
						// waitHandleNum to tuikuanshu.
						if (xinxi.getString("waitReceiptNum").equals("0")) {
							daishouhuo.setVisibility(View.GONE);
						} else {
							daishouhuo.setVisibility(View.VISIBLE);
							daishouhuo.setText(xinxi.getString("waitReceiptNum"));
						}

						if (xinxi.getString("waitShipNum").equals("0")) {
							daifahuo.setVisibility(View.GONE);
						} else {
							daifahuo.setVisibility(View.VISIBLE);
							daifahuo.setText(xinxi.getString("waitShipNum"));
						}
						if (xinxi.getString("waitAppraiseNum").equals("0")) {
							daipingjia.setVisibility(View.GONE);
						} else {
							daipingjia.setVisibility(View.VISIBLE);
							daipingjia.setText(xinxi.getString("waitAppraiseNum"));
						}

						if (xinxi.getString("undoneNum").equals("0")) {
							weiwancheng.setVisibility(View.GONE);
						} else {
							weiwancheng.setVisibility(View.VISIBLE);
							weiwancheng.setText(xinxi.getString("undoneNum"));
						}
						if (xinxi.getString("waitHandleNum").equals("0")) {
							tuikuanshu.setVisibility(View.GONE);
						} else {
							tuikuanshu.setVisibility(View.VISIBLE);
							tuikuanshu.setText(xinxi.getString("waitHandleNum"));
						}
					} else {
						ToastUtils.showCustomToast(mainActivity, jsonObject.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 从登录等页面返回后刷新界面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returning screen that sets no result Intent leaves data null, so the header and badges
		// are not refreshed at all.
		if (null == data) {
		} else {
			// Every screen started from this fragment uses request code 0, so this one case covers
			// login, settings, messages, the to-review orders and re-login after a rejected token.
			switch (requestCode) {
			case 0:
				jiemianchushihua();
				// If the token is gone, for example after logging out from settings, all count
				// badges are hidden.
				if (TextUtils.isEmpty(SPrefUtils.getToken())) {
					xiaoxishuliang.setVisibility(View.VISIBLE);
					daishouhuo.setVisibility(View.GONE);
					daifahuo.setVisibility(View.GONE);
					daipingjia.setVisibility(View.GONE);
					weiwancheng.setVisibility(View.GONE);
					tuikuanshu.setVisibility(View.GONE);
					xiaoxishuliang.setVisibility(View.GONE);
				} else {
					// The two requests are independent and update separate views, so the order in
					// which they reply does not matter.
					dingdanshuliang();
					xiaoxishuliang();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 服务器的请求
	 */
	private void fuwuqi(final int munber) {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		String url = "https://www.shop.example/webservice//xnyx/personal/loginByToken";
		HTTPUtils.postVolley(mainActivity, url, map, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// onErrorResponse is empty, so a failed request leaves the screen unchanged
					// and opens nothing.
					if (jsonObject.getBoolean("state")) {
						if (munber == 1) {
							// 订单和消息数量
							dingdanshuliang();
							xiaoxishuliang();
						} else if (munber == 2) {
							startActivity(new Intent(mainActivity, XinXi.class));
						} else if (munber == 3) {
							Intent dlintent = new Intent(getActivity(), XiaoXi.class);
							// Codes 3 and 8 use startActivityForResult with code 0, so returning
							// with a result Intent refetches the counts.
							startActivityForResult(dlintent, 0);
						} else if (munber == 4) {
							// 全部订单
							Intent intent = new Intent(getActivity(), WoDeDingDan.class);
							intent.putExtra("number", "0");
							startActivity(intent);
						} else if (munber == 5) {
							// 未完成
							Intent intent = new Intent(getActivity(), WoDeDingDan.class);
							intent.putExtra("number", "1");
							startActivity(intent);
						} else if (munber == 6) {
							// 待发货
							Intent intent = new Intent(getActivity(), WoDeDingDan.class);
							intent.putExtra("number", "2");
							startActivity(intent);
						} else if (munber == 7) {
							// 待收货
							Intent intent = new Intent(getActivity(), WoDeDingDan.class);
							intent.putExtra("number", "3");
							startActivity(intent);
						} else if (munber == 8) {
							// 待点评
							Intent intent = new Intent(getActivity(), WoDeDingDan.class);
							intent.putExtra("number", "4");
							startActivityForResult(intent, 0);
						} else if (munber == 9) {
							// 退款
							startActivity(new Intent(getActivity(), TuiHuo.class));
						}
					} else {
						// A false state means the server rejected the token, so login opens with
						// code 0 no matter which action was requested.
						Intent intent = new Intent(mainActivity, DengLu.class);
						intent.putExtra("panduan", "0");
						startActivityForResult(intent, 0);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches mLayout from its parent if it is still attached.
		ViewGroup parent = (ViewGroup) mLayout.getParent();
		if (parent != null) {
			parent.removeView(mLayout);
		}
	}

}
