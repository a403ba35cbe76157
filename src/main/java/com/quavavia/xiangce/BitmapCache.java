package com.quavavia.xiangce;

/**
 * 图片缓存（ImageGridAdapter 只声明了该类型的字段，缓存由 ImageLoader 负责）
 */
public class BitmapCache {
}
