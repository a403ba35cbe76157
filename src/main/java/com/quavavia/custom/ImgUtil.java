/*
 * Gathers the image loading setup: the image loader singleton, two sets of display options, and a
 * listener that fades an image in the first time its URI finishes loading. The options and the
 * listener live in static fields shared by every caller. ImageLoader.getInstance() must be
 * initialised with a configuration before displayImage works.
 */
package com.quavavia.custom;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavavia.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImgUtil {
	
	private  static ImageLoadingListener listener ;
	private static DisplayImageOptions options;
	private static DisplayImageOptions squareoptions;
	
	

	public static ImageLoader getImageLoder() {
		return ImageLoader.getInstance();
	}

	public static ImageLoadingListener getAnima(){
		if(null==listener ){
			listener = new AnimateFirstDisplayListener();
		}
		return listener;
	}
	public static DisplayImageOptions getOptionsRound(){
		// Builds a new option set on every call and overwrites the static field. RGB_565 uses 2
		// bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.xiazaigcheng)
				.showImageForEmptyUri(R.drawable.xiazaigcheng)
				.showImageOnFail(R.drawable.xiazaigcheng)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}
	
	
	public static DisplayImageOptions getOptionsSquere(){
		// Built once and then reused. Unlike getOptionsRound, it keeps the default bitmap config.
		if(null==squareoptions){
			squareoptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.xiazaigcheng)
				.showImageForEmptyUri(R.drawable.xiazaigcheng)
				.showImageOnFail(R.drawable.xiazaigcheng)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
		}
		return squareoptions;
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Shared by all listener instances and never cleared, so each URI fades in only once per
		 * process. The synchronized list keeps add and contains from racing.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				// Assumes the target view is an ImageView; any other view throws
				// ClassCastException.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}


}
