/*
 * Wraps the singleton Universal Image Loader with display options that use one avatar placeholder
 * for the loading, empty-URL and failure states. Each display call first runs initoptions, which
 * fills the shared public static fields, then passes the chosen options to ImageLoader.
 * displayImage switches options to the fade-in set, while displayImageListener uses whatever
 * options currently holds. ImageLoader must already be initialised with a configuration, or the
 * library throws when a display starts.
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

public final class UILUYYBtils{
	
	public static DisplayImageOptions options;		//图片的显示类型
	public static DisplayImageOptions options1; 	//ImageLoader的视图型
	public static DisplayImageOptions options2; 	//ImageLoader的复用型
	
	private UILUYYBtils (){}
	
	public static void displayImage(Context context, String imageUrl, ImageView img){
		initoptions();
		// After this call, options keeps pointing at the fade-in set until initoptions replaces it
		// again.
		options = options2;
		ImageLoader.getInstance().displayImage(imageUrl, img, options);
	}
	public static void displayImageListener(Context context, String imageUrl, ImageView img, ImageLoadingListener listener){
		initoptions();
		// While options1 is null, initoptions has just rebuilt options as the rounded-corner set,
		// so images shown here get 20 px corners instead of a fade-in.
		ImageLoader.getInstance().displayImage(imageUrl, img, options, listener);
	}
	/* 加载图片,存文存起来*/
	public static void loadImage(String url ,ImageLoadingListener listener){
		// No options are passed, so the loader's configured defaults decide caching and decoding.
		ImageLoader.getInstance().loadImage(url, listener);
	}
	
	/**
	 * 初始化图片的显示方式
	 */
	private static void initoptions() {
		if(options1 == null){
			options =  new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.yonghutouxiang)	//下载时显示的图片
			.showImageForEmptyUri(R.drawable.yonghutouxiang)	//URL为空时显示的图片
			.showImageOnFail(R.drawable.yonghutouxiang)		//加载有异常时显示的图片
			.cacheInMemory(true)				//内存缓存
			.cacheOnDisk(true)					//磁盘缓存
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)		//适合图片显示的类型。
			.bitmapConfig(Bitmap.Config.RGB_565)			//图片的编码格式,色彩的质量
			.displayer(new RoundedBitmapDisplayer(20))	//设置圆角
			.build();
		}
		// options2 is built only once and is then reused by every later call.
		if(options2 == null){
			options2  = new DisplayImageOptions.Builder()			// 复用ImageLoader
			.showImageOnLoading(R.drawable.yonghutouxiang)	// 下载时显示的图片
			.showImageForEmptyUri(R.drawable.yonghutouxiang)	// URL为空时显示的图片
			.showImageOnFail(R.drawable.yonghutouxiang)		// 加载有异常时显示的图片
			.cacheInMemory(true)				//内存缓存
			.cacheOnDisk(true)					//磁盘缓存
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)		// 适合图片显示的类型。
			.bitmapConfig(Bitmap.Config.RGB_565)			// 图片的编码格式,色彩的质量
			.displayer(new FadeInBitmapDisplayer(300))		// 带入动画
			.build();
		}
	}
}
