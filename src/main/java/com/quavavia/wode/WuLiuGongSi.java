/*
 * Lists logistics company names in a ListView; onCreate binds the back button and the list, then
 * attaches an adapter whose rows come from a fixed count rather than from data.
 */
package com.quavavia.wode;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.urtils.MyUtils;

public class WuLiuGongSi extends BaseActvity implements OnClickListener{

	private ListView gsListView;
	private WuLiuGongSiAdapt wlgsAdapt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuliugongsi);
		initUI();
	}
	private void initUI() {
		findViewById(R.id.wiliugongsi_back).setOnClickListener(this);
		gsListView = (ListView) findViewById(R.id.lv_wlgs);
		chushihua();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wiliugongsi_back:
			finish();
			break;
		}
	}
	private void chushihua() {
		wlgsAdapt = new WuLiuGongSiAdapt();
		gsListView.setAdapter(wlgsAdapt);
	}
	
	class WuLiuGongSiAdapt extends BaseAdapter{

		@Override
		public int getCount() {
			// Always six rows, which getView names "物流公司0" through "物流公司5".
			return 6;
		}

		@Override
		public Object getItem(int position) {
			// No backing data exists, so getItem gives null and the row id is just the position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as it is, and only a missing one is inflated; the name
				// text is overwritten either way.
				convertView = getLayoutInflater().inflate(R.layout.adapter_txwl_wuliugongsi, null);
			}
			TextView mingcheng = MyUtils.getViewFromVH(convertView, R.id.tv_adapter_txwl_mingcheng);
			mingcheng.setText("物流公司"+position);
			return convertView;
		}
		
	}
}
