/*
 * One guide page that shows the image for its index. The index arrives in the arguments bundle
 * written by changePicture. The last page also shows a button that opens MainActivity. The
 * inflated view is cached in the field and reused on later onCreateView calls.
 */
package com.quavavia.splash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.urtils.MyUtils;

public class YinDaoYeFragment extends Fragment {

	private int[] tupian = { R.drawable.yindao1, R.drawable.yindao2,
			R.drawable.yindao3, R.drawable.yindao4, R.drawable.yindao5 };
	private int number;
	private View inflate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built only once; later calls return the cached view, so this setup does not
		// run again.
		if (inflate == null) {
			// Reading from arguments rather than the field lets the index survive fragment
			// recreation. The value has to be 0 to 4 to index tupian.
			number = getArguments().getInt("number");
			inflate = inflater.inflate(R.layout.fragment_meeting_banner,
					container, false);
			ImageView imgbanner = (ImageView) inflate
					.findViewById(R.id.img_banner);
			TextView yijitiyan = (TextView) inflate
					.findViewById(R.id.tv_lijitiyan);
			imgbanner.setImageResource(tupian[number]);
			// Only the fifth page (index 4) makes the button visible; on other pages it keeps the
			// layout's visibility.
			if (number == 4) {
				yijitiyan.setVisibility(View.VISIBLE);
			}
			yijitiyan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyUtils.openActivity(getActivity(), MainActivity.class);
				}
			});
		}
		return inflate;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cached view is removed from its old parent so a later onCreateView can hand it to a
		// new container.
		ViewGroup parent = (ViewGroup) inflate.getParent();
		if (parent != null) {
			parent.removeView(inflate);
		}
	}

	public void changePicture(int postion) {
		this.number = postion;
		Bundle args = new Bundle();
		args.putInt("number", postion);
		setArguments(args);
	}

}
