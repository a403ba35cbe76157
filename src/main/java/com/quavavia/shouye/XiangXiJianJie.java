/*
 * Displays a title taken from the "biaoti" extra and loads the page address given in the "dizhi"
 * extra into a WebView. The back control finishes the activity.
 */
package com.quavavia.shouye;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavavia.BaseActvity;
import com.quavavia.R;

public class XiangXiJianJie extends BaseActvity implements View.OnClickListener {
	private TextView biaoti;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiangxijianjie);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.xiangxijianjie_back).setOnClickListener(this);
		biaoti = (TextView) findViewById(R.id.xiangxijianjie_biaoti);
		biaoti.setText(getIntent().getStringExtra("biaoti"));
		WebView webUs = (WebView) findViewById(R.id.webView_xiangxijianjie);
		getIntent().getStringExtra("dizhi");
		webUs.loadUrl(getIntent().getStringExtra("dizhi"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiangxijianjie_back:
			this.finish();
			break;
		}

	}

}
