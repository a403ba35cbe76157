// Stand-in for ShareSDK's TencentWeibo platform (cn.sharesdk.tencent.weibo.TencentWeibo): only its NAME, as the app uses it.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
