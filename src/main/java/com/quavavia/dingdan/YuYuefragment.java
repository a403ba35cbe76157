/*
 * Shows a paged, pull-to-refresh list of orders fetched from the getOrderList endpoint with type
 * 3, and lets the user act on each row. shujuqingqiu posts the current pageIndex and either
 * replaces or appends to shangpinArray, depending on isRefresh; the pull listeners and a
 * successful delete set that flag before calling it. MyAdater reads rows straight from
 * shangpinArray and picks a status label and the visible action buttons from each row's status and
 * buyType. Row buttons open confirmation dialogs that post receipt or deletion requests, or start
 * other screens with extras taken from the row.
 */
package com.quavavia.dingdan;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavia.R;
import com.quavavia.base.BaseFragment;
import com.quavavia.shouye.ShangPinXiangQing;
import com.quavavia.shouye.XuanZeDiZhi;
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

public class YuYuefragment extends BaseFragment implements OnClickListener {
	private View mLayout;
	private PullToRefreshListView listView;
	private MyAdater myAdater;
	/**
	 * Rows of the current list, one JSON object per entry. The array is replaced on refresh and
	 * appended to on load-more, and MyAdater reads it by position.
	 */
	private JSONArray shangpinArray = new JSONArray();
	/**
	 * True when the next response should replace the list and false when it should be appended. It
	 * also decides whether a failed request rolls pageIndex back.
	 */
	private boolean isRefresh = true;
	/**
	 * Page number sent to the server, starting at 1. A load-more request increments it first, and
	 * a failure decrements it again.
	 */
	private int pageIndex = 1;
	private Dialog dialog, kefudialog, shouhuodialog, shanchudialog;
	/**
	 * Formats money to two decimals, so 12.5 becomes 12.50. It is created in initUI, so getView
	 * depends on initUI having run.
	 */
	private DecimalFormat format;
	/**
	 * Order id of the row whose delete button was tapped last. shanchudingdan reads it after the
	 * dialog is confirmed, so it must be set before shanchudialog is shown.
	 */
	private String dingdanId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment's container adds the returned view
		// itself. initUI looks up the list inside mLayout.
		mLayout = inflater.inflate(R.layout.fragment_yuyue, container,
				false);
		return mLayout;
	}

	@Override
	public void initUI() {
		format = new DecimalFormat("0.00");
		listView = (PullToRefreshListView) mLayout
			    .findViewById(R.id.lv_gwc_yuyue);//获取控件
		// The adapter and refresh listener are set up before the first request because the
		// response callback calls myAdater.notifyDataSetChanged.
		listViewchushihua(); //数据初始化
		shujuqingqiu();//数据请求
	}

	@Override
	public void onClick(View v) {
		
	}
	/**
	 * Requests one page of orders with type 3 and the current pageIndex, so the caller must set
	 * isRefresh and pageIndex first. On a refresh the old rows are dropped before the body is
	 * parsed; on load-more the new rows go after the existing ones.
	 */
	private void shujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("type", "3");
		map.put("pageIndex", String.valueOf(pageIndex));
		HTTPUtils.postVolley(getActivity(),
				"https://www.shop.example/webservice//xnyx/order/getOrderList", map,
				new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The pull indicator is stopped on both the error and success paths so
						// that the list can be pulled again.
						if (listView != null) {
							listView.onRefreshComplete();
						}
						// This undoes the increment from a pull-up. A failed pull-up from page 2
						// to 3 leaves pageIndex at 2, so the next pull-up asks for page 3 again.
						if (!isRefresh) {
							pageIndex--;
						}
					}

					@Override
					public void onResponse(String response) {
						if (listView != null) {
							listView.onRefreshComplete();
						}
						// Replacing the array drops every earlier page. The adapter reads the
						// field directly, so notifying here keeps the view in step with the now
						// empty list.
						if (isRefresh) {
							shangpinArray = new JSONArray();
							myAdater.notifyDataSetChanged();
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							final boolean state = jsonObject.getBoolean("state");
							if (state) {
								// Rows are expected under orderDetail.data. A missing key throws
								// JSONException, which is only printed.
								JSONArray jsonArray = jsonObject
										.getJSONObject("orderDetail")
										.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									shangpinArray.put(jsonArray.getJSONObject(i));
								}
								myAdater.notifyDataSetChanged();
							} else {
								// When state is false, the server's msg text is shown as a toast.
								ToastUtils.showCustomToast(getActivity(),
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Creates the adapter and wires both pull directions. Pull-down resets to page 1 and replaces
	 * the list; pull-up asks for the next page and appends to it.
	 */
	private void listViewchushihua() {
		myAdater = new MyAdater();
		listView.setAdapter(myAdater);
		// Mode.BOTH turns on both the pull-down and the pull-up gestures that the listener below
		// handles.
		listView.setMode(Mode.BOTH);
		// Set a listener to be invoked when the list should be refreshed.
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				isRefresh = true;
				// isRefresh is set before the request so that its callback knows to clear the
				// list.
				pageIndex = 1;
				shujuqingqiu();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				// The page is advanced before the request, and onErrorResponse takes it back if
				// the request fails.
				pageIndex++;
				shujuqingqiu();
			}
		});
	}
	/**
	 * Shows a dialog with a fixed phone number. Confirming opens the dialer with that number
	 * through ACTION_DIAL, which only fills it in and does not place the call; either button
	 * dismisses the dialog.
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
						// The number is read back from the TextView, so the dialer gets whatever
						// text the dialog shows.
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
	 * Asks for confirmation before calling querenshouhuo with the row's ware id, order id and
	 * order number. Cancel only dismisses the dialog.
	 */
	private void shouhuodialog(final String shangpinId, final String dingdanId, final String dingdanhao) {
		shouhuodialog = new Dialog(getActivity(), R.style.mydlgstyle);
		shouhuodialog.setContentView(R.layout.dialog_yuyue_querenshouhuo);
		shouhuodialog.findViewById(R.id.tx_dialogyuyue_qrsh_queding)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						querenshouhuo(shangpinId,dingdanId,dingdanhao);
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
	 * Posts the order id to checkReceive. When state is true it starts JiaoYuChengGong with all
	 * three values and zhuangtai set to 2; otherwise it shows the server's msg as a toast.
	 */
	private void querenshouhuo(final String shangpinId, final String dingdanId, final String dingdanhao) {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		// This is the parameter, which shadows the dingdanId field, so the field is not read here.
		map.put("orderId", dingdanId);
		HTTPUtils.postVolley(getActivity(),
				"https://www.shop.example/webservice//xnyx/order/checkReceive", map,
				new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}

					@Override
					public void onResponse(String response) {

						try {
							JSONObject jsonObject = new JSONObject(response);
							final boolean state = jsonObject.getBoolean("state");
							if (state) {
								Intent intent = new Intent(
										getActivity(),
										JiaoYuChengGong.class);
								intent.putExtra("shangpinId", shangpinId);
								intent.putExtra("dingdanId", dingdanId);
								intent.putExtra("dingdanhao", dingdanhao);
								intent.putExtra("zhuangtai", "2");
								startActivity(intent);
							} else {
								ToastUtils.showCustomToast(
										getActivity(), jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	/**
	 * Confirmation dialog for deleting an order. Confirming calls shanchudingdan, which reads the
	 * order id from the dingdanId field set by the row's delete button.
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
	 * Posts the dingdanId field to deleteOrder. On success it reloads the list from page 1, which
	 * replaces all loaded rows with what the server returns now.
	 */
	private void shanchudingdan() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("orderId", dingdanId);
		HTTPUtils.postVolley(getActivity(),
				"https://www.shop.example/webservice//xnyx/order/deleteOrder", map,
				new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}

					@Override
					public void onResponse(String response) {

						try {
							JSONObject jsonObject = new JSONObject(response);
							final boolean state = jsonObject.getBoolean("state");
							if (state) {
								// reload the list from the first page
								isRefresh = true;
								pageIndex = 1;
								shujuqingqiu();
							} else {
								ToastUtils.showCustomToast(
										getActivity(), jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	/**
	 * Adapter that reads every row directly from shangpinArray by position, so it must be notified
	 * whenever that array is replaced or appended to. Click handlers capture position and read the
	 * row again when tapped.
	 */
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled convertView keeps the text, visibility and listeners from its earlier
			// row. The status branches below therefore set button visibility explicitly instead of
			// relying on layout defaults.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.adapter_yuyue, null);
			}
			ImageView shangpintupian = MyUtils.getViewFromVH(convertView,
					R.id.iv_gwc_yuyue_touxiang);
			final TextView shangpinmingcheng = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_yuyue_mingcheng);
			TextView shangpinjiage = MyUtils.getViewFromVH(convertView,
					R.id.iv_gwc_yuyue_jiage);
			TextView shangpinshuliang = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_yuyue_zongshuliang);
			TextView shangpinzongjia = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_yuyue_zongjia);
			TextView shangpinqitafei = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_yuyue_peisongfei);
			TextView shanchu = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_yuyue_shanchu);
			TextView shouhuo = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_yuyue_shouhuo);
			TextView pingjia = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_yuyue_pingjia);
			TextView fukuan = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_yuyue_fukuan);
			TextView wuliu = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_yuyue_wuliu);
			TextView fahuo = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_yuyue_fahuo);
			TextView yuyuexiangqing = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_yuyue_yuyuexiangqing);
			final TextView zhuangtai = MyUtils.getViewFromVH(convertView,
					R.id.tv_gwc_yuyue_renshu);
			RelativeLayout dianjishangpin = MyUtils.getViewFromVH(convertView,
					R.id.rl_gwc_wdyy_shangpin);

			try {
				// An image is loaded only when pic is non-empty, and its value is appended to the
				// upload path.
				if (!TextUtils.isEmpty(shangpinArray.getJSONObject(position)
						.getString("pic"))) {
					UILUtils.displayImage(
							getActivity(),
							"http://www.shop.example:8888/upload/"
									+ shangpinArray.getJSONObject(position)
											.getString("pic"), shangpintupian);
				}
				shangpinmingcheng.setText(shangpinArray.getJSONObject(position)
						.getString("wareName"));
				
				// status picks the label and the buttons. buyType refines the label for statuses 4
				// and 5, and for status 4 it also decides whether wuliu shows.
				final String dingdanzhuangtai = shangpinArray.getJSONObject(position)
					 .getString("status");
				final String goumaizhuangtai = shangpinArray.getJSONObject(position)
						 .getString("buyType");
				// Status 1 shows shanchu and fukuan and hides the other actions.
				if (dingdanzhuangtai.equals("1")) {
					zhuangtai.setText("待付款");
					shanchu.setVisibility(View.VISIBLE);
					pingjia.setVisibility(View.GONE);
					shouhuo.setVisibility(View.GONE);
					fukuan.setVisibility(View.VISIBLE);
					wuliu.setVisibility(View.GONE);
					fahuo.setVisibility(View.GONE);
					yuyuexiangqing.setVisibility(View.GONE);
					
				} else if (dingdanzhuangtai.equals("2")) {
					
					// Status 2 hides every action button. The label depends on whether idTz is the
					// string true.
					if (shangpinArray.getJSONObject(position)
							.getString("idTz").equals("true")) {
						zhuangtai.setText("已开团，未成团");
					} else {
						zhuangtai.setText("已参团，未成团");
					}
					shanchu.setVisibility(View.GONE);
					pingjia.setVisibility(View.GONE);
					shouhuo.setVisibility(View.GONE);
					fukuan.setVisibility(View.GONE);
					wuliu.setVisibility(View.GONE);
					fahuo.setVisibility(View.GONE);
					yuyuexiangqing.setVisibility(View.GONE);
				} else if (dingdanzhuangtai.equals("3")) {
					// Status 3 shows only yuyuexiangqing.
					zhuangtai.setText("预约成功");
					shanchu.setVisibility(View.GONE);
					pingjia.setVisibility(View.GONE);
					shouhuo.setVisibility(View.GONE);
					fukuan.setVisibility(View.GONE);
					wuliu.setVisibility(View.GONE);
					fahuo.setVisibility(View.GONE);
					yuyuexiangqing.setVisibility(View.VISIBLE);
				} else if (dingdanzhuangtai.equals("4")) {
					// Status 4 always shows fahuo. buyType 2 also shows wuliu and picks a
					// different label.
					shanchu.setVisibility(View.GONE);
					pingjia.setVisibility(View.GONE);
					shouhuo.setVisibility(View.GONE);
					fukuan.setVisibility(View.GONE);
					fahuo.setVisibility(View.VISIBLE);
					yuyuexiangqing.setVisibility(View.GONE);
					if (goumaizhuangtai.equals("2")) {
						zhuangtai.setText("拼团成功，待发货");
						wuliu.setVisibility(View.VISIBLE);
					} else {
						zhuangtai.setText("待发货");
						wuliu.setVisibility(View.GONE);
					}
				} else if (dingdanzhuangtai.equals("5")) {
					// Status 5 shows shouhuo and wuliu. buyType 1, 2 or 3 each picks a label; any
					// other value sets no label here.
					shanchu.setVisibility(View.GONE);
					pingjia.setVisibility(View.GONE);
					shouhuo.setVisibility(View.VISIBLE);
					fukuan.setVisibility(View.GONE);
					wuliu.setVisibility(View.VISIBLE);
					fahuo.setVisibility(View.GONE);
					yuyuexiangqing.setVisibility(View.GONE);
					if (goumaizhuangtai.equals("1")) {
						zhuangtai.setText("已发货");
					} else if (goumaizhuangtai.equals("2")) {
						zhuangtai.setText("拼团成功，已发货");
					} else if (goumaizhuangtai.equals("3")) {
						zhuangtai.setText("卖家已发货");
					}
				} else if (dingdanzhuangtai.equals("6")) {
					// Statuses 6, 7 and 8 differ only in their label, and all action buttons are
					// hidden.
					zhuangtai.setText("待退货");
					shanchu.setVisibility(View.GONE);
					pingjia.setVisibility(View.GONE);
					shouhuo.setVisibility(View.GONE);
					fukuan.setVisibility(View.GONE);
					wuliu.setVisibility(View.GONE);
					fahuo.setVisibility(View.GONE);
					yuyuexiangqing.setVisibility(View.GONE);
				}else if (dingdanzhuangtai.equals("7")) {
					zhuangtai.setText("待退款");
					shanchu.setVisibility(View.GONE);
					pingjia.setVisibility(View.GONE);
					shouhuo.setVisibility(View.GONE);
					fukuan.setVisibility(View.GONE);
					wuliu.setVisibility(View.GONE);
					fahuo.setVisibility(View.GONE);
					yuyuexiangqing.setVisibility(View.GONE);
				}else if (dingdanzhuangtai.equals("8")) {
					zhuangtai.setText("已退款");
					shanchu.setVisibility(View.GONE);
					pingjia.setVisibility(View.GONE);
					shouhuo.setVisibility(View.GONE);
					fukuan.setVisibility(View.GONE);
					wuliu.setVisibility(View.GONE);
					fahuo.setVisibility(View.GONE);
					yuyuexiangqing.setVisibility(View.GONE);
				}else if (dingdanzhuangtai.equals("9")) {
					// Status 9 shows only shanchu.
					zhuangtai.setText("交易关闭");
					shanchu.setVisibility(View.VISIBLE);
					pingjia.setVisibility(View.GONE);
					shouhuo.setVisibility(View.GONE);
					fukuan.setVisibility(View.GONE);
					wuliu.setVisibility(View.GONE);
					fahuo.setVisibility(View.GONE);
					yuyuexiangqing.setVisibility(View.GONE);
				}else if (dingdanzhuangtai.equals("10")) {
					// Statuses 10 and 12 set only the label.
					zhuangtai.setText("已关闭");
				} else if (dingdanzhuangtai.equals("11")) {
					// Status 11 shows pingjia and wuliu.
					zhuangtai.setText("交易成功");
					shanchu.setVisibility(View.GONE);
					pingjia.setVisibility(View.VISIBLE);
					shouhuo.setVisibility(View.GONE);
					fukuan.setVisibility(View.GONE);
					wuliu.setVisibility(View.VISIBLE);
					fahuo.setVisibility(View.GONE);
					yuyuexiangqing.setVisibility(View.GONE);
				} else if (dingdanzhuangtai.equals("12")) {
					zhuangtai.setText("已删除");
				}
				// price is parsed as a BigDecimal from its string form so that the exact decimal
				// is formatted. For example, 12.5 shows as 12.50元.
				shangpinjiage.setText(format.format(new BigDecimal(
						shangpinArray.getJSONObject(position).getString("price")))
						+ "元");
				double qitafei = Double.parseDouble(shangpinArray
						.getJSONObject(position).getString("distributionFee"));

				// A zero fee hides the fee line. The exact comparison works because parseDouble of
				// "0" or "0.00" gives exactly 0.
				if (qitafei == 0) {
					shangpinqitafei.setVisibility(View.GONE);
				} else {
					shangpinqitafei.setVisibility(View.VISIBLE);
					shangpinqitafei
							.setText("(配送费:"
									+ format.format(new BigDecimal(
											shangpinArray.getJSONObject(position)
													.getString("distributionFee")))
									+ ")");
				}
				shangpinshuliang.setText(shangpinArray.getJSONObject(position)
						.getString("num"));
				double danjia = Double.parseDouble(shangpinArray.getJSONObject(
						position).getString("price"));
				int shuliang = Integer.parseInt(shangpinArray.getJSONObject(
						position).getString("num"));
				// The total is computed in double and formatted through its String form. Price
				// 12.5, num 2 and fee 3 give 28.0, shown as 28.00. A non-numeric price or num
				// throws NumberFormatException, which is not a JSONException and so is not caught
				// here.
				double zongjia = danjia * shuliang + qitafei;
				shangpinzongjia.setText(format.format(new BigDecimal(String
						.valueOf(zongjia))));
				// Listeners are reattached on every getView so that they capture this row's
				// position and replace those of the recycled row.
				shanchu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The order id is stored in the field because shanchudingdan takes no
							// arguments and reads it later.
							dingdanId = shangpinArray.getJSONObject(position).getString("orderId");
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
							dingdanId = shangpinArray.getJSONObject(position).getString("orderId");
							// shouhuodialog receives the ids as arguments, so querenshouhuo sends
							// these values rather than the field set above.
							shouhuodialog(
								shangpinArray.getJSONObject(position).getString("sellerWareId"),shangpinArray.getJSONObject(position).getString("orderId"),shangpinArray.getJSONObject(position).getString("orderNo")
								);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				pingjia.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens FaBuPingLun with the ware id, the order id and leibie set to 1.
						Intent intent = new Intent(getActivity(),
								FaBuPingLun.class);
						try {
							intent.putExtra(
									"shangpinId",
									shangpinArray.getJSONObject(position)
											.getString("sellerWareId"));
							intent.putExtra("dingdanId",
									shangpinArray.getJSONObject(position)
											.getString("orderId"));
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
								XuanZeDiZhi.class);
						try {
							intent.putExtra("leibie", "1");
							// buyType is copied only when it is 1, 2 or 3; any other value adds no
							// buyType extra.
							if(shangpinArray.getJSONObject(position)
									.getString("buyType").equals("2")){
								intent.putExtra("buyType", "2");
							}else if(shangpinArray.getJSONObject(position)
									.getString("buyType").equals("1")){
								intent.putExtra("buyType", "1");
							}else if(shangpinArray.getJSONObject(position)
									.getString("buyType").equals("3")){
								intent.putExtra("buyType", "3");
							}
							intent.putExtra(
									"shangpinId",
									shangpinArray.getJSONObject(position)
											.getString("sellerWareId"));
							intent.putExtra("shangpinshuliang", shangpinArray.getJSONObject(position)
									.getString("num"));
							// kouwei and tuanhao are fixed values and are not read from the row.
							intent.putExtra(
									"kouwei","原味");
							intent.putExtra(
									 "tuanhao",
									"");
							intent.putExtra(
									"dingdanhao",
									shangpinArray.getJSONObject(position)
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
					 	Intent ddIntent = new Intent(getActivity(),
								DingDanXiangQing.class);
					 	try {
					 		ddIntent.putExtra("dingdanhao", shangpinArray.getJSONObject(position).getString("orderNo"));
					 		// The label chosen above is passed as zhuangtai, so the detail screen
					 		// gets the displayed text rather than the raw status code.
					 		ddIntent.putExtra("zhuangtai", zhuangtai.getText().toString().trim());
					 		ddIntent.putExtra("leixing", "1");
							startActivity(ddIntent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				wuliu.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens ChaKanWuLiu without any extras from the row.
						Intent intent = new Intent(getActivity(), ChaKanWuLiu.class);
						startActivity(intent);
					}
				});
				fahuo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastUtils.showCustomToast(getActivity(), "等待后台接口");
					}
				});
				yuyuexiangqing.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// Opens ShangPinXiangQing for the row's ware id.
							Intent intent = new Intent(getActivity(), ShangPinXiangQing.class);
							intent.putExtra(
									"shangpinId",
									shangpinArray.getJSONObject(position)
											.getString("sellerWareId"));
							startActivity(intent);
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				// A JSONException stops filling the row at that point, and the partly filled view
				// is still returned.
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
