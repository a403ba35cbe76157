/*
 * Shows one question-and-answer pair, passed in by the launching Intent as the "wenti" and "daan"
 * extras, with a back button that closes the screen.
 */
package com.quavavia.shouye;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.Constans;

public class ChangJianWenTi extends BaseActvity implements View.OnClickListener{
	private TextView wenti,daan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changjianwenti);
		initUI();
	}

	private void initUI() {
		// Adds this activity to the shared Constans.quanbuyemian collection.
		Constans.quanbuyemian.add(this);
		findViewById(R.id.changjianwenti_back).setOnClickListener(this);
		wenti=(TextView) findViewById(R.id.tv_cjwt_wenti);
		daan=(TextView) findViewById(R.id.tv_cjwt_daan);
		// A missing extra gives null from getStringExtra, and setText shows null as empty text.
		wenti.setText(getIntent().getStringExtra("wenti"));
		daan.setText(getIntent().getStringExtra("daan"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changjianwenti_back:
			finish();
			break;
		default:
			break;
		}
	}

}
