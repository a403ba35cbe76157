/*
 * Splash screen that decides between the first-run guide and the normal start. On first launch it
 * stores a marker preference, opens YinDaoYeActivity and finishes. Otherwise a one-second Timer
 * counts down on screen and then opens MainActivity; the skip button does the same at once. The
 * single Timer is cancelled on skip, at the end of the countdown and in onDestroy. Separately,
 * when a token is stored, it is posted to the server and the reply is ignored.
 */
package com.quavavia.splash;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.SPrefUtils;
import com.quavavia.volley.HTTPUtils;
import com.quavavia.volley.VolleyListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载页
 */
public class SplashActivity extends FragmentActivity implements View.OnClickListener {

	private TextView daojishi;
	/**
	 * Countdown start value: ticks show 4s, 3s, 2s, 1s, 0s one second apart from a one-second
	 * delay, so MainActivity opens about five seconds after start.
	 */
	private int shijian = 4;
	private Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.tv_jiazaiye_tiaoguo).setOnClickListener(this);
		daojishi = (TextView) findViewById(R.id.tv_jiazaiye_daojishi);
		// An empty stored value means the guide has never been shown; writing "yindao" before
		// leaving makes later launches take the countdown branch.
		if (TextUtils.isEmpty(SPrefUtils.getYindao())) {
			SPrefUtils.setString("yindao", "过了");
			MyUtils.openActivity(this, YinDaoYeActivity.class);
			finish();
		} else {
			refresh();
		}
		// This check runs in both branches, even after finish() has been called for the guide
		// path.
		if (!TextUtils.isEmpty(SPrefUtils.getToken())) {
			fuwwuqijilushijian();
		}

	}

	private void refresh() {
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				// TimerTask runs on a background thread, so the TextView update and the activity
				// switch are posted to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						daojishi.setText(shijian + "s");
						if (shijian == 0) {
							MyUtils.openActivity(SplashActivity.this,
									MainActivity.class);
							SplashActivity.this.finish();
							// Cancelling stops later ticks, but the decrement below still runs
							// once in this pass.
							timer.cancel();
						}
						shijian = shijian - 1;
					}
				});

			}
		}, 1000, 1000);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_jiazaiye_tiaoguo:
			MyUtils.openActivity(this, MainActivity.class);
			finish();
			timer.cancel();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks when the activity is closed some other way, such as the back key, so the
		// countdown cannot open MainActivity later.
		timer.cancel();
	}

	private void fuwwuqijilushijian() {
		HashMap<String, String> map = MyUtils.getMap();
		map.put("token", SPrefUtils.getToken());
		// Both callbacks are empty, so success or failure of this request changes nothing in the
		// app.
		HTTPUtils.postVolley(this, "https://www.shop-service.example/webservice/xnyx/personal/updateLoginInfo", map, new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {}
					@Override
					public void onResponse(String response) {}
				});
	}
	
}
