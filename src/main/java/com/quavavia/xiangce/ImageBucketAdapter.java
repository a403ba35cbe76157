/*
 * Adapts a list of folders to rows showing name, image count and a cover image, caching row
 * children through MyUtils.getViewFromVH and loading covers with the shared ImageLoader.
 */
package com.quavavia.xiangce;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavia.R;
import com.quavavia.urtils.MyUtils;

import java.util.List;

/**
 * 相册文件夹适配器
 */
public class ImageBucketAdapter extends BaseAdapter {
	Activity act;
	List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		dataList = list;
	}

	/**
	 * 刷新数据
	 */
	public void refreshAD(List<ImageBucket> list) {
		// The list is replaced, not copied; a null list shows no rows.
		dataList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.item_image_bucket, null);
		}
		ImageView image = MyUtils.getViewFromVH(convertView, R.id.image);
		TextView name = MyUtils.getViewFromVH(convertView, R.id.name);
		TextView count = MyUtils.getViewFromVH(convertView, R.id.count);
		ImageBucket bucket = dataList.get(position);
		name.setText(bucket.bucketName);
		count.setText("" + bucket.count);
		// 文件夹封面用最新的一张图片
		ImageItem item = bucket.imageList.get(bucket.imageList.size() - 1);
		String path = MyUtils.isEmptyString(item.thumbnailPath) ? item.imagePath : item.thumbnailPath;
		// The loader is a singleton, so 3 threads and LIFO only apply if this is its first use.
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, image, null);
		return convertView;
	}
}
