/*
 * Binds a new phone number in two steps: request an SMS code, then confirm with it. The launching
 * intent must carry an xinxi JSON string holding ptId, ptTp, memberNo and pic, which initUI parses
 * once. A successful code request stores the returned memcachedId in yanzhengId and starts the
 * 60-second TimeCount that locks the code button. The confirm step refuses to send until
 * yanzhengId is set. A successful bind saves the token and user fields through SPrefUtils and
 * opens MainActivity.
 */
package com.quavavia.wode;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.MainActivity;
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

public class BangDingShouJi extends BaseActvity implements View.OnClickListener{
	private EditText shoujihaoma;
	private EditText yanzhengma;
	private Button duanxinButton;
	private TimeCount timeCount;
	private String yanzhengId;
	private JSONObject xinxi;
	private String number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodegenghuanshouji);
		initUI();
	}
	private void initUI() {
		try {
			// If the extra does not parse, the exception is only logged, xinxi stays null, and the
			// confirm step cannot build its request.
			xinxi = new JSONObject(getIntent().getStringExtra("xinxi"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		findViewById(R.id.genghuanshouji_back).setOnClickListener(this);
		findViewById(R.id.b_ghsj_queren).setOnClickListener(this);
		duanxinButton = (Button) findViewById(R.id.b_ghsj_yanzheng);
		duanxinButton.setOnClickListener(this);
		
		shoujihaoma = (EditText) findViewById(R.id.et_ghsj_shoujji);
		yanzhengma = (EditText) findViewById(R.id.ed_ghsj_yanzhengma);
		
		// The timer runs 60 000 ms in total with a tick every 1000 ms. It is started only after
		// the server accepts a code request.
		timeCount = new TimeCount(60000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.genghuanshouji_back:
			finish();
			break;
		case R.id.b_ghsj_yanzheng:
			huquyanzhenghao();
			break;
		case R.id.b_ghsj_queren:
			bangdingshouji();
			break;
		}
	}
	/**
	 * 获取验证码
	 */
	private void huquyanzhenghao() {
		number = shoujihaoma.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			ToastUtils.showCustomToast(this, "手机号码不能为空");
		}else if (number.length() != 11) {
			ToastUtils.showCustomToast(this, "手机号码位数不对");
		}else {
			HashMap<String, String> map = MyUtils.getMap();
			map.put("phone", number);
			
			HTTPUtils.postVolley(this, "https://www.api.example/webservice//verCode/getVerCode", map, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getBoolean("state")) {
							// The bind request sends this id back as memcachedId. Until it is set,
							// bangdingshouji only shows a prompt.
							yanzhengId = jsonObject.getString("memcachedId");
							timeCount.start();
						}else {
							ToastUtils.showCustomToast(BangDingShouJi.this, jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * 更换手机号
	 */
	private void bangdingshouji() {
		HashMap<String, String> map = MyUtils.getMap();
		try {
			
			if (TextUtils.isEmpty(shoujihaoma.getText().toString().trim())) {
				ToastUtils.showCustomToast(this, "手机号码不能为空");
			}else if (!(shoujihaoma.getText().toString().trim().length() == 11)) {
				ToastUtils.showCustomToast(this, "手机号码位数不对");
			}else if (TextUtils.isEmpty(yanzhengma.getText().toString().trim())) {
				ToastUtils.showCustomToast(this, "验证码不能为空");
			}else if (TextUtils.isEmpty(yanzhengId)) {
				ToastUtils.showCustomToast(this, "您还没有短信验证");
			}else {
				// The phone is read again from the field, so the request uses whatever the box
				// holds now, not necessarily the number the code was sent to.
				map.put("phone", shoujihaoma.getText().toString().trim());
				map.put("code", yanzhengma.getText().toString().trim());
				map.put("memcachedId", yanzhengId);
				// getString throws JSONException if a key is missing. The outer catch then logs
				// it, and no request is sent.
				map.put("ptId", xinxi.getString("ptId"));
				map.put("ptTp", xinxi.getString("ptTp"));
				map.put("memberNo", xinxi.getString("memberNo"));
				map.put("pic", xinxi.getString("pic"));
				
				HTTPUtils.postVolley(this, "https://www.api.example/webservice//xnyx/personal/doBindding", map, new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("state")) {
								JSONObject user = jsonObject.getJSONObject("user");
								SPrefUtils.setString("token", jsonObject.getString("token"));
								// The user id comes back as a string and must hold a decimal
								// integer for parseInt.
								SPrefUtils.setInt("usrId", Integer.parseInt(user.getString("id")));
								SPrefUtils.setString("usrHead", user.getString("pic"));
								SPrefUtils.setString("usrName", user.getString("nickname"));
								SPrefUtils.setString("usrTel", user.getString("phone"));
								Intent intent = new Intent(BangDingShouJi.this,MainActivity.class);
								intent.putExtra("xianshi", "5");
								startActivity(intent );
							}else {
								ToastUtils.showCustomToast(BangDingShouJi.this, jsonObject.getString("msg"));
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			duanxinButton.setText("重新验证");
			// Re-enables the code button when the 60 seconds end, so a new code can be requested.
			duanxinButton.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			duanxinButton.setClickable(false);
			// Integer division truncates, so 42 500 ms remaining shows as 42秒. The button is made
			// unclickable again on every tick.
			duanxinButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
