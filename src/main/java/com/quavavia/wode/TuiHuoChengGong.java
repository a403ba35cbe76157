/*
 * Shows the details of one completed refund, fetched by the returnId passed in the fuwuId extra.
 * The response's returnInfo holds refundInfo, whose amount and time are shown as received, and
 * applyInfo, which supplies type, price, reason, note, number and creation time. The views are
 * filled only when state is true; otherwise the server message is shown as a toast.
 */
package com.quavavia.wode;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退货成功
 *
 */
public class TuiHuoChengGong extends BaseActvity implements OnClickListener{
	
	private TextView zongjia;
	private TextView shijian;
	private TextView tkleixing;
	private TextView tkjine;
	private TextView tkyuanyin;
	private TextView tkshuoming;
	private TextView tkbianhao;
	private TextView tkshijian;
	/**
	 * Two fixed decimals, used only for the applied price.
	 */
	private DecimalFormat format;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuihuochenggong);
		initUI();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		format = new DecimalFormat("0.00");
		findViewById(R.id.tuihuozhong_back).setOnClickListener(this);
		zongjia = (TextView) findViewById(R.id.tv_thcg_jine);
		shijian = (TextView) findViewById(R.id.tv_thcg_shijian);
		tkleixing = (TextView) findViewById(R.id.tv_thcg_tkleixing);
		tkjine = (TextView) findViewById(R.id.tv_thcg_tkjine);
		tkyuanyin = (TextView) findViewById(R.id.tv_thcg_tkyuanyin);
		tkshuoming = (TextView) findViewById(R.id.tv_thcg_tkshuoming);
		tkbianhao = (TextView) findViewById(R.id.tv_thcg_tkbianhao);
		tkshijian = (TextView) findViewById(R.id.tv_thcg_tkshijian);
		// The request is sent after every view is bound, because the callback writes into them.
		shujuqingqiu();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tuihuozhong_back:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 数据请求
	 */
	private void shujuqingqiu() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		// If the screen is started without the fuwuId extra, getStringExtra returns null for
		// returnId.
		map.put("returnId", getIntent().getStringExtra("fuwuId"));
		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/return/getReturnInfo", map, new VolleyListener() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.getBoolean("state")){
						JSONObject returnInfo = jsonObject.getJSONObject("returnInfo");
						JSONObject neirongh = returnInfo.getJSONObject("refundInfo");
						JSONObject xinxi = returnInfo.getJSONObject("applyInfo");
						// The refund amount is shown exactly as sent, unlike the price below,
						// which is reformatted.
						zongjia.setText(neirongh.getString("refundMoney"));
						shijian.setText(neirongh.getString("refundTime"));
						// A type of "1" shows refund only and "2" shows return and refund; any
						// other value leaves the text unchanged.
						if (xinxi.getString("type").equals("1")) {
							tkleixing.setText("退款");
						}else if (xinxi.getString("type").equals("2")) {
							tkleixing.setText("退货退款");
						}
						// E.g. a price of "100" is shown as "100.00".
						tkjine.setText(format.format(new BigDecimal(xinxi.getString("price"))));
						tkyuanyin.setText(xinxi.getString("applyExp"));
						tkshuoming.setText(xinxi.getString("memo"));
						tkbianhao.setText(xinxi.getString("returnNo"));
						tkshijian.setText(xinxi.getString("createTime"));
					}else{
						ToastUtils.showCustomToast(TuiHuoChengGong.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing key throws and stops the fill, so views set before it keep their
					// new text and the rest stay as they were.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}

}
