/*
 * Collects a complaint title and content from two text fields and, when the confirm button is
 * tapped, posts them to the server with the saved token. Content that is empty after trimming is
 * rejected with a toast before any request is made, while the title may be empty. A response whose
 * state is true shows the server message and closes the screen. Any other state shows the message
 * and leaves the screen open so the user can edit and resend.
 */
package com.quavavia.wode;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉页面
 *
 */
public class TouSu extends BaseActvity implements OnClickListener{
	
	private EditText yijian;
	/**
	 * Trimmed content, read again on every submit.
	 */
	private String neirong;
	private EditText biaoti;
	private String tuosubiaoti;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodetousu);
		
		initUI();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		findViewById(R.id.tousu_back).setOnClickListener(this);
		findViewById(R.id.b_wdts_queren).setOnClickListener(this);
		yijian = (EditText) findViewById(R.id.et_wdst_neirong);
		biaoti = (EditText) findViewById(R.id.et_wdst_biaoti);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tousu_back:
			finish();
			break;
		case R.id.b_wdts_queren:
			yijian();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交投诉
	 */
	private void yijian() {
		// Trimming first means content made only of spaces counts as empty and is rejected.
		neirong = yijian.getText().toString().trim();
		tuosubiaoti = biaoti.getText().toString().trim();
		if (TextUtils.isEmpty(neirong)) {
			ToastUtils.showCustomToast(this, "意见内容不能为空");
		}else {
			// Parameters start from the map given by MyUtils.getMap, with token, title and content
			// added.
			HashMap<String, String> map = MyUtils.getMap();
			map.put("token", SPrefUtils.getToken());
			map.put("title", tuosubiaoti);
			map.put("content", neirong);
			HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/personal/addMyComplaint", map, new VolleyListener() {
				
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// A missing or non-boolean state makes getBoolean throw, so no toast
						// appears and the screen stays open.
						if (jsonObject.getBoolean("state")) {
							ToastUtils.showCustomToast(TouSu.this, jsonObject.getString("msg"));
							finish();
						}else {
							ToastUtils.showCustomToast(TouSu.this, jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			});
		}

	}

}
