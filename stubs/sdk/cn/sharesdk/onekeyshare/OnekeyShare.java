// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare.OnekeyShare): no share UI or network here;
// show() counts the share as sent and keeps it where a test can read it (OnekeyShare.lastSent()).
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	private static OnekeyShare lastSent;

	public String title;
	public String titleUrl;
	public String text;
	public String url;
	public String comment;
	public String imageUrl;
	public String site;
	public String siteUrl;
	public boolean silent;
	public String platform;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		lastSent = this;
	}

	/** 测试用: 最后一次发出的分享 */
	public static OnekeyShare lastSent() {
		return lastSent;
	}
}
