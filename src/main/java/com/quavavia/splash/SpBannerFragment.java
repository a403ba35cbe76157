/*
 * Shows one of three guide images in a reusable fragment view. A caller passes the page index
 * through changePicture, and initUI maps that index to a drawable, so changePicture has to run
 * before initUI for the index to take effect.
 */
package com.quavavia.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavavia.R;
import com.quavavia.base.BaseFragment;

public class SpBannerFragment extends BaseFragment {

	private View mLayout;
	private int number;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_sp_banner, container,
				false);
		return mLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the inflated layout from its parent so the same view object can be added to a
		// container again.
		ViewGroup parent = (ViewGroup) mLayout.getParent();
		if (parent != null) {
			parent.removeView(mLayout);
		}
	}

	@Override
	public void initUI() {
		ImageView imgbanner = (ImageView) mLayout.findViewById(R.id.iv_banner);
		// number defaults to 0, so without a changePicture call the first image is shown; indexes
		// other than 0, 1 and 2 leave the image unchanged.
		if (number == 0) {
			imgbanner.setImageResource(R.drawable.yindao1);
		} else if (number == 1) {
			imgbanner.setImageResource(R.drawable.yindao2);
		} else if (number == 2) {
			imgbanner.setImageResource(R.drawable.yindao3);
		}
	}

	public void changePicture(int postion) {
		this.number = postion;
	}

}
