// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): third-party sign-in and sharing, not reachable here.
// A platform signs in only with an account a test (or StartApp) has handed over with setTestAccount; otherwise
// it reports a cancel. Only the members the app calls, plus that hook.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, PlatformDb> accounts = new HashMap<String, PlatformDb>();
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}

	/** 测试用: 给平台 platformName 一个可登录的账号; userId 为 null 时移除 */
	public static void setTestAccount(String platformName, String userId, String userName, String userIcon) {
		if (userId == null)
			accounts.remove(platformName);
		else
			accounts.put(platformName, new PlatformDb(userId, userName, userIcon));
	}

	static PlatformDb account(String platformName) {
		return accounts.get(platformName);
	}
}
