// Stand-in for the push service's client library: records the calls, no network.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static volatile boolean resumed;
	private static volatile String alias;

	public static void onResume(Context context) {
		resumed = true;
	}

	public static void onPause(Context context) {
		resumed = false;
	}

	public static void setAlias(Context context, String newAlias) {
		alias = newAlias;
	}

	public static boolean isResumed() {
		return resumed;
	}

	public static String getAlias() {
		return alias;
	}
}
