/*
 * Fills each cell of a picture grid from a list of image items, showing the list in reverse order.
 * It loads the thumbnail, or the full image when there is no thumbnail path, only while the grid
 * is not scrolling. The constructor registers the adapter as the grid's scroll listener, and when
 * scrolling stops it clears its flag and redraws. Tapping a picture toggles the cell's check box
 * and shadow and records the choice in static Constans state: a shared path collection for modes 2
 * (at most six) and 3, or a single headUrl otherwise.
 */
package com.quavavia.xiangce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quavavia.R;
import com.quavavia.custom.ILUtil;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.MyUtils;
import com.quavavia.urtils.ToastUtils;

import java.util.List;

/**
 * 本类绘制的是 布局文件中的GridView 中的每一条item
 */
public class ImageGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	BitmapCache cache;
	/**
	 * Set for every scroll state except idle; getView shows the loading color instead of starting
	 * a load while it is true.
	 */
	private boolean isScroole = false;
	/**
	 * Check box and shadow of the last tapped cell in single-select mode, kept so the next tap on
	 * a different cell can clear them.
	 */
	private CheckBox currentCheck;
	private View currentShadow;
	Activity act;
	private DisplayImageOptions options;// ImageLoder 配置选项
	List<ImageItem> dataList;
	/**
	 * Decoded once here and passed to every load as the placeholder.
	 */
	Bitmap defaultBItmap = null;


	public ImageGridAdapter(Activity act, List<ImageItem> list, GridView gv) {
		this.act = act;
		dataList = list;
		options = ILUtil.getOptionsSquere();
		defaultBItmap = BitmapFactory.decodeResource(act.getResources(), R.color.images_loading);
		// Hooking the grid's scroll events is what lets onScrollStateChanged hold back and then
		// trigger image loading.
		gv.setOnScrollListener(this);

	}

	/**
	 * Returns 0 when no list was given.
	 */
	public int getCount() {
		int count = 0;
		if (dataList != null) {
			count = dataList.size();
		}
		return count;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(act, R.layout.item_image_grid, null);
		}

		try {
			/**
			 * 主要代码块 得到控件，和各种设置
			 */
			final ImageView image = MyUtils
					.getViewFromVH(convertView, R.id.image);
			final CheckBox cb_addpic = MyUtils.getViewFromVH(
					convertView, R.id.cb_addpic);
			final View rl_shadow = MyUtils.getViewFromVH(convertView,
					R.id.rl_shadow);
			
			// 解决逆序
			position = dataList.size() - position - 1;
			final ImageItem item = dataList.get(position);
			final String imagePath = item.imagePath;
			final String thumbnailPath = item.thumbnailPath;
			if (!isScroole) {//滑动不加载图片
			if (!MyUtils.isEmptyString(thumbnailPath)) {//有缩略图时加载缩略图
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
						.loadImage(thumbnailPath,  image, defaultBItmap);// 导入本地图片到对应控件
			} else {//没有缩略图时加载原图
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
				.loadImage( imagePath,  image, defaultBItmap);// 导入本地图片到对应控件
			}
			}else{
				// 如果判断当前不需要从本地加载图片 则设置图片为默认
				image.setImageResource(R.color.images_loading);
			}
			// The box only reflects state, so taps reach the image listener and the box stays in
			// step with Constans.current.
			cb_addpic.setClickable(false);
			// 作用，恢复选中状态当回退 的时候
			if (Constans.current.contains(imagePath)) {
				cb_addpic.setChecked(true);
				rl_shadow.setBackgroundResource(R.color.half_transparency);
			} else {
				cb_addpic.setChecked(false);
				rl_shadow.setBackgroundResource(R.color.transparency);
			}
			/**
			 * 设置监听图1点击后有一半透明色
			 */
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With six paths already chosen, tapping an unchecked picture only shows the
					// toast, while tapping a checked one still removes it.
					if (Constans.pic_tag == 2) {// 选择照片多选标记
						int size = Constans.current.size();
						if (!cb_addpic.isChecked() && size < 6) {
							cb_addpic.setChecked(true);
							rl_shadow
									.setBackgroundResource(R.color.half_transparency);
							Constans.current.add(imagePath);
						} else if (!cb_addpic.isChecked() && size >= 6) {
							ToastUtils.showCustomToast(act, "最多只能选择6张图片");
						} else {
							cb_addpic.setChecked(false);
							rl_shadow
									.setBackgroundResource(R.color.transparency);
							Constans.current.remove(imagePath);
						}
					} else if (Constans.pic_tag == 3) {
						// 日记的多选图片标记
						if (!cb_addpic.isChecked()) {
							cb_addpic.setChecked(true);
							rl_shadow
									.setBackgroundResource(R.color.half_transparency);
							Constans.current.add(imagePath);
						} else {
							cb_addpic.setChecked(false);
							rl_shadow
									.setBackgroundResource(R.color.transparency);
							Constans.current.remove(imagePath);
						}
					} else {// 单选
						// Clears the previously ticked cell when a different one is tapped, so at
						// most one cell shows as ticked.
						if (currentCheck != null
								&& !currentCheck.equals(cb_addpic)) {
							currentCheck.setChecked(false);
							currentShadow
									.setBackgroundResource(R.color.transparency);
						}
						currentCheck = cb_addpic;//时候检测变化，如果不同
						currentShadow = rl_shadow;//同上就免该设置了
						// A second tap on the ticked cell unticks it and empties headUrl.
						if (cb_addpic.isChecked()) {
							cb_addpic.setChecked(false);
							rl_shadow
									.setBackgroundResource(R.color.transparency);
							Constans.headUrl = "";
						} else {
							cb_addpic.setChecked(true);
							rl_shadow
									.setBackgroundResource(R.color.half_transparency);
							Constans.headUrl = imagePath;
						}
					}

				}
			});

		} catch (Exception e) {
		}
		// The cell is returned even when an exception stopped the binding part way.
		return convertView;
	}


	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * On idle, notifyDataSetChanged rebinds the visible cells, which now load their pictures
	 * because the flag is cleared.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			isScroole = false;
			this.notifyDataSetChanged();
		} else {
			isScroole = true;
		}

	}


}
