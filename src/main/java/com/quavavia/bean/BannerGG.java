package com.quavavia.bean;

/**
 * 广告 banner
 */
public class BannerGG {

	public static class BannerList {
	}
}
