/*
 * Persists the current user as a single JSON string, so every field change through saveNick,
 * setFaceUri or setAuth is a read of the whole bean, one field set, and a write of the whole bean.
 * All these methods hold the class lock, so two such updates cannot interleave and lose each
 * other's field. checkLogin reads the same store to decide whether a screen may go on or must send
 * the user to Activity_Login.
 */
package com.app.rrzclient.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.rrzclient.activity.Activity_Login;
import com.app.rrzclient.base.BaseApplication;
import com.app.rrzclient.bean.UserBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The logged-in user, kept as Gson JSON in the preferences file "config_user" and read back on
 * every getUser call.
 */
public class UserManager {
	private static final String PREFS_NAME = "config_user";
	private static final String KEY_USER = "user";
	private static final Gson gson = new Gson();

	private static SharedPreferences prefs() {
		// The platform caches a SharedPreferences instance per name, so looking it up on each call
		// is cheap.
		return BaseApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 当前用户；没有保存的用户时返回一个空的 UserBean，从不返回 null */
	public static synchronized UserBean getUser() {
		String json = prefs().getString(KEY_USER, null);
		UserBean user = null;
		if (json != null) {
			try {
				// A saved string that no longer matches UserBean is logged and treated as no user.
				user = gson.fromJson(json, UserBean.class);
			} catch (JsonParseException e) {
				LogUtil.info("UserManager", "saved user unreadable: " + e.getMessage());
			}
		}
		return user == null ? new UserBean() : user;
	}

	/** A null user (an unreadable reply) leaves the saved user as it is. */
	public static synchronized void saveUser(UserBean user) {
		if (user == null)
			return;
		// commit writes to disk before returning; the in-memory value a following getUser reads is
		// updated either way.
		prefs().edit().putString(KEY_USER, gson.toJson(user)).commit();
	}

	public static synchronized void clearUser() {
		prefs().edit().remove(KEY_USER).commit();
	}

	public static synchronized void saveNick(String nick) {
		// With no saved user getUser gives an empty UserBean, so on a fresh install this saves a
		// bean holding only the nick.
		UserBean user = getUser();
		user.setNick(nick);
		saveUser(user);
	}

	public static synchronized void setFaceUri(String faceUri) {
		UserBean user = getUser();
		user.setFace_uri(faceUri);
		saveUser(user);
	}

	public static synchronized void setAuth(String auth) {
		UserBean user = getUser();
		user.setAuth(auth);
		saveUser(user);
	}

	/**
	 * True when a real user is logged in. With no id or token, or a guest (type "4"), opens
	 * Activity_Login and answers false.
	 */
	public static boolean checkLogin(Context context) {
		UserBean user = getUser();
		// All three checks read one fresh copy; the empty bean getUser gives when nothing is saved
		// fails the first check.
		if (TextUtils.isEmpty(user.getId()) || TextUtils.isEmpty(user.getToken())
				|| "4".equals(user.getType())) {
			Intent intent = new Intent(context, Activity_Login.class);
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return false;
		}
		return true;
	}
}
