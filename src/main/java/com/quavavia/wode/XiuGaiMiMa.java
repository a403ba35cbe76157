/*
 * An Android screen that resets a password through an SMS code. The user first requests a code for
 * an 11-character phone number. A successful reply stores a server id and starts a 60-second
 * countdown that blocks the request button. The confirm step checks every field and requires that
 * stored id. It then posts the phone, new password, id and typed code, and closes the screen when
 * the server reports success.
 */
package com.quavavia.wode;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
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

public class XiuGaiMiMa extends BaseActvity implements OnClickListener {

	private EditText shoujihaoma;
	private EditText yanzhengma;
	private EditText shezhemima;
	private EditText querenmima;
	private Button yanzhengButton;
	private TimeCount timeCount;
	
	private String number;//手机号码
	private String code;//验证码
	private String setup;//设置密码
	private String confirm;//确认密码
	
	/**
	 * Set only when a code request returns state true, and replaced by each later success; queren
	 * refuses to submit while it is empty, so a code must be requested first.
	 */
	private String yanzhengId;//验证码ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodexiugaimima);
		initUI();	
	}
	
	private void initUI() {
		
		findViewById(R.id.wangjimima_back).setOnClickListener(this);
		shoujihaoma = (EditText) findViewById(R.id.wangjimima_shoujji);
		yanzhengma = (EditText) findViewById(R.id.wangjimami_yanzhengma);
		shezhemima = (EditText) findViewById(R.id.wangjimima_shezhimima);
		querenmima = (EditText) findViewById(R.id.wangjimima_querenmima);
		
		yanzhengButton = (Button) findViewById(R.id.b_wangjimima_yanzheng);
		yanzhengButton.setOnClickListener(this);
		findViewById(R.id.b_wangjimima_queren).setOnClickListener(this);
		
		// 60000 ms in 1000 ms steps gives about sixty ticks, each redrawing the remaining seconds
		// on the button.
		timeCount = new TimeCount(60000,1000);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.wangjimima_back:
				finish();
				break;
			case R.id.b_wangjimima_yanzheng://获取验证码
				huquyanzhenghao();
				break;
			case R.id.b_wangjimima_queren://确认修改
				queren();
				break;
		}
		
	}

	/**
	 * 获取验证码
	 */
	private void huquyanzhenghao(){
		// queren reads this box again instead of reusing this field.
		number = shoujihaoma.getText().toString().trim();
		
		if(TextUtils.isEmpty(number)){
			ToastUtils.showCustomToast(this, "手机号码不能为空");
		}else if(number.length()!=11){
			ToastUtils.showCustomToast(this, "手机号码位数不对");
		}else{
			HashMap<String, String> map = MyUtils.getMap();
			map.put("phone", number);
			HTTPUtils.postVolley(this, "https://www.mall.example/webservice//verCode/getVerCode", map, new VolleyListener() {				
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// A reply lacking "state" or "msg" throws JSONException, which is only
						// printed, so the user sees no toast.
						if(jsonObject.getBoolean("state")){
							yanzhengId = jsonObject.getString("memcachedId");
							// The countdown starts only after the server accepts the request, so a
							// refused number leaves the button usable.
							timeCount.start();
						}else{
							ToastUtils.showCustomToast(XiuGaiMiMa.this, jsonObject.getString("msg"));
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
	 * 确认修改密码
	 */
	private void queren(){
		number = shoujihaoma.getText().toString().trim();
		code = yanzhengma.getText().toString().trim();
		setup = shezhemima.getText().toString().trim();
		confirm = querenmima.getText().toString().trim();
		
		if(TextUtils.isEmpty(number)){
			ToastUtils.showCustomToast(this, "手机号码不能为空");
		}else if(TextUtils.isEmpty(code)){
			ToastUtils.showCustomToast(this, "验证码不能为空");
		}else if(TextUtils.isEmpty(setup)){
			ToastUtils.showCustomToast(this, "设置登录密码不能为空");
		}else if(TextUtils.isEmpty(confirm)){
			ToastUtils.showCustomToast(this, "确认登录密码不能为空");
		}else if(!setup.equals(confirm)){
			ToastUtils.showCustomToast(this, "密码不一致");
		}else if(TextUtils.isEmpty(yanzhengId)){
			ToastUtils.showCustomToast(this, "您还没有短信验证");
		}else{
			HashMap<String, String> map = MyUtils.getMap();
			map.put("phone", number);
			map.put("password", setup);
			map.put("memcachedId", yanzhengId);
			map.put("code", code);
			HTTPUtils.postVolley(this, "https://www.mall.example/webservice//xnyx/personal/forgetPwd", map, new VolleyListener() {				
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// The server message below is toasted whether state is true or false; on
						// true the screen is finished first.
						if(jsonObject.getBoolean("state")){
							finish();
						}
						ToastUtils.showCustomToast(XiuGaiMiMa.this, jsonObject.getString("msg"));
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
	 * Drives the request button: each tick disables it, and the finish re-enables it with a retry
	 * label.
	 */
	class TimeCount extends CountDownTimer
	{
	    public TimeCount(long millisInFuture, long countDownInterval) {   
	              super(millisInFuture, countDownInterval);   
	    }   
	    @Override
	    public void onFinish() {//计时完毕时触发   
	    	yanzhengButton.setText("重新验证");
	    	yanzhengButton.setClickable(true);
	    }   
	    @Override
	    public void onTick(long millisUntilFinished){//计时过程显示   
	    	yanzhengButton.setClickable(false);
	    	// Integer division drops the fraction, so 45800 ms remaining shows 45秒.
	    	yanzhengButton.setText(millisUntilFinished /1000+"秒"); 
	    }
	}

}
