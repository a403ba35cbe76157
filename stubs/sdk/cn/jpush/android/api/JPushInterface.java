// Stand-in for JPush (cn.jpush.android.api.JPushInterface): no push service here. setAliasAndTags answers
// success (0) on the main looper and keeps the alias where a test can read it (lastAlias()).
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	private static String lastAlias;

	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		lastAlias = alias;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always 0 here; JPush answers a non-zero code when setting fails.
				callback.gotResult(0, alias, tags);
			}
		});
	}

	/** 测试用: 最后设置的别名 */
	public static String lastAlias() {
		return lastAlias;
	}
}
