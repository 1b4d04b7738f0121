/*
 * Keeps one instance whose context is replaced on each getInstance call. setAlias passes that
 * context and the alias to JPushInterface.
 */
package com.app.rrzclient.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

/** Binds the push service to the logged-in user through an alias. */
public class JPushManager {
	private static JPushManager instance;
	private Context context;

	/** The one manager, holding the application context of the latest call. */
	public static synchronized JPushManager getInstance(Context context) {
		if (instance == null)
			instance = new JPushManager();
		// The application context is stored rather than the caller's, so an activity passed in is
		// not kept by the singleton.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** An empty alias is not sent. */
	public void setAlias(String alias) {
		if (TextUtils.isEmpty(alias))
			return;
		JPushInterface.setAlias(context, alias);
	}
}
