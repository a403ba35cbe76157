/*
 * Shows the phone number saved under "usrTel" in preferences, or a placeholder when it is empty.
 * Its confirm button opens BangDingShouJi with an empty JSON "xinxi" extra and closes this screen.
 */
package com.quavavia.wode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.SPrefUtils;

import org.apache.http.util.TextUtils;

public class ShouJi extends BaseActvity implements View.OnClickListener{

	private TextView shoujihaoma;
	private TextView zanwu;
	private RelativeLayout you;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodebangdingshouji);
		initUI();
	}

	/**
	 * Reads the saved number only once when the screen is created, so a number changed while this
	 * screen stays open does not show here.
	 */
	private void initUI() {
		findViewById(R.id.bangdingshouji_back).setOnClickListener(this);
		findViewById(R.id.b_bdsj_queren).setOnClickListener(this);
		shoujihaoma=(TextView) findViewById(R.id.tv_dbsj_shoujihaoma);
		zanwu=(TextView) findViewById(R.id.tv_bdsj_zanwu);
		you=(RelativeLayout) findViewById(R.id.rl_bdsj_you);
		// 手机号码为空时显示暂无
		if(TextUtils.isEmpty(SPrefUtils.getString("usrTel","" ))){
			you.setVisibility(View.GONE);
			zanwu.setVisibility(View.VISIBLE);
		}else{
			you.setVisibility(View.VISIBLE);
			zanwu.setVisibility(View.GONE);
			shoujihaoma.setText(SPrefUtils.getString("usrTel","" ));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bangdingshouji_back:
			finish();
			break;
		case R.id.b_bdsj_queren:
			// Closing after the start means pressing back on the binding screen does not return to
			// this one.
			startActivity(new Intent(ShouJi.this, BangDingShouJi.class).putExtra("xinxi", "{}"));
			finish();
			break;
		default:
			break;
		}
		
	}

}
