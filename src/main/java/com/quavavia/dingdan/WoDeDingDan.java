/*
 * Shows an order screen with five tabs over a ViewPager, where each page is a QuanBufragment built
 * with its own constructor arguments. Clicking a header row, or the launching intent's "number"
 * extra, picks a page through changeView. The pager adapter's finishUpdate then sees the new page
 * and calls imageMove to repaint the header labels. The page index is the only link between the
 * header rows, fragmentList and the imageMove branches, so all three must keep the same order.
 */
package com.quavavia.dingdan;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavavia.BaseActvity;
import com.quavavia.R;

import java.util.ArrayList;
import java.util.List;

public class WoDeDingDan extends BaseActvity implements View.OnClickListener{
	/**
	 * Each tab has a label and a matching underline view (the xia field); the selected tab gets
	 * text colour #56b76f and a visible underline, the others #333333 and an invisible one.
	 */
	private TextView tvweiwancheng,tvweiwanchengxia,tvdaifahou,tvdaifahouxia,
	                 tvdaishouhuo,tvdaishouhuoxia,tvdaipingjia,tvdaipingjiaxia,tvquanbu,tvquanbuxia;
	/**
	 * Index of the page last highlighted; it starts at -1 so the first finishUpdate always differs
	 * and paints the initial tab.
	 */
	private int currenttab=-1;
	private ViewPager mViewPager;
	private List<Fragment> fragmentList;
	private QuanBufragment wanChengfragment;
	private QuanBufragment faHuofragment;
	private QuanBufragment shouHuofragment;
	private QuanBufragment pingJiafragment;
	private QuanBufragment quanbufragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodedingdan);
		initUI();
	}
	private void initUI(){
		findViewById(R.id.wodedingdan_back).setOnClickListener(this);
		findViewById(R.id.rl_wddd_weiwangcheng).setOnClickListener(this);
		findViewById(R.id.rl_wddd_daifahuo).setOnClickListener(this);
		findViewById(R.id.rl_wddd_daishouhuo).setOnClickListener(this);
		findViewById(R.id.rl_wddd_daipingjia).setOnClickListener(this);
		findViewById(R.id.rl_wddd_quanbu).setOnClickListener(this);
		tvweiwancheng=((TextView)findViewById(R.id.tv_wddd_weiwangcheng));
		tvweiwanchengxia=((TextView)findViewById(R.id.tv_wddd_weiwangchengxia));
		tvdaifahou=((TextView)findViewById(R.id.tv_wddd_daifahuo));
		tvdaifahouxia=((TextView)findViewById(R.id.tv_wddd_daifahuoxia));
		tvdaishouhuo=((TextView)findViewById(R.id.tv_wddd_daishouhuo));
		tvdaishouhuoxia=((TextView)findViewById(R.id.tv_wddd_daishouhuoxia));
		tvdaipingjia=((TextView)findViewById(R.id.tv_wddd_daipingjia));
		tvdaipingjiaxia=((TextView)findViewById(R.id.tv_wddd_daipingjiaxia));
		tvquanbu=((TextView)findViewById(R.id.tv_wddd_quanbu));
		tvquanbuxia=((TextView)findViewById(R.id.tv_wddd_quanbuxia));
		mViewPager=(ViewPager)findViewById(R.id.wodedingdan_viewpager);
	    fragmentList=new ArrayList<Fragment>();
		// The first argument is 2 for every page and the second differs (6, 2, 3, 4, 0); their
		// meaning lives in QuanBufragment.
		wanChengfragment=new QuanBufragment(2,6);
		faHuofragment=new QuanBufragment(2,2);
		shouHuofragment=new QuanBufragment(2,3);
		pingJiafragment=new QuanBufragment(2,4);
		quanbufragment=new QuanBufragment(2,0);
		// Add order sets the page index: quanbufragment is page 0, matching the quanbu click and
		// the first imageMove branch.
		fragmentList.add(quanbufragment);
		fragmentList.add(wanChengfragment);
		fragmentList.add(faHuofragment);
		fragmentList.add(shouHuofragment);
		fragmentList.add(pingJiafragment);
		// The adapter has to be set before changeView, because ViewPager ignores setCurrentItem
		// while it has no adapter.
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));
		// The intent must carry "number" as a numeric string; Integer.valueOf throws when it is
		// missing or not a number, and ViewPager clamps an out-of-range index, so "7" opens page
		// 4.
		changeView(Integer.valueOf(getIntent().getStringExtra("number")));
	}
	/**标签切换时更新选中标签的颜色和下划线*/
	private void imageMove(int moveToTab) {
		// Only indices 0 to 4 match a branch; any other value leaves every label unchanged.
		// Example: moveToTab 2 gives the daifahou label #56b76f and a visible underline, and sets
		// the other four to #333333 with hidden underlines.
		if (moveToTab == 0) {
			tvweiwancheng.setTextColor(Color.parseColor("#333333"));
			tvweiwanchengxia.setVisibility(View.INVISIBLE);
			tvdaifahou.setTextColor(Color.parseColor("#333333"));
			tvdaifahouxia.setVisibility(View.INVISIBLE);
			tvdaishouhuo.setTextColor(Color.parseColor("#333333"));
			tvdaishouhuoxia.setVisibility(View.INVISIBLE);
			tvdaipingjia.setTextColor(Color.parseColor("#333333"));
			tvdaipingjiaxia.setVisibility(View.INVISIBLE);
			tvquanbu.setTextColor(Color.parseColor("#56b76f"));
			tvquanbuxia.setVisibility(View.VISIBLE);
		}
		 else if (moveToTab == 1) {
				tvweiwancheng.setTextColor(Color.parseColor("#56b76f"));
				tvweiwanchengxia.setVisibility(View.VISIBLE);
				tvdaifahou.setTextColor(Color.parseColor("#333333"));
				tvdaifahouxia.setVisibility(View.INVISIBLE);
				tvdaishouhuo.setTextColor(Color.parseColor("#333333"));
				tvdaishouhuoxia.setVisibility(View.INVISIBLE);
				tvdaipingjia.setTextColor(Color.parseColor("#333333"));
				tvdaipingjiaxia.setVisibility(View.INVISIBLE);
				tvquanbu.setTextColor(Color.parseColor("#333333"));
				tvquanbuxia.setVisibility(View.INVISIBLE);
		}
		else if (moveToTab == 2) {
				tvweiwancheng.setTextColor(Color.parseColor("#333333"));
				tvweiwanchengxia.setVisibility(View.INVISIBLE);
				tvdaifahou.setTextColor(Color.parseColor("#56b76f"));
				tvdaifahouxia.setVisibility(View.VISIBLE);
				tvdaishouhuo.setTextColor(Color.parseColor("#333333"));
				tvdaishouhuoxia.setVisibility(View.INVISIBLE);
				tvdaipingjia.setTextColor(Color.parseColor("#333333"));
				tvdaipingjiaxia.setVisibility(View.INVISIBLE);
				tvquanbu.setTextColor(Color.parseColor("#333333"));
				tvquanbuxia.setVisibility(View.INVISIBLE);
		}
		else if (moveToTab == 3) {
				tvweiwancheng.setTextColor(Color.parseColor("#333333"));
				tvweiwanchengxia.setVisibility(View.INVISIBLE);
				tvdaifahou.setTextColor(Color.parseColor("#333333"));
				tvdaifahouxia.setVisibility(View.INVISIBLE);
				tvdaishouhuo.setTextColor(Color.parseColor("#56b76f"));
				tvdaishouhuoxia.setVisibility(View.VISIBLE);
				tvdaipingjia.setTextColor(Color.parseColor("#333333"));
				tvdaipingjiaxia.setVisibility(View.INVISIBLE);
				tvquanbu.setTextColor(Color.parseColor("#333333"));
				tvquanbuxia.setVisibility(View.INVISIBLE);
		}
		 else if (moveToTab == 4) {
				tvweiwancheng.setTextColor(Color.parseColor("#333333"));
				tvweiwanchengxia.setVisibility(View.INVISIBLE);
				tvdaifahou.setTextColor(Color.parseColor("#333333"));
				tvdaifahouxia.setVisibility(View.INVISIBLE);
				tvdaishouhuo.setTextColor(Color.parseColor("#333333"));
				tvdaishouhuoxia.setVisibility(View.INVISIBLE);
				tvdaipingjia.setTextColor(Color.parseColor("#56b76f"));
				tvdaipingjiaxia.setVisibility(View.VISIBLE);
				tvquanbu.setTextColor(Color.parseColor("#333333"));
				tvquanbuxia.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Labels are not repainted here but in the adapter's finishUpdate, so swipes and clicks share
	 * one highlighting path.
	 */
	private void changeView(int desTab) {
		mViewPager.setCurrentItem(desTab, true);
	}
	@Override
	public void onClick(View v) {
		// Each header row maps to the same page index that imageMove uses for that row's label;
		// the back row closes the activity.
		switch (v.getId()) {
		case R.id.wodedingdan_back:
			finish();
			break;
		case R.id.rl_wddd_quanbu:
			changeView(0);
			break;
		case R.id.rl_wddd_weiwangcheng:
			changeView(1);
			break;
		case R.id.rl_wddd_daifahuo:
			changeView(2);
			break;
		case R.id.rl_wddd_daishouhuo:
			changeView(3);
			break;
		case R.id.rl_wddd_daipingjia:
			changeView(4);
			break;

		default:
			break;
		}
	}
	/**
	 * Hands out the prebuilt fragments from fragmentList instead of creating new ones, so the page
	 * count and order follow that list.
	 */
	class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {
		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}
		@Override
		public int getCount() {
			return fragmentList.size();
		}
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// Runs after each pager update, and comparing with currenttab repaints only on a real
			// page change. Example: swiping from page 0 to 3 gives 3 != 0, so imageMove(3) runs
			// and currenttab becomes 3; later updates on page 3 skip the repaint.
			int currentItem = mViewPager.getCurrentItem();
			if (currentItem != currenttab) {
				imageMove(mViewPager.getCurrentItem());
				currenttab = mViewPager.getCurrentItem();
			}
		}
	}

}
