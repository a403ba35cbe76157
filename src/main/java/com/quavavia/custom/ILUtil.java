/*
 * Forwards each call to the same-named method of ImgUtil, so both classes hand out the same loader
 * and options.
 */
package com.quavavia.custom;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载工具（与ImgUtil相同的配置）
 */
public class ILUtil {

	public static ImageLoader getImageLoder() {
		return ImgUtil.getImageLoder();
	}

	/** 圆形头像用 */
	public static DisplayImageOptions getOptionsRound() {
		return ImgUtil.getOptionsRound();
	}

	/** 方形图片用 */
	public static DisplayImageOptions getOptionsSquere() {
		return ImgUtil.getOptionsSquere();
	}
}
