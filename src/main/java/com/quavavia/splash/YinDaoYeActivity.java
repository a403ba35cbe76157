/*
 * First-run guide: a five-page pager of YinDaoYeFragment pages with a row of five indicator dots
 * under it. A page-change listener highlights the dot for the selected page and records in
 * isDragging whether the user is dragging. A self-reposting Runnable reads that flag every five
 * seconds and advances one page when no drag is in progress. The activity also adds itself to the
 * shared Constans.yidaoActvities collection.
 */
package com.quavavia.splash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavavia.R;
import com.quavavia.urtils.Constans;

public class YinDaoYeActivity extends FragmentActivity {

	private ViewPager bannerpager;
	/**
	 * Written by autoScrollbanner and read by the auto-advance Runnable; it stays true from the
	 * start of a drag until the pager is idle again.
	 */
	private boolean isDragging;
	private LinearLayout ll_indicotor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yindaoye);
		initUI();
	}

	private void initUI() {
		Constans.yidaoActvities.add(this);
		initViewpager();
	}

	private void initViewpager() {
		bannerpager = (ViewPager) findViewById(R.id.yidaoye_banner);
		ll_indicotor = (LinearLayout) findViewById(R.id.yidaoye_ll);
		ll_indicotor.removeAllViews();
		// Five dots with the first highlighted; the count has to match getCount() and the loop in
		// onPageSelected, which reads children 0 to 4.
		for (int i = 0; i < 5; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setPadding(0, 0, 10, 0);

			if (i == 0) {
				imageView.setImageResource(R.drawable.bannerd);
			} else {
				imageView.setImageResource(R.drawable.bannerd2);
			}
			ll_indicotor.addView(imageView);
		}
		FragmentManager fm = getSupportFragmentManager();
		MyViewPager adapter = new MyViewPager(fm);
		bannerpager.setAdapter(adapter);
		bannerpager.setOnPageChangeListener(new MyPageChangeListener());
		// The Runnable posts itself again after each run, so it keeps firing every 5000 ms while
		// the pager exists. On page 4, asking for item 5 goes past getCount(), and ViewPager
		// clamps it, so the pager stays on the last page.
		bannerpager.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 判断是否正在拖拽，如果不是，切换下一条
				if (!isDragging) {
					bannerpager.setCurrentItem(bannerpager.getCurrentItem() + 1);
				}

				bannerpager.postDelayed(this, 5000);
			}
		}, 5000);
	}

	class MyViewPager extends FragmentStatePagerAdapter {

		public MyViewPager(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int postion) {
			// Each page gets a new fragment whose index is passed through changePicture, which
			// also stores it in the fragment's arguments.
			YinDaoYeFragment f = new YinDaoYeFragment();
			f.changePicture(postion);
			return f;
		}

		@Override
		public int getCount() {
			return 5;
		}

	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public MyPageChangeListener() {
			super();

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// 当ViewPager滚动状态改变时回调
			autoScrollbanner(state);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// 在选中时，自动修改指针位置
			for (int i = 0; i < 5; i++) {

				// Assumes the indicator row holds exactly the five ImageViews added in
				// initViewpager.
				ImageView childAt = (ImageView) ll_indicotor.getChildAt(i);
				if (i == position) {
					childAt.setImageResource(R.drawable.bannerd);

				} else {
					childAt.setImageResource(R.drawable.bannerd2);
				}

			}
		}
	}

	/**
	 * 自动滚动
	 * 
	 * @param state 页面滚动状态
	 */
	private void autoScrollbanner(int state) {
		// The settling state falls to default and leaves isDragging unchanged, so a release after
		// a drag keeps auto-advance paused until the pager becomes idle.
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:// 空闲状态

			isDragging = false;

			break;
		case ViewPager.SCROLL_STATE_DRAGGING:// 拖拽状态
			isDragging = true;

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash, menu);
		return true;
	}

}
