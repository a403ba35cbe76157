/*
 * Shows the static pingtuanguize layout, whose only wired control is the back button, which
 * finishes this activity and returns to the caller.
 */
package com.quavavia.shouye;

import android.os.Bundle;
import android.view.View;

import com.quavavia.BaseActvity;
import com.quavavia.R;

public class PingTuanGuiZe extends BaseActvity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingtuanguize);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.pingtuanguize_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pingtuanguize_back:
			finish();
			break;
		}
	}

}
