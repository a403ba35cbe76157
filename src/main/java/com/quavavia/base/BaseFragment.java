/*
 * Subclasses override initUI, which runs once both the view and the host activity exist, so it can
 * look up views and use the activity.
 */
package com.quavavia.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment基类：onCreateView创建布局之后调用initUI()初始化控件
 */
public class BaseFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}

	/** 初始化控件，子类重写 */
	public void initUI() {
	}
}
