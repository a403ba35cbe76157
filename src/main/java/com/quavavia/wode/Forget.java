/*
 * Runs a password reset in two requests: the user enters an 11-character phone number and asks for
 * an SMS code, then submits that code with a new password typed twice. A successful code request
 * stores the server's memcachedId in yanzhengId and starts a 60-second countdown on the code
 * button. The reset request sends that id with the phone, code and password, and it is refused
 * locally until a code request has succeeded. Both requests go through HTTPUtils.postVolley and
 * read a JSON reply carrying a boolean state and a msg.
 */
package com.quavavia.wode;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 * 
 */
public class Forget extends BaseActvity implements View.OnClickListener {

	private EditText shoujihaoma;
	private EditText yanzhengma;
	private EditText shezhemima;
	private EditText querenmima;
	private String number;
	/**
	 * Set only by a successful code request and kept for the life of the activity; determine
	 * checks that it is non-empty before sending the reset.
	 */
	private String yanzhengId;
	private TimeCount timeCount;
	private Button yanzhengButton;
	private String code;
	private String setup;
	private String confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.woforget);
		initUI();

	}

	private void initUI() {
		findViewById(R.id.forget_back).setOnClickListener(this);
		yanzhengButton = (Button) findViewById(R.id.b_forget_yanzheng);
		yanzhengButton.setOnClickListener(this);
		findViewById(R.id.b_forget_queding).setOnClickListener(this);
		shoujihaoma = (EditText) findViewById(R.id.forget_shoujji);
		yanzhengma = (EditText) findViewById(R.id.et_forget_yanzhengma);
		shezhemima = (EditText) findViewById(R.id.et_forget_shezhimima);
		querenmima = (EditText) findViewById(R.id.et_forget_querenmima);
		// Counts down 60000 ms in 1000 ms steps, so the button shows the whole seconds left for
		// one minute.
		timeCount = new TimeCount(60000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_back:
			finish();
			break;
		case R.id.b_forget_yanzheng:
			verificatio();
			break;
		case R.id.b_forget_queding:
			determine();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void verificatio() {
		number = shoujihaoma.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			ToastUtils.showCustomToast(this, "手机号码不能为空");
		} else if (number.length() != 11) {
			ToastUtils.showCustomToast(this, "手机号码位数不对");
		} else {

			HashMap<String, String> map = MyUtils.getMap();
			map.put("phone", number);
			HTTPUtils.postVolley(this, "https://www.app-server.example/webservice//verCode/getVerCode", map,
					new VolleyListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// On state true the countdown starts only once the reply arrives;
								// on false the server's msg is shown and the button stays usable.
								if (jsonObject.getBoolean("state")) {
									yanzhengId = jsonObject
											.getString("memcachedId");
									timeCount.start();
								} else {
									ToastUtils.showCustomToast(Forget.this,
											jsonObject.getString("msg"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		}
	}

	/**
	 * 确定
	 */
	private void determine() {
		number = shoujihaoma.getText().toString().trim();
		code = yanzhengma.getText().toString().trim();
		setup = shezhemima.getText().toString().trim();
		confirm = querenmima.getText().toString().trim();
		// The checks run in this order and stop at the first failure, so an empty phone is
		// reported before an empty code; the confirmation must equal the password exactly after
		// trimming.
		if (TextUtils.isEmpty(number)) {
			ToastUtils.showCustomToast(this, "手机号码不能为空");
		} else if (TextUtils.isEmpty(code)) {
			ToastUtils.showCustomToast(this, "验证码不能为空");
		} else if (TextUtils.isEmpty(setup)) {
			ToastUtils.showCustomToast(this, "设置密码不能为空");
		} else if (!setup.equals(confirm)) {
			ToastUtils.showCustomToast(this, "密码不一致");
		} else if (TextUtils.isEmpty(yanzhengId)) {
			ToastUtils.showCustomToast(this, "您还没有短信验证");
		} else {
			HashMap<String, String> map = MyUtils.getMap();
			map.put("phone", number);
			map.put("password", setup);
			map.put("memcachedId", yanzhengId);
			map.put("code", code);
			HTTPUtils.postVolley(this, "https://www.app-server.example/webservice//xnyx/personal/forgetPwd", map,
					new VolleyListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// On success the screen closes, and the server's msg is shown
								// whether or not state is true.
								if (jsonObject.getBoolean("state")) {
									finish();
								}
								ToastUtils.showCustomToast(Forget.this,
										jsonObject.getString("msg"));

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the text and clickability that onTick turned off, so a new code can be
			// requested.
			yanzhengButton.setText("重新验证");
			yanzhengButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			yanzhengButton.setClickable(false);
			// Integer division floors the remaining time, e.g. 59400 ms left shows as 59秒.
			yanzhengButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
