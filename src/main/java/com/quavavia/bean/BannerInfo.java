/*
 * Holds four public ints, w, h, pos and imgId, set by the constructor.
 */
package com.quavavia.bean;

public class BannerInfo
{
	public int w;
	public int h;
	public int pos;
	public int imgId;

	public BannerInfo(int w, int h, int pos, int imgId)
	{
		this.w = w;
		this.h = h;
		this.pos = pos;
		this.imgId = imgId;
	}

}
