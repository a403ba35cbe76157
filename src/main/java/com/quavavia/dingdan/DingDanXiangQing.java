/*
 * Shows one order's details. It reads the order number from the launching intent and posts it,
 * with the saved token, to the order-detail service. From the JSON reply it fills in prices,
 * address, time and status. The same reply decides which action views become visible, and it
 * stores ids and flags in fields that the click handlers read later, so each action relies on that
 * reply having arrived first. Actions either open other screens (product, logistics, review,
 * payment, group, after-sale) or post delete, confirm-receipt and cancel-after-sale requests; a
 * successful delete hands a result back to the caller and closes the page.
 */
package com.quavavia.dingdan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.shouye.PinTuanXiangQing;
import com.quavavia.shouye.QueRenDingDan;
import com.quavavia.shouye.ShangPinXiangQing;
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

/**
 * Acts as its own listener for the back, product-area, refund, after-sale and cancel views; the
 * remaining buttons get anonymous listeners in anniushijian.
 */
public class DingDanXiangQing extends BaseActvity implements OnClickListener {

	private TextView zhuangtai, shangpin, kouwei, goumaifangshi, shangpinjiage,
			shangpinshuliang, shangpinzongjia, peisongfei, zhifuqian, zonge,
			songzhi, shouhuoren, dingdan, shijian, wuliu, shanchu, shouhuo,
			fukuan, pingjia, pingtuan, cexiaoshanhou,
			tuikuan, tuihuo, beizhushuoming, tianxiewuliu;

	/**
	 * zhifujine holds the formatted amount paid, which is unit price times quantity plus delivery
	 * fee, and feiyong holds the raw delivery-fee string. Both are filled by the detail reply and
	 * forwarded to the after-sale screen.
	 */
	private String zhifujine, feiyong;

	/**
	 * Timeline entries from the reply; only the first entry's time is shown, as the order time.
	 */
	private JSONArray shijianArray;
	private ImageView shangpintupian, toubutupian;

	/**
	 * Two-decimal pattern used for every price shown, so a fee of 6 is displayed as 6.00.
	 */
	private DecimalFormat format;

	/**
	 * The order number comes from the intent. The ids, buy type and taste come from the detail
	 * reply and stay null until it arrives. tuanId is set only for buy type 2, and shuliang keeps
	 * 1 until the reply's num replaces it.
	 */
	private String dingdanhao, shuliang = "1", dingdanId, shangpinId, tuanId,
			buyType, kouweiString, fuwuId;

	/**
	 * A new dialog is built on each tap, so these fields hold only the latest one, which its own
	 * buttons dismiss.
	 */
	private Dialog shanchudialog, shouhuodialog;
	/**
	 * isfuwu becomes true only when the reply reports a return application, and fuwuId is filled
	 * at the same time. shenqingzhuangtai gates the refund and after-sale buttons: it is false
	 * before any reply and while an application has return status 1.
	 */
	private boolean isfuwu, shenqingzhuangtai;

	private RelativeLayout dibuanniu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, because initUI looks up every view by id inside
		// it.
		setContentView(R.layout.dingdanxiangqing);

		initUI();
	}

	private void initUI() {

		format = new DecimalFormat("0.00");

		// Key for the detail request; it is also passed on to the payment and confirm-receipt
		// screens.
		dingdanhao = getIntent().getStringExtra("dingdanhao");

		// Back and the product area go through the shared onClick switch.
		findViewById(R.id.dingdanxiangqing_back).setOnClickListener(this);
		findViewById(R.id.rl_ddxq_shangpian).setOnClickListener(this);

		zhuangtai = (TextView) findViewById(R.id.tv_ddxq_dingdanzhaungtai);
		shangpintupian = (ImageView) findViewById(R.id.iv_ddxq_sp_tuoxiang);
		shangpin = (TextView) findViewById(R.id.iv_ddxq_sp_mingcheng);
		kouwei = (TextView) findViewById(R.id.iv_ddxq_sp_jianjie);
		goumaifangshi = (TextView) findViewById(R.id.iv_ddxq_sp_leixing);
		shangpinjiage = (TextView) findViewById(R.id.iv_ddxq_sp_jiage);
		shangpinshuliang = (TextView) findViewById(R.id.tv_ddxq_sp_shuliang);
		shangpinzongjia = (TextView) findViewById(R.id.iv_ddxq_sp_zongjia);
		peisongfei = (TextView) findViewById(R.id.iv_ddxq_sp_peisongfei);
		zhifuqian = (TextView) findViewById(R.id.tv_ddxq_zhifuqian);
		toubutupian = (ImageView) findViewById(R.id.iv_ddxq_toubutupian);
		zonge = (TextView) findViewById(R.id.tv_ddxq_zonge);
		songzhi = (TextView) findViewById(R.id.tv_ddxq_dizhi);
		shouhuoren = (TextView) findViewById(R.id.tv_ddxq_shouhuoren);
		dingdan = (TextView) findViewById(R.id.tv_ddxq_dingdanbiaohao);
		shijian = (TextView) findViewById(R.id.tv_ddxq_xiadanshijian);
		shanchu = (TextView) findViewById(R.id.tv_gwc_ddxq_shanchu);
		shouhuo = (TextView) findViewById(R.id.tv_gwc_ddxq_shouhuo);
		pingjia = (TextView) findViewById(R.id.tv_gwc_ddxq_pingjia);
		fukuan = (TextView) findViewById(R.id.tv_gwc_ddxq_fukuan);
		pingtuan = (TextView) findViewById(R.id.tv_gwc_ddxq_pintuan);
		wuliu = (TextView) findViewById(R.id.tv_gwc_ddxq_wuliu);
		tuikuan = (TextView) findViewById(R.id.tv_gwc_ddxq_tuikuan);
		// Refund, after-sale and cancel also go through onClick, unlike the buttons wired in
		// anniushijian.
		tuikuan.setOnClickListener(this);
		tuihuo = (TextView) findViewById(R.id.tv_gwc_ddxq_shenqingshouhou);
		tuihuo.setOnClickListener(this);
		cexiaoshanhou = (TextView) findViewById(R.id.tv_gwc_ddxq_cexiaoshouhou);
		cexiaoshanhou.setOnClickListener(this);

		dibuanniu = (RelativeLayout) findViewById(R.id.rl_gwc_ddxq_dianji);

		beizhushuoming = (TextView) findViewById(R.id.tv_ddxq_beizhushuoming);
		
		tianxiewuliu = (TextView) findViewById(R.id.tv_gwc_ddxq_tianxiewuliu);

		// Listeners are attached only after every view field is assigned, because anniushijian
		// calls methods on those fields. The request starts last so that its reply finds all views
		// ready.
		anniushijian();

		shujuqingqiu();

	}

	// 数据请求
	private void shujuqingqiu() {
		// Starts from the base map MyUtils supplies and adds the order number and the saved token.
		HashMap<String, String> map = MyUtils.getMap();
		map.put("orderNo", dingdanhao);
		map.put("token", SPrefUtils.getToken());
		HTTPUtils.postVolley(DingDanXiangQing.this,
				"https://www.shop.example/webservice//xnyx/order/orderDetail", map, new VolleyListener() {
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							// When state is false, the server message is shown as a toast and the
							// page stays unfilled.
							if (jsonObject.getBoolean("state")) {
								JSONObject xinxi = jsonObject
										.getJSONObject("orderDetail");
								JSONObject dizhiObject = xinxi
										.getJSONObject("address");
								JSONObject shangpinObject = xinxi
										.getJSONObject("order");

								// Only a true flag is copied, so for an order without a return
								// application isfuwu stays false and fuwuId stays null.
								if (shangpinObject.getBoolean("isReturnApply")) {
									isfuwu = shangpinObject
											.getBoolean("isReturnApply");
									fuwuId = shangpinObject
											.getString("returnId");
								}
								// The picture is loaded only when a file name is present; the name
								// is appended to the upload base path.
								if (!TextUtils.isEmpty(shangpinObject
										.getString("pic"))) {
									UILUtils.displayImage(
											DingDanXiangQing.this,
											"http://www.shop.example:8888/upload/"
													+ shangpinObject
															.getString("pic"),
											shangpintupian);
								}
								dingdanId = shangpinObject.getString("orderId");
								shangpinId = shangpinObject
										.getString("sellerWareId");
								buyType = shangpinObject.getString("buyType");

								// The group id is read only for buy type 2, the only buy type
								// whose orders can show the group button in most statuses.
								if (shangpinObject.getString("buyType").equals(
										"2")) {
									tuanId = shangpinObject.getString("groupId");
								}

								// Taste is shown when it is neither empty nor the literal text
								// null. Otherwise the view is hidden but keeps its space, since
								// INVISIBLE is used rather than GONE.
								if (!TextUtils.isEmpty(shangpinObject
										.getString("taste"))
										&& !shangpinObject.getString("taste")
												.equals("null")) {
									kouwei.setText("口味："
											+ shangpinObject
													.getString("taste"));
									kouweiString = shangpinObject
											.getString("taste");
								} else {
									kouwei.setVisibility(View.INVISIBLE);
									kouweiString = "";
								}
								shangpin.setText(shangpinObject
										.getString("wareName"));
								goumaifangshi.setText(shangpinObject
										.getString("type"));
								// The price string is parsed as a BigDecimal so that format rounds
								// it to two decimals.
								shangpinjiage.setText(format
										.format(new BigDecimal(shangpinObject
												.getString("price"))));
								// num 商品份数
								shangpinshuliang.setText("x"
										+ shangpinObject.getString("num"));
								shuliang = shangpinObject.getString("num");
								String danjia = shangpinObject
										.getString("price");
								feiyong = shangpinObject
										.getString("distributionFee");
								// This local int shadows the String field of the same name and is
								// used for the arithmetic below.
								int shuliang = Integer.parseInt(shangpinObject
										.getString("num"));
								// Paid amount is price times quantity plus fee, computed in double
								// and then formatted. For example, price 12.5, num 2 and fee 6
								// give 31.0, shown as 31.00.
								zhifujine = format
										.format(new BigDecimal(
												String.valueOf(Double
														.parseDouble(danjia)
														* shuliang
														+ Double.parseDouble(feiyong))));

								// Goods subtotal without the fee; with the same numbers, 12.5
								// times 2 is shown as ￥25.00.
								shangpinzongjia
										.setText("￥"
												+ format.format(new BigDecimal(
														String.valueOf(Double
																.parseDouble(danjia)
																* shuliang))));
								peisongfei
										.setText("￥"
												+ format.format(new BigDecimal(
														feiyong)));
								zhifuqian.setText("￥" + zhifujine);

								// The remark falls back to a placeholder for empty or literal null
								// text, the same test used for taste.
								if (!TextUtils.isEmpty(shangpinObject
										.getString("buyerRemark"))
										&& !shangpinObject
												.getString("buyerRemark")
												.equals("null")) {
									beizhushuoming.setText(shangpinObject
											.getString("buyerRemark"));
								} else {
									beizhushuoming.setText("无");
								}

								// A key missing anywhere in this handler throws JSONException,
								// which skips everything after it, so views not yet reached keep
								// their layout values.
								shijianArray = xinxi.getJSONArray("timeList");

								zonge.setText(zhifujine);
								// Address parts are joined with no separator, while name and phone
								// are joined by four spaces.
								songzhi.setText(dizhiObject
										.getString("province")
										+ dizhiObject.getString("city")
										+ dizhiObject.getString("area")
										+ dizhiObject.getString("address"));
								shouhuoren.setText(dizhiObject.getString("name")
										+ "    "
										+ dizhiObject.getString("phone"));
								dingdan.setText(dingdanhao);
								// An empty timeList throws here and lands in the same catch, so
								// the status section below is never filled.
								shijian.setText(shijianArray.getJSONObject(0)
										.getString("time"));

								String ddzhuangtai = shangpinObject
										.getString("status");
								String gmzhuangtai = shangpinObject
										.getString("buyType");

								// When the intent's leixing extra is 2, the label and header
								// picture come from the intent's zhuangtai extra instead of the
								// server status, and no action view is made visible. A value with
								// no matching branch leaves the label unchanged.
								if (getIntent().getStringExtra("leixing")
										.equals("2")) {
									if (getIntent().getStringExtra("zhuangtai")
											.equals("1")) {
										zhuangtai.setText("待发货 ");
										toubutupian
												.setImageResource(R.drawable.dingdantupian1);
									} else if (getIntent().getStringExtra(
											"zhuangtai").equals("2")) {
										zhuangtai.setText("订单退款 ");
										toubutupian
												.setImageResource(R.drawable.dingdantupian1);
									} else if (getIntent().getStringExtra(
											"zhuangtai").equals("13")) {
										zhuangtai.setText("退款成功，交易关闭 ");
										toubutupian
												.setImageResource(R.drawable.dingdantupian1);
									} else if (getIntent().getStringExtra(
											"zhuangtai").equals("14")) {
										zhuangtai.setText("待退款 ");
										toubutupian
												.setImageResource(R.drawable.dingdantupian2);
									} else if (getIntent().getStringExtra(
											"zhuangtai").equals("15")) {
										zhuangtai.setText("退款申请不通过 ");
										toubutupian
												.setImageResource(R.drawable.dingdantupian2);
									} else if (getIntent().getStringExtra(
											"zhuangtai").equals("16")) {
										zhuangtai.setText("退货退款审核不通过 ");
										toubutupian
												.setImageResource(R.drawable.dingdantupian1);
									} else if (getIntent().getStringExtra(
											"zhuangtai").equals("3")) {
										zhuangtai.setText("待收货 ");
										toubutupian
												.setImageResource(R.drawable.dingdantupian2);
									} else if (getIntent().getStringExtra(
											"zhuangtai").equals("4")) {
										zhuangtai.setText("订单签收");
										toubutupian
												.setImageResource(R.drawable.dingdantupian3);
									}
								} else {
									// Otherwise the server decides. isError 0 runs the full status
									// switch, where statuses 0 and 1 both show the unpaid label
									// with delete and pay buttons. isError 1 only sets the
									// abnormal-payment label, and any other value leaves the
									// status section untouched.
									if ("0".equals(shangpinObject
											.getString("isError"))) {
										// 判断所有状态
										if (ddzhuangtai.equals("0")) {
											zhuangtai.setText("待付款");
											shanchu.setVisibility(View.VISIBLE);
											fukuan.setVisibility(View.VISIBLE);
											toubutupian
													.setImageResource(R.drawable.dingdantupian1);
										} else if (ddzhuangtai.equals("1")) {
											// 已生成订单，未支付
											zhuangtai.setText("待付款");
											shanchu.setVisibility(View.VISIBLE);
											fukuan.setVisibility(View.VISIBLE);
											toubutupian
													.setImageResource(R.drawable.dingdantupian1);
										} else if (ddzhuangtai.equals("2")) {
											// 待拼团
											toubutupian
													.setImageResource(R.drawable.dingdantupian1);
											// idTz is compared as the text true to choose between
											// the opened-group label and the joined-group label.
											if (shangpinObject
													.getString("idTz").equals(
															"true")) {
												zhuangtai.setText("已开团，未成团");
											} else {
												zhuangtai.setText("已参团，未成团");
											}
											pingtuan.setVisibility(View.VISIBLE);
										} else if (ddzhuangtai.equals("3")) {
											zhuangtai.setText("预约成功");
											toubutupian
													.setImageResource(R.drawable.dingdantupian1);
										} else if (ddzhuangtai.equals("4")) {
											// 待发货
											toubutupian
													.setImageResource(R.drawable.dingdantupian1);
											// Status 4 with buy type 2 only sets the group label
											// and shows its button; any other buy type checks the
											// return application below.
											if (gmzhuangtai.equals("2")) {
												zhuangtai.setText("拼团成功，待发货");
												pingtuan.setVisibility(View.VISIBLE);
											} else {
												pingtuan.setVisibility(View.GONE);
												// An active application means any return status
												// except 4. Return status 1 shows the under-review
												// label, the cancel and refund buttons, and blocks
												// new requests. Return status 3 shows the rejected
												// label and allows a new request. Any other status
												// sets no label here.
												if (shangpinObject
														.getBoolean("isReturnApply")
														&& !"4".equals(shangpinObject
																.getString("returnStatus"))) {
													if (shangpinObject
															.getString("returnStatus")
															.equals("1")) {
														zhuangtai
																.setText("退款审核中");
														cexiaoshanhou
																.setVisibility(View.VISIBLE);
														shenqingzhuangtai = false;
														tuikuan.setVisibility(View.VISIBLE);
													} else if (shangpinObject
															.getString("returnStatus")
															.equals("3")) {
														zhuangtai
																.setText("退款审核不通过");
														shenqingzhuangtai = true;
														tuikuan.setVisibility(View.VISIBLE);
													}
												} else {
													// With no active application, the refund button is
													// hidden only when an application exists with return
													// status 4. The label then reads pending shipment,
													// and new requests are allowed.
													if(shangpinObject.getBoolean("isReturnApply") && "4".equals(shangpinObject
															.getString("returnStatus"))){
														tuikuan.setVisibility(View.GONE);
													}else{
														tuikuan.setVisibility(View.VISIBLE);
													}
													zhuangtai.setText("待发货");
													shenqingzhuangtai = true;
												}
											}

										} else if (ddzhuangtai.equals("5")) {
											// 待收货
											shouhuo.setVisibility(View.VISIBLE);
											// Status 5 shows the confirm-receipt and logistics
											// buttons, then repeats the return-application logic
											// for buy types 1, 2 and 3. Each uses the after-sale
											// button instead of refund and its own pending-receipt
											// label; a buy type outside these leaves the label
											// unset.
											wuliu.setVisibility(View.VISIBLE);
											toubutupian
													.setImageResource(R.drawable.dingdantupian2);
											if (gmzhuangtai.equals("1")) {
												pingtuan.setVisibility(View.GONE);
												if (shangpinObject
														.getBoolean("isReturnApply")
														&& !shangpinObject
																.getString("returnStatus")
																.equals("4")) {
													tuihuo.setVisibility(View.VISIBLE);

													if (shangpinObject
															.getString("returnStatus")
															.equals("1")) {
														zhuangtai
																.setText("退款审核中");
														cexiaoshanhou
																.setVisibility(View.VISIBLE);
														shenqingzhuangtai = false;
													} else if (shangpinObject
															.getString("returnStatus")
															.equals("3")) {
														zhuangtai
																.setText("退款审核不通过");
														shenqingzhuangtai = true;
													}
												} else {
														if(shangpinObject.getBoolean("isReturnApply") && "4".equals(shangpinObject
																.getString("returnStatus"))){
															tuihuo.setVisibility(View.GONE);
														}else{
															tuihuo.setVisibility(View.VISIBLE);
														}
													zhuangtai.setText("待收货");
													shenqingzhuangtai = true;
												}
											} else if (gmzhuangtai.equals("2")) {
												pingtuan.setVisibility(View.VISIBLE);
												if (shangpinObject
														.getBoolean("isReturnApply")
														&& !shangpinObject
																.getString("returnStatus")
																.equals("4")) {
													tuihuo.setVisibility(View.VISIBLE);

													if (shangpinObject
															.getString("returnStatus")
															.equals("1")) {
														zhuangtai
																.setText("退款审核中");
														cexiaoshanhou
																.setVisibility(View.VISIBLE);
														shenqingzhuangtai = false;
													} else if (shangpinObject
															.getString("returnStatus")
															.equals("3")) {
														zhuangtai
																.setText("退款审核不通过");
														shenqingzhuangtai = true;
													}
												} else {
														if(shangpinObject.getBoolean("isReturnApply") && "4".equals(shangpinObject
																.getString("returnStatus"))){
															tuihuo.setVisibility(View.GONE);
														}else{
															tuihuo.setVisibility(View.VISIBLE);
														}
													// querenshouhuo compares the label against exactly
													// this text to choose the value it passes on, so
													// editing the text changes that result.
													zhuangtai.setText("拼团成功，待收货");
													shenqingzhuangtai = true;
												}
											} else if (gmzhuangtai.equals("3")) {
												pingtuan.setVisibility(View.GONE);
												if (shangpinObject
														.getBoolean("isReturnApply")
														&& !"4".equals(shangpinObject
																.getString("returnStatus"))) {
													tuihuo.setVisibility(View.VISIBLE);

													if (shangpinObject
															.getString("returnStatus")
															.equals("1")) {
														zhuangtai
																.setText("退款审核中");
														cexiaoshanhou
																.setVisibility(View.VISIBLE);
														toubutupian
																.setImageResource(R.drawable.dingdantupian2);
														shenqingzhuangtai = false;
													} else if (shangpinObject
															.getString("returnStatus")
															.equals("3")) {
														zhuangtai
																.setText("退款审核不通过");
														toubutupian
																.setImageResource(R.drawable.dingdantupian2);
														shenqingzhuangtai = true;
													}
												} else {
													if(shangpinObject.getBoolean("isReturnApply") && "4".equals(shangpinObject
															.getString("returnStatus"))){
														tuihuo.setVisibility(View.GONE);
													}else{
														tuihuo.setVisibility(View.VISIBLE);
													}
													toubutupian
															.setImageResource(R.drawable.dingdantupian2);
													zhuangtai.setText("预约成功，待收货");
													shenqingzhuangtai = true;
												}
											}
										} else if (ddzhuangtai.equals("6")) {
											// 待退货
											zhuangtai.setText("待退货");
											// Status 6 offers cancel and the fill-in-logistics
											// view; the latter opens only if isfuwu was set from
											// the reply.
											cexiaoshanhou
													.setVisibility(View.VISIBLE);
											tianxiewuliu.setVisibility(View.VISIBLE);
											toubutupian
													.setImageResource(R.drawable.dingdantupian2);
										} else if (ddzhuangtai.equals("7")) {
											// 待退款
											zhuangtai.setText("待退款");
											// In statuses 7, 8 and 11 the group button appears
											// only for buy type 2, while statuses 13 and 14 show
											// it for every buy type.
											if (gmzhuangtai.equals("2")) {
												pingtuan.setVisibility(View.VISIBLE);
											}
											toubutupian
													.setImageResource(R.drawable.dingdantupian1);
										} else if (ddzhuangtai.equals("8")) {
											// 退款成功，交易关闭
											zhuangtai.setText("退款成功，交易关闭");
											shanchu.setVisibility(View.VISIBLE);
											wuliu.setVisibility(View.VISIBLE);
											if (gmzhuangtai.equals("2")) {
												pingtuan.setVisibility(View.VISIBLE);
											}
											toubutupian
													.setImageResource(R.drawable.dingdantupian3);
										} else if (ddzhuangtai.equals("9")) {
											// 交易成功
											zhuangtai.setText("交易成功");
											shanchu.setVisibility(View.VISIBLE);
											wuliu.setVisibility(View.VISIBLE);
											toubutupian
													.setImageResource(R.drawable.dingdantupian3);
										} else if (ddzhuangtai.equals("10")) {
											// 已关闭
											zhuangtai.setText("已关闭");
											toubutupian
													.setImageResource(R.drawable.dindantupian);
										} else if (ddzhuangtai.equals("11")) {
											// 待评价
											zhuangtai.setText("待评价");
											wuliu.setVisibility(View.VISIBLE);
											pingjia.setVisibility(View.VISIBLE);
											toubutupian
													.setImageResource(R.drawable.dingdantupian3);

											if (gmzhuangtai.equals("2")) {
												pingtuan.setVisibility(View.VISIBLE);
											} else {
												pingtuan.setVisibility(View.GONE);
											}
										} else if (ddzhuangtai.equals("12")) {
											// 订单已删除
											zhuangtai.setText("已删除");
											toubutupian
													.setImageResource(R.drawable.dindantupian);
										} else if (ddzhuangtai.equals("13")) {
											// 未成团，退款中
											zhuangtai.setText("未成团，退款中");
											pingtuan.setVisibility(View.VISIBLE);
											toubutupian
													.setImageResource(R.drawable.dingdantupian1);
										} else if (ddzhuangtai.equals("14")) {
											// 未成团，退款成功
											zhuangtai.setText("未成团，退款成功");
											shanchu.setVisibility(View.VISIBLE);
											pingtuan.setVisibility(View.VISIBLE);
											toubutupian
													.setImageResource(R.drawable.dingdantupian1);
										} else if (ddzhuangtai.equals("15")) {
											// A status without a branch here leaves the label,
											// picture and buttons as they were.
											zhuangtai.setText("配货中");
											toubutupian
													.setImageResource(R.drawable.dingdantupian1);
										}
									} else if ("1".equals(shangpinObject
											.getString("isError"))) {
										zhuangtai.setText("支付异常");
									}
								}

							} else {
								// The server's own message is shown when the request is refused.
								ToastUtils.showCustomToast(
										DingDanXiangQing.this,
										jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							// Parse failures are only logged, and the page keeps whatever was
							// filled before the failure.
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dingdanxiangqing_back:
			finish();
			break;
		case R.id.rl_ddxq_shangpian:
			// shangpinId is still null if this is tapped before the detail reply arrives.
			Intent tIntent = new Intent(this, ShangPinXiangQing.class);
			tIntent.putExtra("shangpinId", shangpinId);
			startActivity(tIntent);
			break;
		case R.id.tv_gwc_ddxq_tuikuan:
			// Refund (leibie 1) and after-sale (leibie 2) open the same screen with the order id,
			// paid total and fee. While shenqingzhuangtai is false, only a waiting toast appears.
			if (shenqingzhuangtai) {

				Intent intent = new Intent(this, ShengQingShanHou.class);
				intent.putExtra("yemianjinru", "1");
				intent.putExtra("leibie", "1");
				intent.putExtra("dingdanId", dingdanId);
				intent.putExtra("zongjia", zhifujine);
				intent.putExtra("yunfei", feiyong);
				startActivity(intent);
			} else {
				ToastUtils.showCustomToast(this, "正在审核，请耐心等待");
			}
			break;
		case R.id.tv_gwc_ddxq_shenqingshouhou:
			if (shenqingzhuangtai) {
				Intent intent = new Intent(this, ShengQingShanHou.class);
				intent.putExtra("yemianjinru", "1");
				intent.putExtra("leibie", "2");
				intent.putExtra("dingdanId", dingdanId);
				intent.putExtra("zongjia", zhifujine);
				intent.putExtra("yunfei", feiyong);
				startActivity(intent);
			} else {
				ToastUtils.showCustomToast(this, "正在审核，请耐心等待");
			}
			break;
		case R.id.tv_gwc_ddxq_cexiaoshouhou:
			cexiaoshanhou();
			break;
		default:
			break;
		}
	}

	/**
	 * 按钮事件
	 */
	private void anniushijian() {
		// Logistics is looked up by the internal order id from the reply.
		wuliu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DingDanXiangQing.this,
						ChaKanWuLiu.class);
				intent.putExtra("dingdanId", dingdanId);
				startActivity(intent);
			}
		});
		shanchu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shanchudialog();
			}
		});
		shouhuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shouhuodialog();
			}
		});
		// Opens the review screen for this product and order with leibie 1.
		pingjia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DingDanXiangQing.this,
						FaBuPingLun.class);
				intent.putExtra("shangpinId", shangpinId);
				intent.putExtra("dingdanId", dingdanId);
				intent.putExtra("leibie", "1");
				startActivity(intent);
			}
		});
		fukuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DingDanXiangQing.this,
						QueRenDingDan.class);
				// buyType is forwarded only when it is 1, 2 or 3; any other value sends no buyType
				// extra, and only the order number goes along.
				if (buyType.equals("2")) { // 拼团
					intent.putExtra("buyType", "2");
				} else if (buyType.equals("1")) { // 普通购买
					intent.putExtra("buyType", "1");
				} else if (buyType.equals("3")) { // 预约购买
					intent.putExtra("buyType", "3");
				}
				intent.putExtra("dingdanhao", dingdanhao);
				startActivity(intent);
			}
		});
		// Opens the group details by tuanId, which is filled only for buy type 2 orders, with
		// jiemian set to 2.
		pingtuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ptIntent = new Intent(DingDanXiangQing.this,
						PinTuanXiangQing.class);
				ptIntent.putExtra("pintuanId", tuanId);
				ptIntent.putExtra("jiemian", "2");
				startActivity(ptIntent);
			}
		});
		
		tianxiewuliu.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Fill-in-logistics opens only when the reply reported a return application, and
				// fuwuId then identifies that application.
				if(isfuwu){
					Intent intent = new Intent(DingDanXiangQing.this, TuiHuoTongGuo.class);
					intent.putExtra("fuwuId", fuwuId);
					startActivity(intent);
				}else{
					ToastUtils.showCustomToast(DingDanXiangQing.this, "您未申请退货退款");
				}
			}
		});
	}

	// 删除订单弹框
	private void shanchudialog() {
		// Confirm sends the delete request and dismisses the dialog at once, without waiting for
		// the reply.
		shanchudialog = new Dialog(this, R.style.mydlgstyle);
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

	// 删除订单请求
	private void shanchudingdan() {

		// Delete uses the internal order id rather than the order number, so the detail reply must
		// have arrived.
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("orderId", dingdanId);

		HTTPUtils.postVolley(DingDanXiangQing.this,
				"https://www.shop.example/webservice//xnyx/order/deleteOrder", map, new VolleyListener() {
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if (jsonObject.getBoolean("state")) {
								Intent intent = new Intent();
								// On success, result code 0 with an empty intent goes back to the
								// caller and this page closes. On failure the server message is
								// shown and the page stays open.
								setResult(0, intent);
								finish();
							} else {
								ToastUtils.showCustomToast(
										DingDanXiangQing.this,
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

	// 确认收货弹框
	private void shouhuodialog() {
		// Same dialog pattern as delete: confirm fires the receipt request and dismisses right
		// away.
		shouhuodialog = new Dialog(this, R.style.mydlgstyle);
		shouhuodialog.setContentView(R.layout.dialog_yuyue_querenshouhuo);
		shouhuodialog.findViewById(R.id.tx_dialogyuyue_qrsh_queding)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						querenshouhuo();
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

	// 确认收货
	private void querenshouhuo() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("orderId", dingdanId);
		HTTPUtils.postVolley(DingDanXiangQing.this,
				"https://www.shop.example/webservice//xnyx/order/checkReceive", map, new VolleyListener() {
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if (jsonObject.getBoolean("state")) {
								// On success, the success screen opens with the product id, order
								// id and order number, and this page stays open underneath.
								Intent intent = new Intent(
										DingDanXiangQing.this,
										JiaoYuChengGong.class);
								intent.putExtra("shangpinId", shangpinId);
								intent.putExtra("dingdanId", dingdanId);
								intent.putExtra("dingdanhao", dingdanhao);
								// Passes 1 only when the label reads the group-success
								// pending-receipt text, which is set only for status 5 with buy
								// type 2; every other label gives 2.
								intent.putExtra("zhuangtai", zhuangtai.getText().toString().equals("拼团成功，待收货") ? "1" : "2");
								startActivity(intent);
							} else {
								ToastUtils.showCustomToast(
										DingDanXiangQing.this,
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
	 * 撤销售后申请
	 */
	private void cexiaoshanhou() {
		// Cancel sends only the return id, without a token; fuwuId comes from the detail reply.
		// The toast shows the server message whatever the state, and nothing is reloaded, so
		// labels and buttons keep their earlier state.
		HashMap<String, String> map = MyUtils.getMap();
		map.put("returnId", fuwuId);
		HTTPUtils.postVolley(DingDanXiangQing.this,
				"https://www.shop.example/webservice//xnyx/return/cancel", map, new VolleyListener() {
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							ToastUtils.showCustomToast(DingDanXiangQing.this, jsonObject.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
	}
}
