/*
 * Displays images through the Universal Image Loader singleton, using option sets built lazily
 * into static fields. Both sets show the moren177 drawable while loading, for an empty URI and on
 * failure. Both cache in memory and on disk and decode as RGB_565. displayImage uses the fade-in
 * set, while displayImageListener uses whatever options holds after initoptions runs. As the
 * library requires, ImageLoader must be initialized with a configuration before these calls.
 */
package com.quavavia.urtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavavia.R;

public final class UILUBtils {

	public static DisplayImageOptions options;
	public static DisplayImageOptions options1;
	public static DisplayImageOptions options2;

	public static void displayImage(Context context, String URL, ImageView img) {
		initoptions();
		// options is shared with displayImageListener, so after this call it points at the fade-in
		// set until initoptions reassigns it.
		options = options2;
		ImageLoader.getInstance().displayImage(URL, img, options);
	}
	public static void displayImageListener(Context context, String URL,
			ImageView img, ImageLoadingListener l) {
		initoptions();
		ImageLoader.getInstance().displayImage(URL, img, options, l);
	}
	public static void loadImage(String URL, ImageLoadingListener l) {
		// Uses the library's default display options instead of either set here, and hands the
		// bitmap back only through the listener.
		ImageLoader.getInstance().loadImage(URL, l);
	}

	private UILUBtils() {

	}

	private static void initoptions() {

		// Whenever options1 is null, builds a set that scales EXACTLY to the view and rounds
		// corners by 20 pixels, and stores it in options.
		if (options1 == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.moren177)// 设置图片在下载期间显示的图片
					.showImageForEmptyUri(R.drawable.moren177)// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.moren177)// 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)// 将下载的图片缓存到内存
					.cacheOnDisk(true)// 将下载的图片缓存到硬盘
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					// 设置图片的缩放类型
					.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
					.displayer(new RoundedBitmapDisplayer(20)) // 设置圆角
					.build();// 构建完成
		}
		if (options2 == null) {
			// Built once; IN_SAMPLE_INT scales down by whole-number sample factors, and the
			// fade-in lasts 300 ms.
			options2= new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.moren177)// 设置图片在下载期间显示的图片
					.showImageForEmptyUri(R.drawable.moren177)// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.moren177)// 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)// 将下载的图片缓存到内存
					.cacheOnDisk(true)// 将下载的图片缓存到硬盘
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					// 设置图片的缩放类型
					.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
					.displayer(new FadeInBitmapDisplayer(300))
					.build();// 构建完成
		}
	}
}
