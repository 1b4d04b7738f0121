/*
 * Keeps the running Application reachable from anywhere through a static instance and holds a few
 * per-process user values.
 */
package com.app.rrzclient.base;

import android.app.Application;

import com.app.rrzclient.utils.ImageLoaderUtil;

public class BaseApplication extends Application {
	private static BaseApplication instance;
	public static String currentUserNick = "";
	private String userName;
	private String password;
	private int appoint_count;

	/**
	 * Returns null until onCreate has run.
	 */
	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoaderUtil.init(this);
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNick(String nick) {
		// A null nick is stored as "", so readers of currentUserNick never see null.
		currentUserNick = nick == null ? "" : nick;
	}

	public int getAppoint_count() {
		return appoint_count;
	}

	public void setAppoint_count(int appoint_count) {
		this.appoint_count = appoint_count;
	}
}
