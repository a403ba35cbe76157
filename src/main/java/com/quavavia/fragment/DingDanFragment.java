/*
 * Shows a four-tab order view inside a fragment, where header rows switch a child ViewPager of
 * QuanBufragment pages and the adapter's finishUpdate repaints the selected label through
 * imageMove. Callers pass the start state through setdata, which must come before initUI. initUI
 * opens page zhuangtai-1, and every changeView passes dingdanzhuangtai to the page-0 fragment.
 * initUI reads views from mLayout, so onCreateView must have run first.
 */
package com.quavavia.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavavia.R;
import com.quavavia.base.BaseFragment;
import com.quavavia.dingdan.QuanBufragment;

import java.util.ArrayList;
import java.util.List;

public class DingDanFragment extends BaseFragment  implements View.OnClickListener {
	private View mLayout;
	private int screenWidth;//手机屏幕宽度
	private TextView tuan,tuanxia,yuyue,yuyuexia,dingdan,dingdanxia,dandu,danduxia;
	/**
	 * Set to -1 so the first finishUpdate always repaints the labels.
	 */
	private int currenttab=-1;
	private ViewPager mViewPager;
	private List<Fragment> fragmentList;
	private QuanBufragment tuanfragment;
	private QuanBufragment yuYuefragment;
	private QuanBufragment dingDanfragment;
	private QuanBufragment danDufragment;
	/**
	 * Stored by setdata; initUI opens page zhuangtai-1. With the default 0 that is -1, which
	 * ViewPager clamps to page 0.
	 */
	private int zhuangtai;
	private int yemian;
	/**
	 * Stored by setdata and handed to dingDanfragment.setData on every changeView.
	 */
	private int dingdanzhuangtai;
	/**
	 * Records the index of the last tapped header row.
	 */
	private int muqianzhuangtai=0;//当前所在的页面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_gouwuche,container,false);
		return mLayout;
	}

	@Override
	public void initUI() {
		tuan = (TextView)mLayout.findViewById(R.id.tv_gwc_tuan);
		tuanxia = (TextView)mLayout.findViewById(R.id.tv_gwc_tuanxia);
		yuyue = (TextView)mLayout.findViewById(R.id.tv_gwc_yuyue);
		yuyuexia = (TextView)mLayout.findViewById(R.id.tv_gwc_yuyuexia);
		dingdan = (TextView)mLayout.findViewById(R.id.tv_gwc_dingdan);
		dingdanxia = (TextView)mLayout.findViewById(R.id.tv_gwc_dingdanxia);
		dandu = (TextView)mLayout.findViewById(R.id.tv_gwc_dandu);
		danduxia = (TextView)mLayout.findViewById(R.id.tv_gwc_danduxia);
		mLayout.findViewById(R.id.rl_gwc_tuan).setOnClickListener(this);
		mLayout.findViewById(R.id.rl_gwc_yuyue).setOnClickListener(this);
		mLayout.findViewById(R.id.rl_gwc_dingdan).setOnClickListener(this);
		mLayout.findViewById(R.id.rl_gwc_dandu).setOnClickListener(this);
		mViewPager=(ViewPager)mLayout.findViewById(R.id.gwc_viewpager);
	    fragmentList=new ArrayList<Fragment>();
	    // The first argument is 1 for three pages and 2 for dingDanfragment, which uses the same
	    // (2,0) pair as the all page in WoDeDingDan.
	    tuanfragment=new QuanBufragment(1,2);
	    yuYuefragment=new QuanBufragment(1,3);
	    dingDanfragment=new QuanBufragment(2,0);
	    danDufragment=new QuanBufragment(1,1);
	    // Add order fixes the page indices: dingDanfragment is page 0, followed by tuan, yuYue and
	    // danDu; onClick and imageMove address pages only by these indices.
	    fragmentList.add(dingDanfragment);
	    fragmentList.add(tuanfragment);
	    fragmentList.add(yuYuefragment);
		fragmentList.add(danDufragment);
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		// Uses the child fragment manager because these pages are nested inside this fragment.
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(getChildFragmentManager()));
		// Example: setdata(3, x) before initUI makes this changeView(2), which opens page 2.
		changeView(zhuangtai-1);
	}
	/**标签切换时更新选中标签的颜色和下划线*/
	private void imageMove(int moveToTab) {
		// Indices 0 to 3 highlight tuan, yuyue, dingdan and dandu in that order; any other index
		// changes nothing.
		if (moveToTab == 0) {
			tuan.setTextColor(Color.parseColor("#56b76f"));
			tuanxia.setVisibility(View.VISIBLE);
			yuyue.setTextColor(Color.parseColor("#333333"));
			yuyuexia.setVisibility(View.INVISIBLE);
			dingdan.setTextColor(Color.parseColor("#333333"));
			dingdanxia.setVisibility(View.INVISIBLE);
			dandu.setTextColor(Color.parseColor("#333333"));
			danduxia.setVisibility(View.INVISIBLE);
		}
		else if (moveToTab == 1) {
			tuan.setTextColor(Color.parseColor("#333333"));
			tuanxia.setVisibility(View.INVISIBLE);
			yuyue.setTextColor(Color.parseColor("#56b76f"));
			yuyuexia.setVisibility(View.VISIBLE);
			dingdan.setTextColor(Color.parseColor("#333333"));
			dingdanxia.setVisibility(View.INVISIBLE);
			dandu.setTextColor(Color.parseColor("#333333"));
			danduxia.setVisibility(View.INVISIBLE);
		}
		else if (moveToTab == 2) {
			tuan.setTextColor(Color.parseColor("#333333"));
			tuanxia.setVisibility(View.INVISIBLE);
			yuyue.setTextColor(Color.parseColor("#333333"));
			yuyuexia.setVisibility(View.INVISIBLE);
			dingdan.setTextColor(Color.parseColor("#56b76f"));
			dingdanxia.setVisibility(View.VISIBLE);
			dandu.setTextColor(Color.parseColor("#333333"));
			danduxia.setVisibility(View.INVISIBLE);
		}
		else if (moveToTab == 3) {
			tuan.setTextColor(Color.parseColor("#333333"));
			tuanxia.setVisibility(View.INVISIBLE);
			yuyue.setTextColor(Color.parseColor("#333333"));
			yuyuexia.setVisibility(View.INVISIBLE);
			dingdan.setTextColor(Color.parseColor("#333333"));
			dingdanxia.setVisibility(View.INVISIBLE);
			dandu.setTextColor(Color.parseColor("#56b76f"));
			danduxia.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_gwc_tuan:
			muqianzhuangtai=0;
			changeView(0);
			break;
		case R.id.rl_gwc_yuyue:
			muqianzhuangtai=1;
			changeView(1);
			break;
		case R.id.rl_gwc_dingdan:
			muqianzhuangtai=2;
			changeView(2);
			break;
		case R.id.rl_gwc_dandu:
			muqianzhuangtai=3;
			changeView(3);
			break;
		default:
			break;
		}
	}

	private void changeView(int desTab) {
		// Runs before the page switch, so page 0 gets the current dingdanzhuangtai whenever any
		// tab is chosen, including the first call from initUI.
		dingDanfragment.setData(dingdanzhuangtai);
		mViewPager.setCurrentItem(desTab, true);
	}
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
			// Repaints the labels only when the current page differs from currenttab, then records
			// it; repeated updates on the same page skip imageMove.
			int currentItem = mViewPager.getCurrentItem();
			if (currentItem != currenttab) {
				imageMove(mViewPager.getCurrentItem());
				currenttab = mViewPager.getCurrentItem();
			}
		}
	
	}
	
	/**
	 * Only stores the values; they take effect when initUI runs or, for dingdanzhuangtai, on the
	 * next changeView.
	 */
	public void setdata(int zhuangtai,int dingdanzhuangtai){
		this.zhuangtai=zhuangtai;
		this.dingdanzhuangtai=dingdanzhuangtai;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
