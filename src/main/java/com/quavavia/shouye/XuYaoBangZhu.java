/*
 * Shows a help screen. Question texts from a string-array resource fill a list, and a tap opens
 * ChangJianWenTi with the question and the answer at the same index. Both call controls open the
 * dialer with the same number already filled in, and back finishes the screen.
 */
package com.quavavia.shouye;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.ListviewForScrollview;
import com.quavavia.urtils.MyUtils;

public class XuYaoBangZhu extends BaseActvity implements View.OnClickListener {
	private String[] wenti;//  问题
	private String[] daan; //  答案  
	private ListviewForScrollview listView;
	private MyAdater myAdater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuyaobangzhu);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.xuyaobangzhu_back).setOnClickListener(this);
		listView = (ListviewForScrollview) findViewById(R.id.lv_spxq_xuyaobangzhu);
		findViewById(R.id.iv_xybz_poda1).setOnClickListener(this);
		findViewById(R.id.iv_sybz_boda).setOnClickListener(this);
		wenti = getResources().getStringArray(R.array.changjianwenti);
		// Read in parallel with wenti: the click handler uses one position for both arrays, so
		// daan needs at least as many entries as wenti.
		daan = getResources().getStringArray(R.array.wentidaan);
		listViewchushihua();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xuyaobangzhu_back:
			finish();
			break;
		case R.id.iv_xybz_poda1:// 拨打电话 
			// ACTION_DIAL only opens the dialer with the number prefilled; the user still has to
			// place the call.
			Uri uri = Uri.parse("tel:400-000-0000");
			Intent dhintent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(dhintent);
			break;
		case R.id.iv_sybz_boda:// 拨号电话1
			Uri uri1 = Uri.parse("tel:400-000-0000");
			Intent dhintent1 = new Intent(Intent.ACTION_DIAL, uri1);
			startActivity(dhintent1);
			break;
		}

	}

	/**
	 * Binds the question list. A tap copies wenti[arg2] and daan[arg2] into the "wenti" and "daan"
	 * extras.
	 */
	private void listViewchushihua() {
		myAdater = new MyAdater();
		listView.setAdapter(myAdater);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(XuYaoBangZhu.this,
						ChangJianWenTi.class);
				intent.putExtra("wenti", wenti[arg2]);
				intent.putExtra("daan", daan[arg2]);
				startActivity(intent);
			}
		});
	}

	class MyAdater extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from the question array alone; the answers are used only when a
			// row is tapped.
			return wenti.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns a constant, so the click handler reads the arrays by position instead of
			// going through getItem.
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.adapter_spxq_xuyaobangzhu, null);
			}
			TextView neirong = MyUtils.getViewFromVH(convertView,
					R.id.tv_spxq_xuyaobangzhu_wenti);
			neirong.setText(wenti[position]);
			return convertView;
		}
	}
}
