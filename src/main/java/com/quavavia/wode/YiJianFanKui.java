/*
 * Screen where the user types feedback and submits it. The confirm button trims the text and
 * rejects blank input with a toast; otherwise it posts the stored token and the text to the
 * feedback endpoint. A true "state" in the JSON reply opens a non-cancelable dialog whose button
 * closes the screen, and a false one shows the server's "msg". The back button finishes the
 * screen.
 */
package com.quavavia.wode;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈页面
 *
 */
public class YiJianFanKui extends BaseActvity implements OnClickListener{
	
	private EditText yijian;
	/**
	 * Last submitted trimmed text; only set in yijian.
	 */
	private String neirong;
	private Dialog chenggongdialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodeyijianfankui);
		
		initUI();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		findViewById(R.id.yijianfankui_back).setOnClickListener(this);
		findViewById(R.id.b_yjfk_queren).setOnClickListener(this);
		yijian = (EditText) findViewById(R.id.et_yjfk_neirong);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yijianfankui_back:
			finish();
			break;
		case R.id.b_yjfk_queren:
			yijian();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交意见
	 */
	private void yijian() {
		neirong = yijian.getText().toString().trim();
		// Because the text was trimmed first, whitespace-only input is rejected here.
		if (TextUtils.isEmpty(neirong)) {
			ToastUtils.showCustomToast(this, "意见内容不能为空");
		}else {
			HashMap<String, String> map = MyUtils.getMap();
			map.put("token", SPrefUtils.getToken());
			map.put("content", neirong);
			HTTPUtils.postVolley(this, Constans.yijianfankui, map, new VolleyListener() {
				
				@Override
				public void onResponse(String response) {
					try {
						// A reply that is not JSON, or lacks "state" or "msg", is only logged and
						// the user sees nothing.
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getBoolean("state")) {
							chenggongdialog();
						}else {
							ToastUtils.showCustomToast(YiJianFanKui.this, jsonObject.getString("msg"));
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

	/**
	 * 提交成功的对话框，点确定关闭页面
	 */
	private void chenggongdialog() {
		chenggongdialog = new Dialog(this, R.style.mydlgstyle);
		chenggongdialog.setContentView(R.layout.dialog_yijianfankui);
		// Back cannot dismiss it; only its button closes it, and that also finishes the activity.
		chenggongdialog.setCancelable(false);
		chenggongdialog.findViewById(R.id.tx_yijianfankui_queding)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						chenggongdialog.dismiss();
						finish();
					}
				});
		chenggongdialog.show();
	}

}
