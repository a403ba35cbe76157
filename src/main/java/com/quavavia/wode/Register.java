/*
 * Runs the sign-up screen, where a phone number, SMS code and password become an account.
 * Requesting a code posts the phone number. On success it stores the returned memcachedId in
 * yanzhengId and starts a 60-second TimeCount that locks the code button. Tapping the agreement
 * icon flips yueduzhuangtai and swaps its image. register() then checks the fields, the agreement
 * flag and yanzhengId in a fixed order. It posts phone, password, memcachedId and code, and closes
 * the screen when the server reports success. So a code request must succeed before registration
 * can be sent.
 */
package com.quavavia.wode;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.shouye.XiangXiJianJie;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseActvity implements android.view.View.OnClickListener{
	private EditText shoujihaoma,yanzhengma,shezhemima,querenmima;
	private Button duanxinButton;
	/**
	 * yanzhengId stays null until a code request succeeds. The other four strings are overwritten
	 * from the inputs on each call that reads them.
	 */
	private String yanzhengId,number,code,setup,confirm;
	private ImageView ydtubiao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.woregister);
		initUI();
	}
	private void initUI(){
		findViewById(R.id.register_back).setOnClickListener(this);
		shoujihaoma =(EditText)findViewById(R.id.register_shoujji);
		yanzhengma = (EditText)findViewById(R.id.et_register_yanzhengma);
		shezhemima = (EditText)findViewById(R.id.et_register_shezhimima);
		querenmima = (EditText)findViewById(R.id.et_register_querenmima);
		duanxinButton = (Button)findViewById(R.id.b_register_yanzheng);
		duanxinButton.setOnClickListener(this);
		findViewById(R.id.b_register_queding).setOnClickListener(this);
		findViewById(R.id.im_zhuce_yuduzhuangtai).setOnClickListener(this);
		findViewById(R.id.tv_zhuce_yudu).setOnClickListener(this);
		findViewById(R.id.tv_zhuce_denglu).setOnClickListener(this);
		ydtubiao = (ImageView)findViewById(R.id.im_zhuce_yuduzhuangtai);
		ydtubiao.setOnClickListener(this);
		// The timer is built here because the code-request response calls timeCount.start(). It
		// runs 60000 ms in total and ticks every 1000 ms.
		timeCount = new TimeCount(60000, 1000);
	}
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.register_back:
		finish();
		break;
	case R.id.b_register_yanzheng://获取验证码
	   huquyanzhenghao();
		break;
	case R.id.b_register_queding://注册
		register();
		break;
	case R.id.im_zhuce_yuduzhuangtai:
		read();
		break;
	case R.id.tv_zhuce_yudu:
		// The agreement page opens in XiangXiJianJie, with its title in the "biaoti" extra and its
		// address in the "dizhi" extra.
		Intent xqIntent = new Intent(this,XiangXiJianJie.class);
		xqIntent.putExtra("biaoti", "协议");
		xqIntent.putExtra("dizhi", "http://www.shop.example/resource/static/h5/xnyx/protocol.html");
		startActivity(xqIntent);
		break;
	case R.id.tv_zhuce_denglu:
		finish();
		break;

	default:
		break;
		}
	}
	/**
	 * 获取短信验证码
	 */
	private void huquyanzhenghao() {
		// trim() strips only leading and trailing whitespace, so inner characters count toward the
		// length. "13800000000" passes with 11 characters, while a 10-digit entry stops with the
		// digit-count toast.
		number = shoujihaoma.getText().toString().trim();
		if(TextUtils.isEmpty(number)){
			ToastUtils.showCustomToast(this, "手机号码不能为空");
			return;
		}else if(number.length()!=11){
			ToastUtils.showCustomToast(this, "手机号码位数不对");
			return;
		}
		HashMap<String, String> map =MyUtils.getMap();
		map.put("phone",number);
		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//verCode/getVerCode", map, new VolleyListener() {
			
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					// Only a true "state" stores the memcachedId and starts the countdown.
					// Otherwise the server's "msg" is shown and any earlier yanzhengId is kept.
					if (jsonObject.getBoolean("state")) {
						yanzhengId = jsonObject.getString("memcachedId");
						timeCount.start();
					}else {
						ToastUtils.showCustomToast(Register.this, jsonObject.getString("msg"));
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
	 * The agreement flag starts false, so registration is refused until the icon has been tapped
	 * an odd number of times.
	 */
	private boolean yueduzhuangtai = false;
	private void read() {
		if (yueduzhuangtai ) {
			yueduzhuangtai = false;
			ydtubiao.setImageResource(R.drawable.icon_dlzcdx);
		}else {
			yueduzhuangtai = true;
			ydtubiao.setImageResource(R.drawable.icon_dlzcdxz);
		}
	}
	/**
	 * 注册
	 */
	private void register() {
		number = shoujihaoma.getText().toString().trim();
		 code = yanzhengma.getText().toString().trim();
		 setup = shezhemima.getText().toString().trim();
		 confirm = querenmima.getText().toString().trim();
		// The checks run in this order and only the first failure shows a toast. The request goes
		// out only when all of them pass. The Apache TextUtils.isEmpty treats null as empty, so a
		// missing yanzhengId blocks sending.
		if(TextUtils.isEmpty(code) ){
			ToastUtils.showCustomToast(this, "验证码不能为空");
		}else if(TextUtils.isEmpty(setup)){
			ToastUtils.showCustomToast(this, "设置登录密码不能为空");
		}else if(TextUtils.isEmpty(confirm)){
			ToastUtils.showCustomToast(this, "确认登录密码不能为空");
		}else if(!yueduzhuangtai){
			ToastUtils.showCustomToast(this, "您还未阅读协议");
		}else if(!setup.equals(confirm)){
			ToastUtils.showCustomToast(this, "密码不一致");
		}else if(TextUtils.isEmpty(yanzhengId)){
			ToastUtils.showCustomToast(this, "您没有短信验证");
		}else{
			HashMap<String, String> map =MyUtils.getMap();
			map.put("phone", number);
			map.put("password",setup);
			map.put("memcachedId", yanzhengId);
			map.put("code", code);
			HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/personal/register", map, new VolleyListener() {
				
				@Override
				public void onResponse(String arg0) {
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						// Success and failure both show the server's "msg". Only success closes
						// the screen.
						if (jsonObject.getBoolean("state")) {
							ToastUtils.showCustomToast(Register.this, jsonObject.getString("msg"));
							finish();
						}else {
							ToastUtils.showCustomToast(Register.this, jsonObject.getString("msg"));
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
	private TimeCount timeCount ;
	/**
	 * Counts down on the code button so a new code cannot be requested mid-countdown. onFinish
	 * makes the button clickable again with the retry text.
	 */
	class TimeCount extends CountDownTimer {      
        public TimeCount(long millisInFuture, long countDownInterval) {      
            super(millisInFuture, countDownInterval);      
        }      

        @Override      
        public void onFinish() {  
        	duanxinButton.setText("重新验证");
        	duanxinButton.setClickable(true);
        }      

        @Override      
        public void onTick(long millisUntilFinished){      
        	duanxinButton.setClickable(false);
        	// Integer division truncates the seconds. With 42,700 ms left the button reads "42秒".
        	duanxinButton.setText( (millisUntilFinished / 1000)+"秒");
        }
	}


}
