/*
 * Shows a share list screen with a back button that closes the activity. The ListView's adapter
 * always reports ten rows and reads no data; each row shows only one of two inner panels,
 * alternating by position.
 */
package com.quavavia.wode;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.MyUtils;

/**
 * 我的分享
 * 
 */
public class FenXiang extends BaseActvity implements View.OnClickListener {

	private MyAdater myAdater;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodefenxiang);
		initUI();

	}

	private void initUI() {
		findViewById(R.id.wodefenxiang_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_wodefenxiang);
		listviewchushihua();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wodefenxiang_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void listviewchushihua() {
		myAdater = new MyAdater();
		listView.setAdapter(myAdater);
	}

	class MyAdater extends BaseAdapter {

		public int getCount() {
			// The row count is fixed at ten and does not come from any data source.
			return 10;
		}

		public Object getItem(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.adapter_wodefenxiang, null);
			}
			// Both panels are looked up and set on every call, since a recycled row may still have
			// the other panel hidden from its previous position.
			RelativeLayout shangpin = MyUtils.getViewFromVH(convertView,
					R.id.rl_wdfx_shangpin);
			RelativeLayout shangjia = MyUtils.getViewFromVH(convertView,
					R.id.rl_wdfx_shangjia);
			// Even positions show only the shangjia panel and odd positions only the shangpin one,
			// so position 0 shows shangjia and position 1 shows shangpin.
			if (position % 2 == 0) {
				shangpin.setVisibility(View.GONE);
				shangjia.setVisibility(View.VISIBLE);
			} else if (position % 2 == 1) {
				shangpin.setVisibility(View.VISIBLE);
				shangjia.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
}
