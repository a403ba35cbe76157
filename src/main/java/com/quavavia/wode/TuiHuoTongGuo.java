/*
 * Shows an approved return: the reply to the getReturnInfo request fills in the applicant's
 * details and the receiver address, and decides whether logistics still need to be entered. The
 * shujuqingqiu callback sets the tianwuliu flag, which the click handler reads to decide whether
 * the logistics row opens TianXieWuLiu. That screen is started for a result, and a result with
 * data under request code 0 repeats the same request so the newly entered tracking details appear.
 * A separate button opens a dialog offering to call support.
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退货通过
 */
public class TuiHuoTongGuo extends BaseActvity implements OnClickListener{

	private TextView biaoti,renyuan,shoujihaoma,dizhi,beizhu,leixing,jine,yuanyin,shuoming,bianhao,shijian;
	private TextView wuliu,wuliudanhao,wuliugongsi;
	private LinearLayout yitianwuliu,weitianwuliu;
	/**
	 * True only after a reply whose emsNo is empty; until a reply arrives it is false, so the
	 * logistics row ignores taps.
	 */
	private boolean tianwuliu;
	private Dialog dlgm;
	private TextView tcbiaoti,tcneirong;
	private DecimalFormat format;
	/**
	 * Phone value from the reply, forwarded to TianXieWuLiu.
	 */
	private String haoma;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuihuotongguo);
		initUI();
	}
	
	private void initUI() {
		format = new DecimalFormat("0.00");
		findViewById(R.id.tuihuotongguo_back).setOnClickListener(this);
		wuliu = (TextView) findViewById(R.id.tv_thtg_tuihuowuliu);
		wuliu.setOnClickListener(this);
		biaoti = (TextView) findViewById(R.id.tv_thz_zhuangtai);
		renyuan = (TextView) findViewById(R.id.tv_tuihuorenyuan);
		shoujihaoma = (TextView) findViewById(R.id.tv_th_shoujihaoma);
		dizhi = (TextView) findViewById(R.id.tv_th_dizhi);
		beizhu = (TextView) findViewById(R.id.tv_th_beizhu);
		leixing = (TextView) findViewById(R.id.tv_th_leixing);
		jine = (TextView) findViewById(R.id.tv_th_jine);
		yuanyin = (TextView) findViewById(R.id.tv_th_yuanyin);
		shuoming = (TextView) findViewById(R.id.tv_th_shuoming);
		bianhao = (TextView) findViewById(R.id.tv_th_bianhao);
		shijian = (TextView) findViewById(R.id.tv_th_shijian);
		findViewById(R.id.tv_th_lianxikefu).setOnClickListener(this);
		yitianwuliu = (LinearLayout) findViewById(R.id.ll_thtg_yitianwuliu);
		wuliugongsi = (TextView) findViewById(R.id.tv_thtg_wuliugongsi);
		wuliudanhao = (TextView) findViewById(R.id.tv_thtg_wuliudanhao);
		weitianwuliu =  (LinearLayout) findViewById(R.id.ll_thtg_weitianxiewuliu);
		creatDialog();
		// The request runs after all view fields are bound, because its callback writes into them.
		shujuqingqiu();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tuihuotongguo_back:
			finish();
			break;
		case R.id.tv_thtg_tuihuowuliu:
			if(tianwuliu){
				intent = new Intent(TuiHuoTongGuo.this,TianXieWuLiu.class);
				intent.putExtra("fuwuId", getIntent().getStringExtra("fuwuId"));
				// Request code 0 is the one onActivityResult checks before reloading.
				intent.putExtra("haoma", haoma);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.tv_th_lianxikefu:
			LXKFDialog();
			break;
		}
	}

	private void shujuqingqiu(){
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		map.put("returnId", getIntent().getStringExtra("fuwuId"));
		HTTPUtils.postVolley(TuiHuoTongGuo.this,
				"https://www.shop.example/webservice//xnyx/return/getReturnInfo", map,
				new VolleyListener() {
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if(jsonObject.getBoolean("state")){
								JSONObject object = jsonObject.getJSONObject("returnInfo");
								JSONObject xinxi = object.getJSONObject("applyInfo");
								JSONObject lianxi = object.getJSONObject("receiverInfo");
								object.getJSONObject("orderInfo");
								haoma = object.getString("phone");
								// The header shows the applicant's reason text, the same value as
								// the reason field below.
								biaoti.setText(xinxi.getString("applyExp"));
								if(xinxi.getString("type").equals("1")){//类型为1是退款 2是退货
									leixing.setText("退款");
								}else if(xinxi.getString("type").equals("2")){
									leixing.setText("退货退款");
								}
								// The price string becomes a BigDecimal shown with two decimals,
								// so "8" appears as "8.00".
								jine.setText(format.format(new BigDecimal(xinxi.getString("price"))));
								yuanyin.setText(xinxi.getString("applyExp"));
								shuoming.setText(xinxi.getString("memo"));
								bianhao.setText(xinxi.getString("returnNo"));
								shijian.setText(xinxi.getString("createTime"));
								renyuan.setText(lianxi.getString("receiver"));
								shoujihaoma.setText(lianxi.getString("receiverPhone"));
								dizhi.setText(lianxi.getString("returnAddress"));
								beizhu.setText(lianxi.getString("returnRemark"));
								// TextUtils.isEmpty treats both null and "" as empty; with no
								// tracking number the unfilled panel shows and taps on the
								// logistics row are enabled.
								if(TextUtils.isEmpty(xinxi.getString("emsNo"))){
									weitianwuliu.setVisibility(View.VISIBLE);
									tianwuliu = true;
								}else{
									// With a tracking number already entered, the company and
									// number are shown, and the logistics row is recoloured with
									// the fengexian and black9 resources, while the false flag
									// makes taps on it do nothing.
									tianwuliu = false;
									yitianwuliu.setVisibility(View.VISIBLE);
									weitianwuliu.setVisibility(View.VISIBLE);
									wuliugongsi.setText(xinxi.getString("emsNm"));
									wuliudanhao.setText(xinxi.getString("emsNo"));
									wuliu.setBackgroundColor(getResources().getColor(R.color.fengexian));
									wuliu.setTextColor(getResources().getColor(R.color.black9));
								}
								
							}else{
								// A false state shows the server's msg as a toast and leaves the
								// fields as they were.
								ToastUtils.showCustomToast(TuiHuoTongGuo.this, jsonObject.getString("msg"));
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
	
	private void creatDialog() {
		dlgm = new Dialog(this,R.style.mydlgstyle);
		// Replaced by the next setContentView; the inflated layout is the one shown, so the title
		// and content views kept in fields are the visible ones.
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

		dlgm.findViewById(R.id.dialog_daishangkexueyuan_quxiao)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlgm.dismiss();
					}
				});
		// The number dialled is read from the displayed content text, and ACTION_DIAL only fills
		// it into the dialer.
		dlgm.findViewById(R.id.dialog_daishangkexueyuan_queding)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("tel:"
								+ tcneirong.getText().toString().trim());
						startActivity(new Intent(Intent.ACTION_DIAL, uri));
						dlgm.dismiss();
					}
				});
		dlgm.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent skips the reload, so only a result that carries an intent under
		// request code 0 fetches the return info again.
		if(data != null){
			if(requestCode == 0){
				shujuqingqiu();
			}
		}
	}
}
