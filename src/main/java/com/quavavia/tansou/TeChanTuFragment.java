/*
 * Specialty-products page inside TanSouActvity. initUI, run after onCreateView has inflated the
 * layout, wires the back button to the activity's fanhui and the address label to a ChengShiXuanZe
 * picker opened for a result. The picked city replaces the label text and is shown in a toast. A
 * list of ten placeholder rows opens ShangPinXiangQing on any tap.
 */
package com.quavavia.tansou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavavia.R;
import com.quavavia.base.BaseFragment;
import com.quavavia.fragment.TanSouActvity;
import com.quavavia.shouye.ChengShiXuanZe;
import com.quavavia.shouye.ShangPinXiangQing;
import com.quavavia.urtils.ToastUtils;

/**
 * 特产图页面
 */
public class TeChanTuFragment extends BaseFragment implements View.OnClickListener {

	private View mLayout;
	/**
	 * Null unless the host is a TanSouActvity; the back button calls into it.
	 */
	private TanSouActvity mActivity;
	private TextView dizhi;
	private ListView listView;
	private SPAdater spAdater;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof TanSouActvity) {
			mActivity = (TanSouActvity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_techan, container, false);
		return mLayout;
	}

	@Override
	public void initUI() {
		dizhi = (TextView) mLayout.findViewById(R.id.techan_dizhi);
		dizhi.setOnClickListener(this);
		listView = (ListView) mLayout.findViewById(R.id.lv_techandaquan);
		mLayout.findViewById(R.id.techan_fanhui).setOnClickListener(this);
		listViewchushihua();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.techan_fanhui:
			mActivity.fanhui();
			break;
		case R.id.techan_dizhi:
			Intent intent = new Intent(getActivity(), ChengShiXuanZe.class);
			// Request code 0 matches the check in onActivityResult.
			startActivityForResult(intent, 0);
		default:
			break;
		}
	}

	private void listViewchushihua() {
		spAdater = new SPAdater();
		listView.setAdapter(spAdater);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),ShangPinXiangQing.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored; returned data under request code 0 always updates the label,
		// and null text appears if the "chengshi" extra is missing.
		if (data != null && requestCode == 0) {
			dizhi.setText(data.getStringExtra("chengshi"));
			ToastUtils.showCustomToast(getActivity(), data.getStringExtra("chengshi"));
		}
		
	}

	class SPAdater extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed at ten rows with no data behind them, so a row click does not depend on its
			// position.
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A recycled row is reused unchanged, since the row layout is static.
			if (convertView != null) {
				view = convertView;
			}else {
				view = getActivity().getLayoutInflater().inflate(R.layout.adapter_shangping, null);
			}
			
			return view;
		}

	}
}
