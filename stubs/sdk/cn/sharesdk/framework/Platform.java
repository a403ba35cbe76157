// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): a sign-in platform (QQ, Wechat, SinaWeibo ...).
// authorize()/showUser() answer on the main looper: onComplete with the account handed to
// ShareSDK.setTestAccount for this platform, else onCancel.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlatformDb db = new PlatformDb(null, null, null);
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void removeAccount() {
		db = new PlatformDb(null, null, null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void authorize() {
		answer(ACTION_AUTHORIZING);
	}

	/**
	 * The account argument is ignored: the answer always comes from this platform's test account,
	 * or is a cancel. ShareSDK instead fetches the named account's info.
	 */
	public void showUser(String account) {
		answer(ACTION_USER_INFOR);
	}

	private void answer(final int action) {
		final PlatformActionListener l = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				PlatformDb account = ShareSDK.account(name);
				if (account == null) {
					l.onCancel(Platform.this, action);
					return;
				}
				db = account;
				HashMap<String, Object> res = null;
				if (action == ACTION_USER_INFOR) {
					res = new HashMap<String, Object>();
					res.put("nickname", account.getUserName());
					// 各平台的头像字段
					res.put("headimgurl", account.getUserIcon());
					res.put("figureurl_qq_2", account.getUserIcon());
					res.put("profile_image_url", account.getUserIcon());
				}
				l.onComplete(Platform.this, action, res);
			}
		});
	}
}
