/*
 * Supplies a device id that stays the same across calls, and logs the user out after a
 * phone-number change. getDeviceId prefers the system id; otherwise it creates a random id on
 * first use and stores it.
 */
package com.app.rrzclient.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.app.rrzclient.activity.Activity_Login;

import java.util.UUID;

public class DeviceUtil {
	private static final String PREFS_NAME = "config_device";
	private static final String KEY_DEVICE_ID = "device_id";
	private final Context context;

	public DeviceUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * The system's ANDROID_ID; when the system has none, a random id made once and kept in the
	 * preferences file "config_device".
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id))
			return id;
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		id = sp.getString(KEY_DEVICE_ID, null);
		if (TextUtils.isEmpty(id)) {
			// A random UUID without hyphens, which is 32 hex characters. commit writes
			// synchronously, so a call made right after sees the same id.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	/** 手机号修改成功后退出登录：清除保存的用户，清空任务栈并打开登录页 */
	public static void afterPhoneChanged(Context context) {
		UserManager.clearUser();
		Intent intent = new Intent(context, Activity_Login.class);
		// NEW_TASK allows starting from a context that is not an activity. CLEAR_TASK makes the
		// login screen replace the whole back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
