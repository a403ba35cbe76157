/*
 * Hosts five bottom tabs numbered 1 to 5 and shows the chosen one in R.id.container. A tab number
 * comes from a click or from the "xianshi" string extra of the launching or a new intent. ziti
 * recolors the icons and labels for that number, and showFragment puts a fresh fragment in place.
 * Tab 3 opens TanSouActvity instead of swapping fragments. The order tab reads zhuangtai and
 * dingdanzhuangtai, which setdata stores before showFragment(4) builds the fragment.
 */
package com.quavavia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavia.fragment.DingDanFragment;
import com.quavavia.fragment.HuaTiFragment;
import com.quavavia.fragment.SouYeFragment;
import com.quavavia.fragment.TanSouActvity;
import com.quavavia.fragment.WoDeFragment;
import com.quavavia.urtils.Constans;
import com.quavavia.volley.HTTPUtils;

/**
 * 主界面：首页、话题、探索、订单、我的
 */
public class MainActivity extends BaseActvity implements View.OnClickListener {

	/**
	 * Both arrays are indexed from 0, so entry i belongs to tab number i + 1.
	 */
	private ImageView[] tubiao;
	private TextView[] wenzi;
	/**
	 * Index 2 holds iconnav5 in both arrays, so the tab 3 icon looks the same whether or not it is
	 * selected.
	 */
	private int[] tubiaoId = { R.drawable.iconnav1, R.drawable.iconnav2, R.drawable.iconnav5, R.drawable.iconnav3, R.drawable.iconnav4 };
	private int[] xuanzhongId = { R.drawable.iconnav1f, R.drawable.iconnav2f, R.drawable.iconnav5, R.drawable.iconnav3f, R.drawable.iconnav4f };
	private int zhuangtai = 1;
	private int dingdanzhuangtai;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before xianshi, since ziti reads the tubiao and wenzi arrays filled here.
		initUI();
		xianshi(getIntent());
		for (FragmentActivity yindao : Constans.yidaoActvities) {// 关闭引导页
			yindao.finish();
		}
		// Clearing after finishing drops the references, so the static list does not keep finished
		// activities.
		Constans.yidaoActvities.clear();
	}

	private void initUI() {
		findViewById(R.id.rl_souye).setOnClickListener(this);
		findViewById(R.id.rl_huati).setOnClickListener(this);
		findViewById(R.id.rl_tansou).setOnClickListener(this);
		findViewById(R.id.rl_guowuche).setOnClickListener(this);
		findViewById(R.id.rl_wode).setOnClickListener(this);
		tubiao = new ImageView[] { (ImageView) findViewById(R.id.iv_souye), (ImageView) findViewById(R.id.iv_huati),
				(ImageView) findViewById(R.id.iv_tansou), (ImageView) findViewById(R.id.iv_gouwuche), (ImageView) findViewById(R.id.iv_wode) };
		// Tab 3 has no label, so its slot is null and ziti skips it.
		wenzi = new TextView[] { (TextView) findViewById(R.id.tv_souye), (TextView) findViewById(R.id.tv_huati), null,
				(TextView) findViewById(R.id.tv_gouwuche), (TextView) findViewById(R.id.tv_wode) };
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest intent for later reads.
		setIntent(intent);
		xianshi(intent);
	}

	/** 根据 xianshi 打开对应的标签，默认首页 */
	private void xianshi(Intent intent) {
		String xianshi = intent.getStringExtra("xianshi");
		// A missing extra means tab 1, and a non-numeric value makes parseInt throw. For "3", ziti
		// highlights the third icon, but showFragment falls to its default branch and shows
		// SouYeFragment.
		int number = xianshi == null ? 1 : Integer.parseInt(xianshi);
		ziti(number);
		showFragment(number);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_souye:
			ziti(1);
			showFragment(1);
			break;
		case R.id.rl_huati:
			ziti(2);
			showFragment(2);
			break;
		case R.id.rl_tansou:
			startActivity(new Intent(this, TanSouActvity.class));
			break;
		case R.id.rl_guowuche:
			// Resetting to 1 and 0 means a tap on this tab ignores any values an earlier setdata
			// call stored.
			setdata(1, 0);// 订单标签打开全部
			ziti(4);
			showFragment(4);
			break;
		case R.id.rl_wode:
			ziti(5);
			showFragment(5);
			break;
		default:
			break;
		}
	}

	/** 订单页打开时显示的页面 */
	public void setdata(int zhuangtai, int dingdanzhuangtai) {
		this.zhuangtai = zhuangtai;
		this.dingdanzhuangtai = dingdanzhuangtai;
	}

	/** 选中标签的图标和文字 */
	public void ziti(int number) {
		// Example: number 2 selects index 1. A number outside 1 to 5 matches no index, so every
		// tab gets its normal icon and #333333 text.
		for (int i = 0; i < tubiao.length; i++) {
			tubiao[i].setImageResource(i == number - 1 ? xuanzhongId[i] : tubiaoId[i]);
			if (wenzi[i] != null) {
				wenzi[i].setTextColor(Color.parseColor(i == number - 1 ? "#56b76f" : "#333333"));
			}
		}
	}

	/**
	 * Builds a new fragment on each call, so a tab's earlier fragment state is not reused. Numbers
	 * other than 2, 4 and 5 give SouYeFragment.
	 */
	public void showFragment(int number) {
		Fragment fragment;
		if (number == 2) {
			fragment = new HuaTiFragment();
		} else if (number == 4) {
			DingDanFragment dingDanFragment = new DingDanFragment();
			dingDanFragment.setdata(zhuangtai, dingdanzhuangtai);
			fragment = dingDanFragment;
		} else if (number == 5) {
			fragment = new WoDeFragment();
		} else {
			fragment = new SouYeFragment();
		}
		HTTPUtils.cancel(this);// 换掉的标签还在等的回复不再送达
		// commitAllowingStateLoss lets the swap run after the state was saved, as can happen from
		// onNewIntent. The cost is that the change is lost if that saved state is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
	}
}
