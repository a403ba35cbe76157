/*
 * One folder's images; AlbumHelper increments count with each image it adds to imageList.
 */
package com.quavavia.xiangce;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册文件夹
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
