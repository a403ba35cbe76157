/*
 * Process-wide singleton that queries the media store for images and groups them by folder. init
 * must run before the first scan, since both queries use the stored ContentResolver. The first
 * call to getImagesBucketList, or any call with refresh, reloads the thumbnail map and then
 * rebuilds every bucket; other calls return the cached buckets.
 */
package com.quavavia.xiangce;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从系统相册获取手机中图片的帮助类
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	// 缩略图 image_id -> 路径
	private HashMap<String, String> thumbnailMap = new HashMap<String, String>();
	// 相册 bucket_id -> 相册
	private LinkedHashMap<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 得到缩略图
	 */
	private void getThumbnail() {
		thumbnailMap.clear();
		String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cur == null) {
			return;
		}
		while (cur.moveToNext()) {
			// Later rows for the same image id overwrite earlier ones.
			thumbnailMap.put(cur.getString(0), cur.getString(1));
		}
		cur.close();
	}

	/**
	 * 扫描图片，按文件夹分组
	 */
	private void buildImagesBucketList() {
		getThumbnail();
		bucketMap.clear();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		// Rows come in ascending DATE_ADDED order, so each bucket's list ends with its newest
		// image.
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED);
		if (cur != null) {
			while (cur.moveToNext()) {
				String id = cur.getString(0);
				String bucketId = cur.getString(1);
				ImageBucket bucket = bucketMap.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(2);
					// LinkedHashMap keeps buckets in the order their first image appears.
					bucketMap.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = id;
				item.imagePath = cur.getString(3);
				// Null when no thumbnail row exists for this image.
				item.thumbnailPath = thumbnailMap.get(id);
				bucket.imageList.add(item);
				bucket.count++;
			}
			cur.close();
		}
		hasBuildImagesBucketList = true;
	}

	/**
	 * 得到相册列表
	 * @param refresh 是否重新扫描
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A new list on each call, but it holds the same bucket objects as the cache; a refresh
		// builds new buckets instead of updating these.
		return new ArrayList<ImageBucket>(bucketMap.values());
	}
}
