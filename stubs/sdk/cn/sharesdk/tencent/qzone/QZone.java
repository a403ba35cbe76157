// Stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone.QZone): only its NAME, as the app uses it.
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
