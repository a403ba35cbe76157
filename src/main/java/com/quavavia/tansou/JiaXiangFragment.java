/*
 * Hometown page inside TanSouActvity. initUI, which reads the layout inflated in onCreateView,
 * wires the back button to the activity's fanhui. It also wires the address label to open
 * ChengShiXuanZe for a result. The returned city name is shown in both address labels and in a
 * toast. A grid shows ten placeholder products, and tapping any of them opens ShangPinXiangQing.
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
import android.widget.GridView;
import android.widget.TextView;

import com.quavavia.R;
import com.quavavia.base.BaseFragment;
import com.quavavia.fragment.TanSouActvity;
import com.quavavia.shouye.ChengShiXuanZe;
import com.quavavia.shouye.ShangPinXiangQing;
import com.quavavia.urtils.ToastUtils;

/**
 * 家乡页面
 */
public class JiaXiangFragment extends BaseFragment implements View.OnClickListener {

	private View mLayout;
	private TextView dizhixuanze;
	private GridView gridView;
	/**
	 * Stays null when the host is not a TanSouActvity; the back button depends on it.
	 */
	private TanSouActvity mActivity;
	private MyAdater myAdater;
	private TextView dizhixianshi;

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

		mLayout = inflater.inflate(R.layout.fragment_jiaxiang, container, false);

		return mLayout;
	}

	@Override
	public void initUI() {
		mLayout.findViewById(R.id.jiaixang_fanhui).setOnClickListener(this);
		gridView = (GridView)mLayout.findViewById(R.id.gv_jx_chanpin);
		mLayout.findViewById(R.id.jiaixang_dizhi).setOnClickListener(this);
		dizhixuanze = (TextView) mLayout.findViewById(R.id.jiaixang_dizhi);
		dizhixianshi = (TextView) mLayout.findViewById(R.id.tv_jx_dizhi);
		gridviewchushihua();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jiaixang_fanhui:
			mActivity.fanhui();
			break;
		case R.id.jiaixang_dizhi:
			Intent intent = new Intent(getActivity(), ChengShiXuanZe.class);
			// Request code 0 is the value onActivityResult checks.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}

	}
	private void gridviewchushihua() {
		myAdater = new MyAdater();
		gridView.setAdapter(myAdater);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent =new Intent(getActivity(), ShangPinXiangQing.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; any returned Intent with request code 0 is applied, and a
		// missing "chengshi" extra gives null text.
		if (data != null && requestCode == 0) {
			dizhixuanze.setText(data.getStringExtra("chengshi"));
			dizhixianshi.setText(data.getStringExtra("chengshi"));
			ToastUtils.showCustomToast(getActivity(), data.getStringExtra("chengshi"));
		}
		
	}
	class MyAdater extends BaseAdapter{

		@Override
		public int getCount() {
			// Always ten items with no backing data, so every cell shows the same layout and a
			// click ignores its position.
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
			// A recycled cell is returned as it is; no per-position binding is needed because the
			// layout is static.
			if (convertView != null) {
				view = convertView;
			}else {
				view = getActivity().getLayoutInflater().inflate(R.layout.adapter_jiaxiang_chanpin, null);
			}
			
			return view;
		}
		
	}
}
