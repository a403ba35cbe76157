/*
 * Hosts three search pages in one container and swaps them when the radio group selection changes;
 * onCreate shows page 1 first.
 */
package com.quavavia.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.quavavia.BaseActvity;
import com.quavavia.R;
import com.quavavia.tansou.DiTuFragment;
import com.quavavia.tansou.JiaXiangFragment;
import com.quavavia.tansou.TeChanTuFragment;

public class TanSouActvity extends BaseActvity implements RadioGroup.OnCheckedChangeListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tansou);
		RadioGroup tabGroup = (RadioGroup)findViewById(R.id.tab_group_tansou);
		tabGroup.setOnCheckedChangeListener(this);
		showFragmenttan(1);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio ids map to page numbers 1, 2 and 3; other ids are ignored.
		switch (checkedId) {
		case R.id.rb_ditu:
			showFragmenttan(1);
			break;
		case R.id.rb_jiaxiang:
			showFragmenttan(2);
			break;
		case R.id.rb_techan:
			showFragmenttan(3);
			break;
		default:
			break;
		}
	}	
	/**
	 * Each call puts a new fragment instance into the container, replacing the previous one. A
	 * number other than 1 to 3 opens a transaction that is never committed, so the current page
	 * stays.
	 */
	public void showFragmenttan(int number) {
		FragmentTransaction bt = getSupportFragmentManager()
				.beginTransaction();
		if (number==1) {
			bt.replace(R.id.container_tansou, new DiTuFragment());
			bt.commit();
		}
		else if (number==2) {
			bt.replace(R.id.container_tansou, new JiaXiangFragment());
			bt.commit();
		}
		else if (number==3) {
			bt.replace(R.id.container_tansou, new TeChanTuFragment());
			bt.commit();	
		}
		}
	
	public void fanhui(){
		finish();
	}
}
