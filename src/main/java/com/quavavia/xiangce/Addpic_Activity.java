/*
 * Shows a grid of the images passed in the "images" extra through ImageGridAdapter. For pic_tag 2
 * or 3, the choice button replaces Constans.publish_pics with the contents of Constans.current; it
 * then has the application close the picker screens and finishes this one. Back just finishes.
 */
package com.quavavia.xiangce;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.quavavia.R;
import com.quavavia.app.StoneApplication;
import com.quavavia.urtils.Constans;

import java.util.List;

/**
 * 一个相册中的图片，选择后返回给打开相册的界面
 */
public class Addpic_Activity extends Activity implements View.OnClickListener {
	private GridView gv_add;
	private ImageGridAdapter adapter;
	private List<ImageItem> dataList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addpic_);
		// The extra must hold a serialized List of ImageItem; the cast is unchecked.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra("images");

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_choice).setOnClickListener(this);
		gv_add = (GridView) findViewById(R.id.gv_add);
		adapter = new ImageGridAdapter(this, dataList, gv_add);
		gv_add.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_choice:
			// 多选：选中的图片作为发布图片；单选的头像地址已在 Constans.headUrl 中
			if (Constans.pic_tag == 2 || Constans.pic_tag == 3) {
				// Cleared before copying so the selection replaces earlier picks rather than
				// adding to them.
				Constans.publish_pics.clear();
				Constans.publish_pics.addAll(Constans.current);
			}
			// 关闭相册列表，回到打开相册的界面（其 onActivityResult 读取 Constans）
			StoneApplication.getI().exitPicActivity();
			finish();
			break;
		}
	}
}
