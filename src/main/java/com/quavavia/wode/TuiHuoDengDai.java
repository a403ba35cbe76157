/*
 * Shows the details of one refund or return request and adapts the screen to a status code passed
 * in by the launching screen. initUI binds the views and builds the support dialog, then posts the
 * return id to the getReturnInfo service. A successful reply fills the text fields and keeps the
 * review note and the order object; only then does it call jiemianxianshi to choose which panels
 * and button to show. The middle button acts on the same status: "2" offers a call to support, and
 * "3" reopens the after-sale form, prefilled from the stored order and the shown text.
 */
package com.quavavia.wode;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.dingdan.ShengQingShanHou;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退款退货  -  等待审核-退款中
 */
public class TuiHuoDengDai extends BaseActvity implements OnClickListener{

	private TextView leixing,jine,yuanyin,shuoming,biaohao,shijian,biaoti,xiugaishenqing,shibai;
	private LinearLayout dengdaizhuangtai;
	private RelativeLayout tuikuanzhong,tuikuanshibai,cexiaotuikuan;
	private Dialog dlgm;
	private TextView tcbiaoti,tcneirong;
	private View fenxian;
	private DecimalFormat format;
	/**
	 * zhuangtai is the status from the "zhuangtai" extra, read once in initUI; tuikuanshuoming
	 * keeps the reply's checkExp note for the failure panel.
	 */
	private String tuikuanshuoming,zhuangtai;
	/**
	 * Order record from the last successful reply; clicks under status "3" read total, price, num,
	 * status and id from it.
	 */
	private JSONObject dingdanObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuihuodengdai);
		initUI();
	}
	
	private void initUI() {
		format = new DecimalFormat("0.00");
		zhuangtai  = getIntent().getStringExtra("zhuangtai");
		findViewById(R.id.tuihuozhong_back).setOnClickListener(this);
		leixing = (TextView) findViewById(R.id.tv_thdd_leixing);
		jine = (TextView) findViewById(R.id.tv_thdd_jine);
		yuanyin = (TextView) findViewById(R.id.tv_thdd_yuanyin);
		shuoming = (TextView) findViewById(R.id.tv_thdd_shuoming);
		biaohao = (TextView) findViewById(R.id.tv_thdd_bianhao);
		shijian = (TextView) findViewById(R.id.tv_thdd_shijian);
		biaoti = (TextView) findViewById(R.id.tv_thz_zhuangtai);
		xiugaishenqing = (TextView) findViewById(R.id.tv_thdd_zhongjiananniu);
		xiugaishenqing.setOnClickListener(this);
		dengdaizhuangtai = (LinearLayout) findViewById(R.id.ll_thdd_shenhezhong);
		tuikuanzhong = (RelativeLayout) findViewById(R.id.rl_thdd_tuikuanzhong);
		tuikuanshibai = (RelativeLayout) findViewById(R.id.rl_thdd_tuikuanshibai);
		shibai = (TextView) findViewById(R.id.tv_thdd_tuikuanshibai);
		fenxian = findViewById(R.id.v_thdd_zhongjiananniu);
		cexiaotuikuan = (RelativeLayout) findViewById(R.id.rl_thdd_cexiaotuikuan);
		creatDialog();
		shujuqing();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tuihuozhong_back:
			finish();
			break;
		case R.id.tv_thdd_zhongjiananniu:
			// Statuses "1" and "4" hide this button in jiemianxianshi, so only "2" and "3" are
			// handled here.
			if (zhuangtai.equals("2")) {
				LXKFDialog();
			} else if (zhuangtai.equals("3")) {
				Intent intent=new Intent(this,ShengQingShanHou.class);
				try {
					double zongjia = Double.parseDouble(dingdanObject.getString("total"));
					double danjia = Double.parseDouble(dingdanObject.getString("price"));
					int shuliang = Integer.valueOf(dingdanObject.getString("num"));
					// Freight is whatever the total exceeds the goods cost: total 25.00, price
					// 10.00 and num 2 give 25.00 - 20.00 = 5.0, sent as the string "5.0".
					double yunfei = zongjia - (shuliang*danjia);
					
					intent.putExtra("yemianjinru", "2");
					// Order status "4" maps to category "1" for the after-sale form, and any other
					// status maps to "2".
					if(dingdanObject.getString("status").equals("4")){
						intent.putExtra("leibie", "1");
					}else{
						intent.putExtra("leibie", "2");
					}
					intent.putExtra("dingdanId", dingdanObject.getString("id"));
					intent.putExtra("zongjia", String.valueOf(zongjia));
					intent.putExtra("yunfei", String.valueOf(yunfei));
					intent.putExtra("xianshizongjia", jine.getText().toString().trim());
					intent.putExtra("xianshiyuanyin", yuanyin.getText().toString().trim());
					intent.putExtra("xianshishuoming", shuoming.getText().toString().trim());
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	private void creatDialog() {
		dlgm = new Dialog(this,R.style.mydlgstyle);
		// Replaced by the setContentView below; the dialog shows the separately inflated layout,
		// the instance whose title and content views are kept in fields, so text set on them is
		// what appears.
		dlgm.setContentView(R.layout.dialog_alert);

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_alert, null);
		tcneirong = (TextView) layout.findViewById(R.id.dangedaohang_neirong);
		tcbiaoti = (TextView) layout.findViewById(R.id.tv_tc_biaoti);
		dlgm.setContentView(layout);
	}
	
	private void LXKFDialog() {
		tcbiaoti.setText("提示：您确定是否联系客服");
		tcneirong.setText("400-000-0000");

		// Listeners are attached again on each call; dlgm.findViewById searches the shown layout,
		// the same one that holds tcbiaoti and tcneirong.
		dlgm.findViewById(R.id.dialog_daishangkexueyuan_quxiao)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlgm.dismiss();
					}
				});
		dlgm.findViewById(R.id.dialog_daishangkexueyuan_queding)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The number is read back from the displayed content text, so changing the
						// text set above changes the number dialled; ACTION_DIAL opens the dialer
						// with it filled in rather than placing the call.
						Uri uri = Uri.parse("tel:"
								+ tcneirong.getText().toString().trim());
						startActivity(new Intent(Intent.ACTION_DIAL, uri));
						dlgm.dismiss();
					}
				});
		dlgm.show();
	}
	
	private void shujuqing() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("returnId", getIntent().getStringExtra("fuwuId"));
		HTTPUtils.postVolley(TuiHuoDengDai.this,
				"https://www.shop.example/webservice//xnyx/return/getReturnInfo", map,
				new VolleyListener() {
			
			@Override
			public void onResponse(String arg0) {
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						if(jsonObject.getBoolean("state")){
							JSONObject object = jsonObject.getJSONObject("returnInfo");
							JSONObject xinxi = object.getJSONObject("applyInfo");
							if(xinxi.getString("type").equals("1")){//类型为1是退款 2是退货
								leixing.setText("退款");
							}else if(xinxi.getString("type").equals("2")){
								leixing.setText("退货退款");
							}
							// The price string goes through BigDecimal into the two-decimal
							// pattern, so "12.5" shows as "12.50".
							jine.setText(format.format(new BigDecimal(xinxi.getString("price"))));
							yuanyin.setText(xinxi.getString("applyExp"));
							shuoming.setText(xinxi.getString("memo"));
							biaohao.setText(xinxi.getString("returnNo"));
							shijian.setText(xinxi.getString("createTime"));
							tuikuanshuoming = xinxi.getString("checkExp");
							dingdanObject = object.getJSONObject("orderInfo");
							// Called last so that tuikuanshuoming and dingdanObject are set before
							// the layout for the status is chosen.
							jiemianxianshi();
						}else{
							// When state is false, the server's msg is shown as a toast and the
							// screen keeps its inflated layout.
							ToastUtils.showCustomToast(TuiHuoDengDai.this, jsonObject.getString("msg"));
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
	 * 界面显示
	 */
	private void jiemianxianshi() {
		// Each status makes its own panel visible and sets the button's label and visibility; a
		// status outside "1" to "4" leaves every panel as the layout file defines it.
		if(zhuangtai.equals("1")){//等待平台处理退款申请
			biaoti.setText("等待示例商城平台处理退款申请");
			xiugaishenqing.setVisibility(View.GONE);
			dengdaizhuangtai.setVisibility(View.VISIBLE);
			fenxian.setVisibility(View.VISIBLE);
		}else if(zhuangtai.equals("2")){//退款处理中
			biaoti.setText("退款处理中");
			xiugaishenqing.setText("联系客服");
			xiugaishenqing.setVisibility(View.VISIBLE);
			tuikuanzhong.setVisibility(View.VISIBLE);
		}else if(zhuangtai.equals("3")){//退款申请失败
			biaoti.setText("退款申请失败");
			xiugaishenqing.setText("再次提交申请");
			xiugaishenqing.setVisibility(View.VISIBLE);
			tuikuanshibai.setVisibility(View.VISIBLE);
			shibai.setText(tuikuanshuoming);
		}else if(zhuangtai.equals("4")){//撤销退款
			biaoti.setText("撤销退款");
			cexiaotuikuan.setVisibility(View.VISIBLE);
			xiugaishenqing.setVisibility(View.GONE);
			fenxian.setVisibility(View.VISIBLE);
		}
	}
}
