/*
 * Runs the settings screen. On open it shows the app's version name, read from the package
 * manager. Taps go to password change, an "about us" web page, feedback, or the phone dialer. The
 * dialer is filled with the number shown on screen. Logging out posts the stored token. Only after
 * the server confirms does it delete the token locally, set result code 0 and close.
 */
package com.quavavia.wode;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.shouye.XiangXiJianJie;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.urtils.ToastUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 *
 */
public class SheZhi extends BaseActvity implements android.view.View.OnClickListener{
	/**
	 * dianhua's displayed text doubles as the number to dial. banbenhao shows the version name.
	 */
	private TextView banbenhao,dianhua;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodeshezhi);
		initUI();
	}
	private void initUI(){
		findViewById(R.id.shezhi_back).setOnClickListener(this);
		findViewById(R.id.tv_shezhi_tuichu).setOnClickListener(this);
		findViewById(R.id.rl_shezhi_wangjimima).setOnClickListener(this);
		findViewById(R.id.rl_wd_guanyuwomen).setOnClickListener(this);
		findViewById(R.id.rl_wdsz_yijianfankui).setOnClickListener(this);
		findViewById(R.id.rl_wodeshezhi_kefudianhua).setOnClickListener(this);
        dianhua = (TextView)findViewById(R.id.tv_shezhi_dianhua);
        banbenhao = (TextView)findViewById(R.id.tv_shezhi_banbenhao);
        banbenhao.setText(getAppVersion());
	}
	@Override
	public void onClick(View v) {
	  switch (v.getId()) {
	case R.id.shezhi_back:
		finish();
		break;
	case R.id.rl_shezhi_wangjimima:
		startActivity(new Intent(SheZhi.this,XiuGaiMiMa.class));
		break;
	case R.id.rl_wd_guanyuwomen://关于我们
		Intent xqIntent = new Intent(this,XiangXiJianJie.class);
		xqIntent.putExtra("biaoti", "关于我们");
		xqIntent.putExtra("dizhi", "http://www.shop.example/xnyx/h5/richtext?type=4");
		startActivity(xqIntent);
		break;
	case R.id.rl_wdsz_yijianfankui://意见反馈
		startActivity(new Intent(SheZhi.this,YiJianFanKui.class));
		break;
	case R.id.rl_wodeshezhi_kefudianhua:
		// The number is read from the TextView at tap time. ACTION_DIAL only opens the dialer with
		// it filled in, and the user still places the call.
		Uri uri = Uri.parse("tel:"+dianhua.getText().toString()); 
	 	startActivity(new Intent(Intent.ACTION_DIAL, uri));		
	 	break;
	case R.id.tv_shezhi_tuichu:
		fuwuqiqingkong();
		break;

	default:
		break;
	}		
	}
	/**
	 * 获取当前版本号
	 */
	private String getAppVersion() {
		// An empty string is returned when the package lookup throws NameNotFoundException.
		String p = "";
		try {
			// 拿到包管理器
			PackageManager packageManager = getPackageManager();
			// 获取包的信息
			// 参数1：包名
			// 参数2：获取额外信息，如果没有额外的包可以直接写0
			PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
			// 获取版本号名称
			p = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return p;
	}
	/*
	 * 服务器清空服务器信息
	 */
	private void fuwuqiqingkong(){
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		HTTPUtils.postVolley(this, "https://www.shop.example/webservice//xnyx/personal/logout", map, new VolleyListener() {
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					// The token is removed only on a true "state", so a refused logout keeps the
					// user signed in and shows the server's "msg". Result code 0 equals
					// Activity.RESULT_CANCELED for a caller waiting on this screen.
					if (jsonObject.getBoolean("state")) {
						SPrefUtils.remove("token");
						setResult(0, new Intent());
						finish();
					}else {
						ToastUtils.showCustomToast(SheZhi.this, jsonObject.getString("msg"));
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
