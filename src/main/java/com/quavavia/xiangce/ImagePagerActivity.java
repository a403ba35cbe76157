/*
 * Shows the URLs from the "image_urls" extra as swipeable pages starting at "image_index", with a
 * current-of-total indicator. Each page is inflated on demand and filled through Universal Image
 * Loader, and its progress bar is toggled from the load callbacks. The save button loads the
 * current page's URL again with the same options and writes the bitmap as a JPEG into
 * Constans.DIR_IMAGE_SAVE, reporting the outcome in a toast.
 */
package com.quavavia.xiangce;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavavia.R;
import com.quavavia.urtils.Constans;
import com.quavavia.urtils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片查看（左右滑动），可保存当前图片
 * extras: image_urls(String[]，网络地址或 "file://"+本地路径)，image_index(int，起始位置)
 */
public class ImagePagerActivity extends Activity implements View.OnClickListener {
	private ViewPager mPager;
	private TextView indicator;
	private String[] urls;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture_pager);
		// Must be present; without it getCount and the indicator throw.
		urls = getIntent().getStringArrayExtra("image_urls");
		int pagerPosition = getIntent().getIntExtra("image_index", 0);
		// Display and save share these options, so saving can be served from the caches the page
		// already filled.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		findViewById(R.id.tv_dantu_fanhui).setOnClickListener(this);
		findViewById(R.id.tv_dantu_baocun).setOnClickListener(this);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager = (ViewPager) findViewById(R.id.pager_hacky);
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based, so the first page is shown as 1.
				indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.length));
			}
		});
		// Moving to a non-zero page fires onPageSelected, but index 0 does not, so the indicator
		// is also set directly below.
		mPager.setCurrentItem(pagerPosition);
		indicator.setText(getString(R.string.viewpager_indicator, pagerPosition + 1, urls.length));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dantu_fanhui:
			finish();
			break;
		case R.id.tv_dantu_baocun:
			// Saves the page selected at the moment of the click.
			baocun(urls[mPager.getCurrentItem()]);
			break;
		}
	}

	/**
	 * 保存图片到 Constans.DIR_IMAGE_SAVE
	 */
	private void baocun(String url) {
		ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				File dir = new File(Constans.DIR_IMAGE_SAVE);
				// mkdirs returns false when the directory already exists; a real failure shows up
				// when the file is opened below.
				dir.mkdirs();
				File file = new File(dir, System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					try {
						// A false result from compress becomes an exception so the shared catch
						// shows the failure toast; the stream is closed either way.
						if (!loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
							throw new IOException("图片没有写完");
						}
					} finally {
						out.close();
					}
					ToastUtils.showCustomToast(ImagePagerActivity.this, "图片已保存至" + file.getPath());
				} catch (Exception e) {
					ToastUtils.showCustomToast(ImagePagerActivity.this, "保存失败");
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ToastUtils.showCustomToast(ImagePagerActivity.this, "保存失败");
			}
		});
	}

	/**
	 * Each page view is its own key object, which is why isViewFromObject compares by identity and
	 * destroyItem removes the object directly.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = View.inflate(ImagePagerActivity.this, R.layout.image_detail_fragment, null);
			ImageView image = (ImageView) page.findViewById(R.id.image);
			final ProgressBar loading = (ProgressBar) page.findViewById(R.id.loading);
			ImageLoader.getInstance().displayImage(urls[position], image, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loading.setVisibility(View.GONE);
					ToastUtils.showCustomToast(ImagePagerActivity.this, "图片加载失败");
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loading.setVisibility(View.GONE);
				}
			});
			// The page must be added to the container here; returning it only registers it as the
			// key.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
