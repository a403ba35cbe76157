/*
 * Lists picture folders from AlbumHelper in a grid, and tapping one opens Addpic_Activity with
 * that folder's image list. onCreate sets up the helper with the application context, loads the
 * folders and builds the adapter. onResume reloads the list with true and pushes it into the same
 * adapter. The back key clears Constans.headUrl before closing, while the left title icon only
 * closes.
 */
package com.quavavia.xiangce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.quavavia.R;
import com.quavavia.app.StoneApplication;
import com.quavavia.urtils.Constans;

import java.io.Serializable;
import java.util.List;

public class PicFloderList_Activity extends Activity implements View.OnClickListener {
	private GridView gv_xc;// 文件夹样式的网格布局
	private ImageBucketAdapter adapter;// 图片打包适配器
	private AlbumHelper picHelper;// 从系统相册获取当手机中图片的帮助类
	private List<ImageBucket> floderList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pic_floder_list_);
		StoneApplication.getI().addPicActivity(this);

		picHelper = AlbumHelper.getHelper();
		picHelper.init(getApplicationContext());
		// onResume runs right after onCreate, so on first display this list is soon replaced by
		// the one loaded with true.
		floderList = picHelper.getImagesBucketList(false);

		findViewById(R.id.iv_left).setOnClickListener(this);
		TextView tv_comm_title = (TextView) findViewById(R.id.tv_title);// 标题设置
		TextView tv_right = (TextView) findViewById(R.id.tv_right);// 第二行的右边的选择
		tv_right.setVisibility(View.GONE);
		tv_comm_title.setText("手机相册");

		gv_xc = (GridView) findViewById(R.id.gv_xc);

		refreshAdapter();
		gv_xc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				Intent i = new Intent(PicFloderList_Activity.this,Addpic_Activity.class);
				// The position indexes the current floderList, which onResume keeps equal to the
				// list the adapter shows; the list is cast so it can travel as a Serializable
				// extra.
				i.putExtra("images",(Serializable) floderList.get(position).imageList);
				startActivity(i);
			}

		});

	}
	/**
	 * 刷新适配器
	 */
	private void refreshAdapter() {
		// The first call creates and attaches the adapter, and later calls reuse it with the new
		// list.
		if (adapter == null) {
			adapter = new ImageBucketAdapter(this, floderList);
			gv_xc.setAdapter(adapter);
		} else {
			adapter.refreshAD(floderList);
		}
	}

	@Override
	protected void onResume() {
		floderList = picHelper.getImagesBucketList(true);
		refreshAdapter();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first event of a held key; clearing headUrl drops
		// any single picked picture.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Constans.headUrl = "";
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			this.finish();
			break;
		}
	}
}
