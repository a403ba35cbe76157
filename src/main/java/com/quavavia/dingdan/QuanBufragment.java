/*
 * Shows the user's orders as a paged pull-to-refresh list and lets each row act on its order.
 * shujuqingqiu posts the token, the page index and a filter to the order-list endpoint. On a
 * refresh the response replaces dingdanArray, and on a load-more it is appended; either way
 * MyAdater is then told to redraw. The adapter turns each order's status, buy type and error flag
 * into a status label and a set of visible action buttons. Delete and confirm-receipt go through
 * dialogs, and the chosen order id is stored in dingdanId before the request reads it. A
 * successful delete, a missing order or a result from the detail screen resets to page 1 and
 * reloads.
 */
package com.quavavia.dingdan;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.R;
import com.quavavia.base.BaseFragment;
import com.quavavia.shouye.PinTuanXiangQing;
import com.quavavia.shouye.QueRenDingDan;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.urtils.UILUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;
import com.quavavia.wode.TuiHuoTongGuo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class QuanBufragment extends BaseFragment implements OnClickListener {
	/**
	 * The adapter reads dingdanArray directly, so every time the array is replaced or grown this
	 * adapter must be notified.
	 */
	private MyAdater myAdater;
	private PullToRefreshListView listView;
	private View mLayout;
	/**
	 * The pattern "0.00" always prints two decimals, e.g. 12.5 becomes "12.50" and 3 becomes
	 * "3.00".
	 */
	private DecimalFormat format;
	private Dialog kefudialog, shanchudialog;
	/**
	 * Holds every order loaded so far across all pages; it starts empty, so the list shows zero
	 * rows until the first response arrives.
	 */
	private JSONArray dingdanArray = new JSONArray();
	/**
	 * True means the next response replaces the list and false means it is appended; the pull
	 * handlers set this together with pageIndex.
	 */
	private boolean isRefresh = true;
	/**
	 * The 1-based page to request; it is incremented before a load-more and rolled back if that
	 * request fails.
	 */
	private int pageIndex = 1;
	/**
	 * Chooses which request parameter zhuangtai is sent as: 1 sends it as "type", 2 sends it as
	 * "status" unless it is 0, and any other value sends neither.
	 */
	private int dingdanleibie;
	private int zhuangtai;
	/**
	 * The order targeted by the most recent delete or receive tap; shanchudingdan and
	 * querenshouhuo read it later, so it always reflects the last tap.
	 */
	private String dingdanId;
	private Dialog shouhuodialog;

	/**
	 * Both values are kept in fields and sent with every list request built by shujuqingqiu.
	 */
	@SuppressLint("ValidFragment")
	public QuanBufragment(int leibie, int zhuangtai) {
		this.dingdanleibie = leibie;
		this.zhuangtai = zhuangtai;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept because initUI looks up the list inside it.
		mLayout = inflater.inflate(R.layout.fragment_dingdan, container, false);
		return mLayout;
	}

	@Override
	public void initUI() {
		// The formatter must exist before the list is set up, because getView uses it for every
		// row.
		format = new DecimalFormat("0.00");
		listView = (PullToRefreshListView) mLayout.findViewById(R.id.lv_gwc_dingdan);
		// The adapter has to be attached before the first request, since the response handler
		// calls notifyDataSetChanged on myAdater.
		listViewchushihua();
		shujuqingqiu();
	}

	/**
	 * Loads one page of orders. The same handler serves first load, pull-down, pull-up and every
	 * reload triggered elsewhere; isRefresh decides whether the page replaces or extends the list.
	 */
	private void shujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("pageIndex", String.valueOf(pageIndex));
		// For type 2 with zhuangtai 0 no status parameter is sent at all, so the server receives
		// no status filter.
		if (dingdanleibie==1) {
			map.put("type", String.valueOf(zhuangtai));
		} else if (dingdanleibie==2) {
			if (zhuangtai!=0) {
				map.put("status", String.valueOf(zhuangtai));
			}
		}
		HTTPUtils.postVolley(getActivity(),
				"https://www.shop.example/webservice//xnyx/order/getOrderList",
				map, new VolleyListener() {

					@Override
					public void onResponse(String arg0) {
						// The pull-to-refresh spinner is stopped whether or not the body parses.
						if (listView!=null) {
							listView.onRefreshComplete();
						}
						// Clearing happens only once a response arrives, so old rows stay visible
						// while the request is in flight. Example: a refresh returning 10 orders
						// first empties the array, then adds 10; a following load-more of page 2
						// with 10 more brings it to 20.
						if (isRefresh) {
							dingdanArray = new JSONArray();
							myAdater.notifyDataSetChanged();
						}
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							// When state is false the server's msg is shown, and after a refresh
							// the list is left empty.
							if (jsonObject.getBoolean("state")) {
								JSONArray jsonArray = jsonObject.getJSONObject(
										"orderDetail").getJSONArray("data");
								// Each order object is copied in one at a time because put on a
								// JSONArray appends a single element.
								for (int i = 0; i < jsonArray.length(); i++) {
									dingdanArray.put(jsonArray.getJSONObject(i));
								}
								myAdater.notifyDataSetChanged();
							}else {
								ToastUtils.showCustomToast(getActivity(), jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (listView!=null) {
							listView.onRefreshComplete();
						}
						// Rolls back the page that was optimistically advanced; e.g. a failed load
						// of page 3 returns pageIndex to 2, so the next pull asks for page 3
						// again.
						if (!isRefresh) {
							pageIndex--;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
	}

	private void listViewchushihua() {
		myAdater = new MyAdater();
		listView.setAdapter(myAdater);

		// BOTH enables pull-down to refresh and pull-up to load the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// A pull-down always restarts from page 1 and replaces the list.
				isRefresh = true;
				pageIndex = 1;
				shujuqingqiu();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page is advanced before the request; onErrorResponse undoes it on failure.
				isRefresh = false;
				pageIndex++;
				shujuqingqiu();
			}
		});
	}

	/**
	 * Binds one order from dingdanArray to one row and wires that row's buttons; rows are read
	 * from the array by position rather than through getItem.
	 */
	class MyAdater extends BaseAdapter {

		@Override
		public int getCount() {
			return dingdanArray.length();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows keep the previous row's texts and visibilities, which is why the
			// branches below set each button's visibility explicitly.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.adapter_dingdan, null);
			}
			// 团人数和团组状态
			TextView tuanrenshu = MyUtils.getViewFromVH(convertView,
					R.id.tv_dingdan_tuan_zhuangtai1);
			final TextView zhuangtai = MyUtils.getViewFromVH(convertView,
					R.id.tv_dingdan_tuan_zhuangtai2);
			RelativeLayout dianji = MyUtils.getViewFromVH(convertView,
					R.id.rl_gwc_dingdan_dianji);
			// 订单按钮
			TextView shanchu = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_shanchu);
			TextView shouhuo = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_shouhuo);
			TextView pingjia = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_pingjia);
			TextView fukuan = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_fukuan);
			TextView pingtuan = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_pintuan);
			TextView wuliu = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_wuliu);
			TextView tixingfahuo = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_tixingfahuo);
			TextView tianxiewuliu = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_tianxiewuliu);

			// 商品详情
			ImageView shangpintupian = MyUtils.getViewFromVH(convertView,
					R.id.iv_gwc_dingdan_touxiang);
			TextView shangpinmingcheng = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_mingcheng);
			TextView shangpinjiage = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_jiage);
			TextView shangpinqita = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_peisongfei);
			TextView shangpinshuliang = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_shuliang);
			TextView shangpinzongshuliang = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_zongshuliang);
			TextView shangpinzongjia = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_zongjia);
			RelativeLayout dianjishangpin = MyUtils.getViewFromVH(convertView,
					R.id.rl_gwc_wddd_shangpin);
			ImageView tuanzhang = MyUtils.getViewFromVH(convertView,
					R.id.iv_gwc_wokaituan);
			TextView kouwei = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_dingdan_kouwei);

			try {
				// The string "null" is checked as well because getString returns a JSON null as
				// that text.
				if (TextUtils
						.isEmpty(dingdanArray.getJSONObject(position).getString("taste"))||dingdanArray.getJSONObject(position).getString("taste").equals("null")) {
					kouwei.setText("");
				} else {
					kouwei.setText("口味:"+dingdanArray.getJSONObject(position).getString("taste"));
				}
				// 商品图片
				if (TextUtils.isEmpty(dingdanArray.getJSONObject(position)
						.getString("pic"))) {
					shangpintupian.setImageResource(R.drawable.moren142);
				} else {
					UILUtils.displayImage(
							getActivity(),
							"http://www.shop.example:8888/upload/"
									+ dingdanArray.getJSONObject(position)
											.getString("pic"),
							shangpintupian);
				}
				// The total is quantity times unit price plus delivery fee. For num 2, price 9.9
				// and distributionFee 5, the total is 24.8 and is shown as "24.80".
				int shuliang = Integer.parseInt(dingdanArray
						.getJSONObject(position).getString("num"));
				double danjia = Double.parseDouble(dingdanArray
						.getJSONObject(position).getString("price"));
				double qitafei = Double.parseDouble(dingdanArray
						.getJSONObject(position).getString("distributionFee"));
				double zongjia = shuliang * danjia + qitafei;
				shangpinmingcheng.setText(dingdanArray.getJSONObject(position)
						.getString("wareName"));
				// Going through String.valueOf makes BigDecimal use the double's short decimal
				// text, so 9.9 prints as "9.90".
				shangpinjiage.setText(format.format(new BigDecimal(String
						.valueOf(danjia))) + "元");
				shangpinshuliang.setText("x" + String.valueOf(shuliang));
				// 配送费
				if (qitafei == 0) {
					shangpinqita.setVisibility(View.GONE);
				} else {
					shangpinqita.setVisibility(View.VISIBLE);
					shangpinqita.setText("(配送费："
							+ format.format(new BigDecimal(String
									.valueOf(qitafei))) + ")");
				}
				shangpinzongshuliang.setText(String.valueOf(shuliang));
				shangpinzongjia.setText(format.format((new BigDecimal(String
						.valueOf(zongjia)))));
				// The group-size label is hidden on every row, while the status label and the
				// clickable header are shown on every row.
				tuanrenshu.setVisibility(View.GONE);
				zhuangtai.setVisibility(View.VISIBLE);
				dianji.setVisibility(View.VISIBLE);
				String dingdanzhuangtai = dingdanArray.getJSONObject(position)
						.getString("status");
				String goumaizhuangtai = dingdanArray.getJSONObject(position)
						.getString("buyType");
				// The group-leader badge appears only when buyType is "2" and idTz is "true".
				if (goumaizhuangtai.equals("2")) {
					if (dingdanArray.getJSONObject(position)
							.getString("idTz").equals("true")) {
						tuanzhang.setVisibility(View.VISIBLE);
					} else {
						tuanzhang.setVisibility(View.GONE);
					}
				} else {
					tuanzhang.setVisibility(View.GONE);
				}
				// isError "0" runs the status ladder below, and "1" shows the payment-error state.
				if ("0".equals(dingdanArray.getJSONObject(position)
						.getString("isError"))) {
					// Statuses "0" and "1" are displayed identically, with delete and pay shown.
					if (dingdanzhuangtai.equals("0")) {
						zhuangtai.setText("待付款");
						shanchu.setVisibility(View.VISIBLE);
						pingjia.setVisibility(View.GONE);
						shouhuo.setVisibility(View.GONE);
						fukuan.setVisibility(View.VISIBLE);
						pingtuan.setVisibility(View.GONE);
						wuliu.setVisibility(View.GONE);
						tianxiewuliu.setVisibility(View.GONE);
					} else if (dingdanzhuangtai.equals("1")) {// 未付未支付变待付款处理
						zhuangtai.setText("待付款");
						shanchu.setVisibility(View.VISIBLE);
						pingjia.setVisibility(View.GONE);
						shouhuo.setVisibility(View.GONE);
						fukuan.setVisibility(View.VISIBLE);
						pingtuan.setVisibility(View.GONE);
						wuliu.setVisibility(View.GONE);
						tianxiewuliu.setVisibility(View.GONE);
					} else if (dingdanzhuangtai.equals("2")) {
						// idTz为true时为开团人
						if (dingdanArray
								.getJSONObject(position)
								.getString("idTz").equals("true")) {
							zhuangtai.setText("已开团，未成团");
						} else {
							zhuangtai.setText("已参团，未成团");
						}
						shanchu.setVisibility(View.GONE);
						pingjia.setVisibility(View.GONE);
						shouhuo.setVisibility(View.GONE);
						fukuan.setVisibility(View.GONE);
						pingtuan.setVisibility(View.VISIBLE);
						wuliu.setVisibility(View.GONE);
						tianxiewuliu.setVisibility(View.GONE);
					} else if (dingdanzhuangtai.equals("3")) {
						zhuangtai.setText("预约成功");
						shanchu.setVisibility(View.GONE);
						pingjia.setVisibility(View.GONE);
						shouhuo.setVisibility(View.GONE);
						fukuan.setVisibility(View.GONE);
						pingtuan.setVisibility(View.GONE);
						wuliu.setVisibility(View.GONE);
						tianxiewuliu.setVisibility(View.GONE);
					} else if (dingdanzhuangtai.equals("4")) {// 待发货处理
						tianxiewuliu.setVisibility(View.GONE);
						shanchu.setVisibility(View.GONE);
						pingjia.setVisibility(View.GONE);
						shouhuo.setVisibility(View.GONE);
						fukuan.setVisibility(View.GONE);
						wuliu.setVisibility(View.GONE);
						// Group orders show the group-success label. Other orders show a refund
						// label when a return was applied for: returnStatus "1" means under
						// review, "3" means rejected, and "4" falls back to the plain
						// awaiting-shipment label.
						if (goumaizhuangtai.equals("2")) {// 团购
							zhuangtai.setText("拼团成功，待发货");
							pingtuan.setVisibility(View.VISIBLE);
						} else {
							pingtuan.setVisibility(View.GONE);
							if (dingdanArray.getJSONObject(position)
									.getBoolean("isReturnApply")) {
								if (!"4".equals(dingdanArray
										.getJSONObject(position).getString(
												"returnStatus"))) {
									if (dingdanArray.getJSONObject(position)
											.getString("returnStatus")
											.equals("1")) {
										zhuangtai.setText("退款审核中");
									} else if (dingdanArray
											.getJSONObject(position)
											.getString("returnStatus")
											.equals("3")) {
										zhuangtai.setText("退款审核不通过");
									}
								} else {
									zhuangtai.setText("待发货");
								}
							} else {
								zhuangtai.setText("待发货");
							}
						}
					} else if (dingdanzhuangtai.equals("5")) {// 待收货处理
						tianxiewuliu.setVisibility(View.GONE);
						shanchu.setVisibility(View.GONE);
						pingjia.setVisibility(View.GONE);
						shouhuo.setVisibility(View.VISIBLE);
						fukuan.setVisibility(View.GONE);
						wuliu.setVisibility(View.VISIBLE);
						// 交易方式：2:团购，3:预约
						if (goumaizhuangtai.equals("1")) {
							pingtuan.setVisibility(View.GONE);
							if (dingdanArray.getJSONObject(position)
									.getBoolean("isReturnApply")) {
								if (!dingdanArray.getJSONObject(position)
										.getString("returnStatus")
										.equals("4")) {
									if (dingdanArray.getJSONObject(position)
											.getString("returnStatus")
											.equals("1")) {
										zhuangtai.setText("退款审核中");
									} else if (dingdanArray
											.getJSONObject(position)
											.getString("returnStatus")
											.equals("3")) {
										zhuangtai.setText("退款审核不通过");
									}
								} else {
									zhuangtai.setText("待收货");
								}
							} else {
								zhuangtai.setText("待收货");
							}
						} else if (goumaizhuangtai.equals("2")) {
							pingtuan.setVisibility(View.VISIBLE);
							if (dingdanArray.getJSONObject(position)
									.getBoolean("isReturnApply")) {
								if (!dingdanArray.getJSONObject(position)
										.getString("returnStatus")
										.equals("4")) {
									if (dingdanArray.getJSONObject(position)
											.getString("returnStatus")
											.equals("1")) {
										zhuangtai.setText("退款审核中");
									} else if (dingdanArray
											.getJSONObject(position)
											.getString("returnStatus")
											.equals("3")) {
										zhuangtai.setText("退款审核不通过");
									}
								} else {
									zhuangtai.setText("拼团成功，待收货");
								}
							} else {
								zhuangtai.setText("拼团成功，待收货");
							}
						} else if (goumaizhuangtai.equals("3")) {
							pingtuan.setVisibility(View.GONE);
							if (dingdanArray.getJSONObject(position)
									.getBoolean("isReturnApply")) {
								if (!dingdanArray.getJSONObject(position)
										.getString("returnStatus")
										.equals("4")) {
									if (dingdanArray.getJSONObject(position)
											.getString("returnStatus")
											.equals("1")) {
										zhuangtai.setText("退款审核中");
									} else if (dingdanArray
											.getJSONObject(position)
											.getString("returnStatus")
											.equals("3")) {
										zhuangtai.setText("退款审核不通过");
									}
								} else {
									zhuangtai.setText("预约成功，待收货");
								}
							} else {
								zhuangtai.setText("预约成功，待收货");
							}
						}

					} else if (dingdanzhuangtai.equals("6")) {
						// Status 6 is the only status that shows the button for filling in return
						// logistics.
						zhuangtai.setText("待退货");
						shanchu.setVisibility(View.GONE);
						pingjia.setVisibility(View.GONE);
						shouhuo.setVisibility(View.GONE);
						fukuan.setVisibility(View.GONE);
						pingtuan.setVisibility(View.GONE);
						wuliu.setVisibility(View.GONE);
						tianxiewuliu.setVisibility(View.VISIBLE);
					} else if (dingdanzhuangtai.equals("7")) {
						zhuangtai.setText("待退款");
						shanchu.setVisibility(View.GONE);
						pingjia.setVisibility(View.GONE);
						shouhuo.setVisibility(View.GONE);
						fukuan.setVisibility(View.GONE);
						pingtuan.setVisibility(View.GONE);
						wuliu.setVisibility(View.GONE);
						tianxiewuliu.setVisibility(View.GONE);
						// Only group orders keep the group-detail button in this state.
						if (goumaizhuangtai.equals("2")) {
							pingtuan.setVisibility(View.VISIBLE);
						} else {
							pingtuan.setVisibility(View.GONE);
						}
					} else if (dingdanzhuangtai.equals("8")) {
						zhuangtai.setText("交易关闭");
						shanchu.setVisibility(View.VISIBLE);
						pingjia.setVisibility(View.GONE);
						shouhuo.setVisibility(View.GONE);
						fukuan.setVisibility(View.GONE);
						wuliu.setVisibility(View.GONE);
						tianxiewuliu.setVisibility(View.GONE);
						if (goumaizhuangtai.equals("2")) {
							pingtuan.setVisibility(View.VISIBLE);
						} else {
							pingtuan.setVisibility(View.GONE);
						}
					} else if (dingdanzhuangtai.equals("9")) {
						zhuangtai.setText("交易成功");
						shanchu.setVisibility(View.VISIBLE);
						pingjia.setVisibility(View.GONE);
						shouhuo.setVisibility(View.GONE);
						fukuan.setVisibility(View.GONE);
						pingtuan.setVisibility(View.GONE);
						wuliu.setVisibility(View.VISIBLE);
						tianxiewuliu.setVisibility(View.GONE);
					} else if (dingdanzhuangtai.equals("10")) {
						zhuangtai.setText("已关闭");
					} else if (dingdanzhuangtai.equals("11")) {// 交易成功，待评价
						zhuangtai.setText("交易成功，待评价");
						tianxiewuliu.setVisibility(View.GONE);
						shanchu.setVisibility(View.GONE);
						pingjia.setVisibility(View.VISIBLE);
						shouhuo.setVisibility(View.GONE);
						fukuan.setVisibility(View.GONE);
						wuliu.setVisibility(View.VISIBLE);
						if (goumaizhuangtai.equals("2")) {
							pingtuan.setVisibility(View.VISIBLE);
						} else {
							pingtuan.setVisibility(View.GONE);
						}
					} else if (dingdanzhuangtai.equals("12")) {
						zhuangtai.setText("已删除");
					} else if (dingdanzhuangtai.equals("13")) {
						zhuangtai.setText("未成团，退款中");
						tianxiewuliu.setVisibility(View.GONE);
						shanchu.setVisibility(View.GONE);
						pingjia.setVisibility(View.GONE);
						shouhuo.setVisibility(View.GONE);
						fukuan.setVisibility(View.GONE);
						pingtuan.setVisibility(View.VISIBLE);
						wuliu.setVisibility(View.GONE);
					} else if (dingdanzhuangtai.equals("14")) {
						zhuangtai.setText("交易关闭");
						tianxiewuliu.setVisibility(View.GONE);
						shanchu.setVisibility(View.VISIBLE);
						pingjia.setVisibility(View.GONE);
						shouhuo.setVisibility(View.GONE);
						fukuan.setVisibility(View.GONE);
						pingtuan.setVisibility(View.VISIBLE);
						wuliu.setVisibility(View.GONE);
					} else if (dingdanzhuangtai.equals("15")) {
						zhuangtai.setText("配货中");
						shanchu.setVisibility(View.GONE);
						pingjia.setVisibility(View.GONE);
						shouhuo.setVisibility(View.GONE);
						fukuan.setVisibility(View.GONE);
						pingtuan.setVisibility(View.GONE);
						wuliu.setVisibility(View.GONE);
						tianxiewuliu.setVisibility(View.GONE);
					}
				} else if ("1".equals(dingdanArray.getJSONObject(position)
						.getString("isError"))) {
					zhuangtai.setText("支付异常");
					shanchu.setVisibility(View.VISIBLE);
					pingjia.setVisibility(View.GONE);
					shouhuo.setVisibility(View.GONE);
					fukuan.setVisibility(View.GONE);
					pingtuan.setVisibility(View.GONE);
					wuliu.setVisibility(View.GONE);
					tianxiewuliu.setVisibility(View.GONE);
				}
				// Listeners are set again on every bind so that they capture this row's position
				// rather than that of a recycled row.
				shanchu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							dingdanId = dingdanArray.getJSONObject(position)
									.getString("orderId");
							shanchudialog();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				shouhuo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							String zhuangtaiCode;
							// The code passed on is taken from the displayed label: the
							// group-success awaiting-receipt text gives "1" and any other label
							// gives "2", so changing that label text changes the code.
							if (zhuangtai.getText().toString().trim()
									.equals("拼团成功，待收货")) {
								zhuangtaiCode = "1";
							} else {
								zhuangtaiCode = "2";
							}
							// dingdanId is set before the dialog opens because querenshouhuo reads
							// the field, not a parameter.
							dingdanId = dingdanArray.getJSONObject(position)
									.getString("orderId");
							String dingdanhao = dingdanArray.getJSONObject(
									position).getString("orderNo");
							String shangpinId = dingdanArray.getJSONObject(
									position).getString("sellerWareId");
							shouhuodialog(shangpinId, dingdanhao,
									zhuangtaiCode);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				pingjia.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								FaBuPingLun.class);
						try {
							intent.putExtra("shangpinId",
									dingdanArray.getJSONObject(position)
											.getString("sellerWareId"));
							intent.putExtra("dingdanId",
									dingdanArray.getJSONObject(position)
											.getString("orderId"));
							// leibie is always "1" from this list.
							intent.putExtra("leibie", "1");
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				fukuan.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								QueRenDingDan.class);
						try {
							// buyType is forwarded only when it is "1", "2" or "3"; any other
							// value leaves the extra unset.
							if (dingdanArray.getJSONObject(position)
									.getString("buyType").equals("2")) {
								intent.putExtra("buyType", "2");
							} else if (dingdanArray.getJSONObject(position)
									.getString("buyType").equals("1")) {
								intent.putExtra("buyType", "1");
							} else if (dingdanArray.getJSONObject(position)
									.getString("buyType").equals("3")) {
								intent.putExtra("buyType", "3");
							}
							intent.putExtra("dingdanhao",
									dingdanArray.getJSONObject(position)
											.getString("orderNo"));
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				dianjishangpin.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Tapping the product area first checks that the order still exists
							// before opening its details.
							dingdan(dingdanArray.getJSONObject(position)
									.getString("orderNo"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				pingtuan.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent ptIntent = new Intent(getActivity(),
								PinTuanXiangQing.class);
						try {
							dingdanArray.getJSONObject(position);
							ptIntent.putExtra("pintuanId", dingdanArray
									.getJSONObject(position).getString(
											"groupId"));
							ptIntent.putExtra("jiemian", "2");
							startActivity(ptIntent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				wuliu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ChaKanWuLiu.class);
						try {
							intent.putExtra("dingdanId", dingdanArray
									.getJSONObject(position).getString(
											"orderId"));
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				tianxiewuliu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The return screen opens only if a return was applied for; otherwise
							// a toast tells the user there is no return request.
							if (dingdanArray.getJSONObject(position)
									.getBoolean("isReturnApply")) {
								Intent intent = new Intent(getActivity(),
										TuiHuoTongGuo.class);
								intent.putExtra("fuwuId", dingdanArray
										.getJSONObject(position).getString(
												"returnId"));
								startActivity(intent);
							} else {
								ToastUtils.showCustomToast(getActivity(),
										"您未申请退货退款");
							}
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
	 * Shows a number in a dialog. Confirm builds a tel: URI from the displayed text and opens the
	 * dialer with ACTION_DIAL, which only pre-fills the number and needs no call permission.
	 */
	private void kefudialog() {
		kefudialog = new Dialog(getActivity(), R.style.mydlgstyle);
		kefudialog.setContentView(R.layout.dialog_yuyue);
		final TextView neirong = (TextView) kefudialog
				.findViewById(R.id.tx_dialogyuyue_neirong);
		neirong.setText("400-000-0000");
		kefudialog.findViewById(R.id.tx_dialogyuyue_queding)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String phone = neirong.getText().toString();
						Uri uri = Uri.parse("tel:" + phone);
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);
						kefudialog.dismiss();
					}
				});
		kefudialog.findViewById(R.id.tx_dialogyuyue_quxiao)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						kefudialog.dismiss();
					}
				});
		kefudialog.show();
	}

	/**
	 * Asks the server whether the order still exists. If it does, the detail screen is opened
	 * through the fragment's own startActivityForResult with request code 0, so the result returns
	 * to onActivityResult here. If it does not, the list is reloaded from page 1.
	 */
	private void dingdan(final String dingdanhao) {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("orderNo", dingdanhao);
		HTTPUtils.postVolley(getActivity(),
				"https://www.shop.example/webservice//xnyx/order/checkOrderExit", map,
				new VolleyListener() {

					@Override
					public void onResponse(String arg0) {
						try {
							if (new JSONObject(arg0).getBoolean("state")) {
								Intent ddIntent = new Intent(getActivity(),
										DingDanXiangQing.class);
								ddIntent.putExtra("dingdanhao", dingdanhao);
								ddIntent.putExtra("leixing", "1");
								QuanBufragment.this.startActivityForResult(ddIntent, 0);
							} else {
								isRefresh = true;
								pageIndex = 1;
								shujuqingqiu();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
	}

	/**
	 * A new dialog is built on each tap; its three arguments are passed unchanged to querenshouhuo
	 * when the user confirms.
	 */
	private void shouhuodialog(final String shangpinId,
			final String dingdanhao, final String zhuangtai) {
		shouhuodialog = new Dialog(getActivity(), R.style.mydlgstyle);
		shouhuodialog.setContentView(R.layout.dialog_yuyue_querenshouhuo);
		shouhuodialog.findViewById(R.id.tx_dialogyuyue_qrsh_queding)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						querenshouhuo(shangpinId, dingdanhao, zhuangtai);
						// The dialog is dismissed right after the request is queued; the outcome
						// arrives later in querenshouhuo's handler.
						shouhuodialog.dismiss();
					}
				});
		shouhuodialog.findViewById(R.id.tx_dialogyuyue_qrsh_quxiao)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						shouhuodialog.dismiss();
					}
				});
		shouhuodialog.show();
	}

	/**
	 * Confirms receipt of the order in dingdanId. On success it opens the completion screen with
	 * the product id, order id, order number and status code; otherwise it shows the server's msg.
	 */
	private void querenshouhuo(final String shangpinId,
			final String dingdanhao, final String zhuangtai) {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("orderId", dingdanId);
		HTTPUtils.postVolley(getActivity(),
				"https://www.shop.example/webservice//xnyx/order/checkReceive",
				map, new VolleyListener() {

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if (jsonObject.getBoolean("state")) {
								Intent intent = new Intent(getActivity(),
										JiaoYuChengGong.class);
								intent.putExtra("shangpinId", shangpinId);
								intent.putExtra("dingdanId", dingdanId);
								intent.putExtra("dingdanhao", dingdanhao);
								intent.putExtra("zhuangtai", zhuangtai);
								startActivity(intent);
							} else {
								ToastUtils.showCustomToast(getActivity(),
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
	}

	/**
	 * Asks the user to confirm deleting the order stored in dingdanId; the delete request is sent
	 * only from the confirm button.
	 */
	private void shanchudialog() {
		shanchudialog = new Dialog(getActivity(), R.style.mydlgstyle);
		shanchudialog.setContentView(R.layout.dialog_yuyue_shanchudingdan);
		shanchudialog.findViewById(R.id.tx_dialogyuyue_scdd_queding)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						shanchudingdan();
						shanchudialog.dismiss();
					}
				});
		shanchudialog.findViewById(R.id.tx_dialogyuyue_scdd_quxiao)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						shanchudialog.dismiss();
					}
				});
		shanchudialog.show();
	}

	/**
	 * Deletes the order in dingdanId. On success the list is reloaded from page 1 so the row
	 * disappears; otherwise the server's msg is shown.
	 */
	private void shanchudingdan() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("orderId", dingdanId);
		HTTPUtils.postVolley(getActivity(),
				"https://www.shop.example/webservice//xnyx/order/deleteOrder",
				map, new VolleyListener() {

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if (jsonObject.getBoolean("state")) {
								isRefresh = true;
								pageIndex = 1;
								shujuqingqiu();
							} else {
								ToastUtils.showCustomToast(getActivity(),
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
	}

	/**
	 * Changes the filter used by the next request; it does not trigger a reload by itself.
	 */
	public void setData(int zhuangTai) {
		this.zhuangtai = zhuangTai;
	}

	/**
	 * Any non-null result for request code 0 from the detail screen is treated as a deletion: a
	 * toast is shown and page 1 is reloaded. resultCode is not checked.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (requestCode == 0) {
				ToastUtils.showCustomToast(getActivity(), "订单删除");
				isRefresh = true;
				pageIndex = 1;
				shujuqingqiu();
			}
		}
	}
}
