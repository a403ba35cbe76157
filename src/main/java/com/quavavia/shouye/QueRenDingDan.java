package com.quavavia.shouye;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.Constans;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单并支付
 *
 */
public class QueRenDingDan extends BaseActvity implements OnClickListener{

	/**
	 * Views filled from the order reply in shujuqingqiu; refreshed on every onResume.
	 */
	private TextView leixing, xingming, dianhua, dizhi, mingcheng, jiage,
			goumaifangshi, shuliang, kouwei, zongjia, peisongfei, zhifuqian;
	private ImageView tupian, weixin, zhifubao, yinlian;
	private EditText shuoming;
	private DecimalFormat format;
	/**
	 * Comes only from the launching intent and is the key for every request on this page.
	 */
	private String dingdanhao;             //订单号
	/**
	 * Null until the first successful order reply. The address page and the success page receive
	 * these values as they stand.
	 */
	private String shangpinId, shangpinshuliang, kouweiString, shangpinmingcheng, zhifujine;
	/**
	 * Starts at 1 so it agrees with the xuanzezhifu(1) call at the end of initUI.
	 */
	private int zhifufangshi = 1;          //支付方式 1微信 2支付宝 3银联
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.querendingdan);
		initUI();
	}

	private void initUI() {
		Constans.quanbuyemian.add(this);
		Constans.jiemian.add(this);
		// Always two decimals, rounding half-even: 12.5 gives "12.50" and 2.345 gives "2.34".
		format = new DecimalFormat("0.00");
		dingdanhao = getIntent().getStringExtra("dingdanhao");
		
		((TextView) findViewById(R.id.querendingdan_biaoti)).setText("确认订单");
		findViewById(R.id.querendingdan_back).setOnClickListener(this);
		findViewById(R.id.rl_qrdd_xiugai).setOnClickListener(this);// 修改地址
		findViewById(R.id.tv_qrdd_zhifu).setOnClickListener(this);// 支付
		findViewById(R.id.rl_qedd_weixin).setOnClickListener(this);
		findViewById(R.id.rl_qedd_zhifubao).setOnClickListener(this);
		findViewById(R.id.rl_qedd_yinlian).setOnClickListener(this);
		
		leixing = (TextView) findViewById(R.id.tv_qrdd_leixing);// 地址类别
		xingming = (TextView) findViewById(R.id.tv_qrdd_xingming);
		dianhua = (TextView) findViewById(R.id.tv_qrdd_dianhua);
		dizhi = (TextView) findViewById(R.id.tv_qrdd_dizhi);
		tupian = (ImageView) findViewById(R.id.iv_qrdd_sp_tuoxiang);
		mingcheng = (TextView) findViewById(R.id.iv_qrdd_sp_mingcheng);
		jiage = (TextView) findViewById(R.id.iv_qrdd_sp_jiage);
		goumaifangshi = (TextView) findViewById(R.id.iv_qrdd_sp_leixing);
		shuliang = (TextView) findViewById(R.id.tv_qrdd_shuliang);
		kouwei = (TextView) findViewById(R.id.iv_qrdd_sp_kouwei);
		shuoming = (EditText) findViewById(R.id.et_qrdd_shuoming);// 备注说明
		zongjia = (TextView) findViewById(R.id.iv_qrdd_sp_zongjia);
		peisongfei = (TextView) findViewById(R.id.iv_qrdd_sp_peisongfei);
		zhifuqian = (TextView) findViewById(R.id.tv_qrdd_zhifuqian);
		weixin = (ImageView) findViewById(R.id.iv_qedd_weixin);
		zhifubao = (ImageView) findViewById(R.id.iv_qedd_zhifubao);
		yinlian = (ImageView) findViewById(R.id.iv_qedd_yinlian);
		// Icons must match the default zhifufangshi before the user touches anything.
		xuanzezhifu(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		shujuqingqiu();// 每次回到页面都刷新订单（地址可能已修改）并查询是否已付款
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.querendingdan_back:
			finish();
			break;
		case R.id.rl_qrdd_xiugai:// 修改地址
			// Passes the product, count, taste and order number from the last order reply, so the
			// order can be rebuilt with the new address.
			Intent intent = new Intent(this, XuanZeDiZhi.class);
			intent.putExtra("leibie", "1");
			intent.putExtra("shangpinId", shangpinId);
			intent.putExtra("shangpinshuliang", shangpinshuliang);
			intent.putExtra("buyType", getIntent().getStringExtra("buyType"));
			intent.putExtra("kouwei", kouweiString);
			intent.putExtra("tuanhao", "");
			intent.putExtra("dingdanhao", dingdanhao);
			startActivity(intent);// 选中地址后XuanZeDiZhi用原订单号重新下单，回到本页时onResume刷新
			break;
		case R.id.rl_qedd_weixin:
			xuanzezhifu(1);
			break;
		case R.id.rl_qedd_zhifubao:
			xuanzezhifu(2);
			break;
		case R.id.rl_qedd_yinlian:
			xuanzezhifu(3);
			break;
		// Paying is a chain: save the remark first, then request payment only if the save
		// succeeds.
		case R.id.tv_qrdd_zhifu:
			xiugaidingdan();
			break;
		default:
			break;
		}
	}

	// 选择支付方式
	private void xuanzezhifu(int fangshi) {
		// Store the choice first; zhifu and fangshimingcheng read it later.
		zhifufangshi = fangshi;
		weixin.setImageResource(fangshi == 1 ? R.drawable.icon_xuanzhong2x : R.drawable.icon_xuandai2x);
		zhifubao.setImageResource(fangshi == 2 ? R.drawable.icon_xuanzhong2x : R.drawable.icon_xuandai2x);
		yinlian.setImageResource(fangshi == 3 ? R.drawable.icon_xuanzhong2x : R.drawable.icon_xuandai2x);
	}

	/**
	 * Label shown on the success page. Any value other than 1 or 2 is reported as 银联.
	 */
	private String fangshimingcheng() {
		if (zhifufangshi == 1) {
			return "微信支付";
		} else if (zhifufangshi == 2) {
			return "支付宝支付";
		}
		return "银联支付";
	}

	// 订单信息
	private void shujuqingqiu() {
		// After the views are filled, this also checks whether the order is already paid. A return
		// to this page after paying therefore moves on by itself.
		HashMap<String, String> map = MyUtils.getMap();
		map.put("orderNo", dingdanhao);
		map.put("token", SPrefUtils.getToken());
		HTTPUtils.postVolley(this, Constans.querendingdanshangpin, map, new VolleyListener() {
			
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					if (jsonObject.getBoolean("state")) {
						JSONObject xinxi = jsonObject.getJSONObject("orderDetail");
						JSONObject dizhiObject = xinxi.getJSONObject("address");
						JSONObject shangpinObject = xinxi.getJSONObject("order");
						
						// An attr other than "1" or "2" leaves the previous label unchanged.
						if (dizhiObject.getString("attr").equals("1")) {
							leixing.setText("家庭");
						} else if (dizhiObject.getString("attr").equals("2")) {
							leixing.setText("公司");
						}
						xingming.setText(dizhiObject.getString("name"));
						dianhua.setText(dizhiObject.getString("phone"));
						dizhi.setText(dizhiObject.getString("province")
								+ dizhiObject.getString("city")
								+ dizhiObject.getString("area")
								+ dizhiObject.getString("address"));
						
						// pic is a relative path joined to Constans.TuPian; when it is empty the
						// old image stays.
						if (!TextUtils.isEmpty(shangpinObject.getString("pic"))) {
							UILUtils.displayImage(QueRenDingDan.this, Constans.TuPian + shangpinObject.getString("pic"), tupian);
						}
						shangpinId = shangpinObject.getString("sellerWareId");
						shangpinmingcheng = shangpinObject.getString("wareName");
						mingcheng.setText(shangpinmingcheng);
						goumaifangshi.setText(shangpinObject.getString("type"));
						kouweiString = shangpinObject.getString("taste");
						// getString turns a JSON null into the text "null". Both that and "" count
						// as no taste and are stored as "", so the address page never gets "null".
						if (!TextUtils.isEmpty(kouweiString) && !kouweiString.equals("null")) {
							kouwei.setText("口味：" + kouweiString);
							kouwei.setVisibility(View.VISIBLE);
						} else {
							// INVISIBLE keeps the row's space, so the layout does not shift.
							kouwei.setVisibility(View.INVISIBLE);
							kouweiString = "";
						}
						shangpinshuliang = shangpinObject.getString("num");
						// Prices are parsed from strings into BigDecimal, so no binary rounding
						// occurs. With price "12.50", num "3" and fee "5", the goods total is
						// 37.50 and zhifujine is "42.50".
						BigDecimal danjia = new BigDecimal(shangpinObject.getString("price"));
						BigDecimal feiyong = new BigDecimal(shangpinObject.getString("distributionFee"));
						BigDecimal shangpinzongjia = danjia.multiply(new BigDecimal(shangpinshuliang));
						// Kept as the formatted string; the success page receives exactly what was
						// shown.
						zhifujine = format.format(shangpinzongjia.add(feiyong));
						jiage.setText("￥" + format.format(danjia));
						shuliang.setText("x" + shangpinshuliang);
						zongjia.setText("￥" + format.format(shangpinzongjia));
						peisongfei.setText("￥" + format.format(feiyong));
						zhifuqian.setText("￥" + zhifujine);
						
						// Runs only after zhifujine and shangpinmingcheng are set, because the
						// success intent carries them.
						zhifujiancha();
					} else {
						ToastUtils.showCustomToast(QueRenDingDan.this, jsonObject.getString("msg"));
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

	// 修改订单（保存备注说明），成功后去支付
	private void xiugaidingdan() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("orderNo", dingdanhao);
		// The remark is trimmed. An empty remark is still sent as "", since postVolley drops only
		// null values.
		map.put("buyerRemark", shuoming.getText().toString().trim());
		HTTPUtils.postVolley(this, Constans.xiugaidingdan, map, new VolleyListener() {
			
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					if (jsonObject.getBoolean("state")) {
						zhifu();
					} else {
						ToastUtils.showCustomToast(QueRenDingDan.this, jsonObject.getString("msg"));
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

	// 支付
	private void zhifu() {
		String url;
		// Choice 3 stops here with a toast, and no request is sent.
		if (zhifufangshi == 1) {
			url = Constans.weixinxinxi;
		} else if (zhifufangshi == 2) {
			url = Constans.zhifubaoxinxi;
		} else {
			ToastUtils.showCustomToast(this, "暂不支持银联支付");
			return;
		}
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("orderNo", dingdanhao);
		HTTPUtils.postVolley(this, url, map, new VolleyListener() {
			
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					// The server message is shown whatever the state. The page then moves on only
					// if the paid check reports isPay.
					ToastUtils.showCustomToast(QueRenDingDan.this, jsonObject.getString("msg"));
					zhifujiancha();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
		});
	}

	// 查询订单是否已付款，已付款进入支付成功页
	private void zhifujiancha() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("orderNo", dingdanhao);
		HTTPUtils.postVolley(this, Constans.querendingdanhao, map, new VolleyListener() {
			
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					if (jsonObject.getBoolean("state")) {
						// An unpaid order leaves the page as it is, with no message.
						if (jsonObject.getBoolean("isPay")) {
							Intent intent = new Intent(QueRenDingDan.this, ZhiFuChengGong.class);
							intent.putExtra("jiage", zhifujine);
							intent.putExtra("mingcheng", shangpinmingcheng);
							// payTime is passed on unformatted.
							intent.putExtra("shijian", jsonObject.getString("payTime"));
							intent.putExtra("fangshi", fangshimingcheng());
							intent.putExtra("danhao", dingdanhao);
							startActivity(intent);
							// Finished so that back from the success page does not return to an
							// order that is already paid.
							finish();
						}
					} else {
						ToastUtils.showCustomToast(QueRenDingDan.this, jsonObject.getString("msg"));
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
}
