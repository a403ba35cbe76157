/*
 * Process-wide loader for local image files. A cache hit sets the bitmap at once; a miss shows the
 * placeholder and queues a downsampled decode on a fixed pool, caching the result and posting it
 * to the main thread. The view's tag holds its latest requested path, so a late result is dropped
 * if the view has moved on.
 */
package com.quavavia.xiangce;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 本地图片加载（缩略图），线程池后台解码，LruCache 缓存
 */
public class ImageLoader {
	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader instance;
	private LruCache<String, Bitmap> lruCache;
	private ThreadPoolExecutor threadPool;
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, final Type type) {
		// An eighth of the heap limit in bytes, matching the byte count sizeOf returns.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		lruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		// LIFO 时新任务放在队首，先加载最近请求的图片
		LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
			@Override
			public boolean offer(Runnable r) {
				// The executor enqueues through offer, so LIFO puts new tasks at the front and the
				// newest request decodes next.
				return type == Type.LIFO ? offerFirst(r) : offerLast(r);
			}
		};
		threadPool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
	}

	/**
	 * Only the first call's arguments take effect; later ones return the existing loader.
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new ImageLoader(threadCount, type);
		}
		return instance;
	}

	/**
	 * 加载本地图片到控件
	 * @param path 图片路径
	 * @param imageView 控件
	 * @param defaultBitmap 加载完成前显示的图
	 */
	public void loadImage(final String path, final ImageView imageView, Bitmap defaultBitmap) {
		imageView.setTag(path);
		Bitmap bm = lruCache.get(path);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		imageView.setImageBitmap(defaultBitmap);
		// Before layout the width is 0, so a third of the screen width is used.
		final int reqWidth = imageView.getWidth() > 0 ? imageView.getWidth()
				: imageView.getResources().getDisplayMetrics().widthPixels / 3;
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, reqWidth);
				if (bitmap == null) {
					return;
				}
				lruCache.put(path, bitmap);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// 控件被复用后不再显示旧图
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(String path, int reqWidth) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int inSampleSize = 1;
		// Doubles while a further halving keeps both sides at least reqWidth; e.g. 4000x3000 with
		// reqWidth 360 stops at 8, giving 500x375.
		while (opts.outWidth / (inSampleSize * 2) >= reqWidth && opts.outHeight / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}
}
