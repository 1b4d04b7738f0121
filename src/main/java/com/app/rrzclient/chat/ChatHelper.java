/*
 * Holds one shared ChatModel behind a lazily created singleton. The model reads the chat
 * preferences on every call, so a value written to the same file elsewhere shows up without
 * reloading.
 */
package com.app.rrzclient.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.rrzclient.base.BaseApplication;

/** Chat settings, kept in the preferences file "config_chat". */
public class ChatHelper {
	private static ChatHelper instance;
	private final ChatModel model = new ChatModel();

	/**
	 * Synchronized so that two threads calling first cannot each create an instance.
	 */
	public static synchronized ChatHelper getInstance() {
		if (instance == null)
			instance = new ChatHelper();
		return instance;
	}

	public ChatModel getModel() {
		return model;
	}

	public static class ChatModel {
		private static final String KEY_SPEAKER = "setting_msg_speaker";

		private SharedPreferences prefs() {
			return BaseApplication.getInstance().getSharedPreferences("config_chat", Context.MODE_PRIVATE);
		}

		/** Whether voice messages play on the loudspeaker; true until set otherwise. */
		public boolean getSettingMsgSpeaker() {
			return prefs().getBoolean(KEY_SPEAKER, true);
		}
	}
}
