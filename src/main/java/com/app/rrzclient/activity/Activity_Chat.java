/*
 * Chat screen for the user given by the "userId" extra. refresh copies every message of that
 * conversation from the chat manager into the adapter's list and scrolls to the last one; it runs
 * on every resume and again after a send succeeds. Sending wraps the trimmed input in a text
 * message and waits for the manager's callback, which moves back to the UI thread before touching
 * views. Voice playback started from the list is stopped when the screen pauses.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.adapter.MessageAdapter;
import com.app.rrzclient.adapter.VoiceMessagePlayer;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 与 userId 的聊天：会话消息列表和文字发送
 */
public class Activity_Chat extends BaseActivity {
	/** 正在播放的语音消息 id，由 VoiceMessagePlayer 设置和清除 */
	public String playMsgId;
	public int[] ids = { R.id.tv_titlebar_left, R.id.btn_chat_send };
	private String userId;
	private ListView lv_chat;
	private EditText et_chat_input;
	private List<EMMessage> messages = new ArrayList<>();
	private MessageAdapter adapter;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat);
		userId = getIntent().getStringExtra("userId");
		((TextView) findView(R.id.tv_titlebar_title)).setText("聊天");
		lv_chat = findView(R.id.lv_chat);
		et_chat_input = findView(R.id.et_chat_input);
		adapter = new MessageAdapter(this, messages);
		lv_chat.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// VoiceMessagePlayer keeps its playing state in static fields, so a clip started here
		// would keep playing after leaving unless it is stopped.
		if (VoiceMessagePlayer.isPlaying && VoiceMessagePlayer.currentPlayer != null) {
			VoiceMessagePlayer.currentPlayer.stopPlaying();
		}
	}

	private void refresh() {
		// The list is rebuilt from scratch each time instead of appended to, so messages are never
		// duplicated.
		messages.clear();
		try {
			messages.addAll(EMChatManager.getInstance().getConversation(userId).getAllMessages());
		} catch (Exception e) {
			// Any exception while reading the conversation leaves the list empty and shows the
			// not-logged-in toast.
			BaseToast.showText(this, "聊天服务未登录").show();
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message.
		lv_chat.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			finish();
			break;
		case R.id.btn_chat_send:
			String text = et_chat_input.getText().toString().trim();
			// The input is trimmed first, so whitespace-only text is rejected here.
			if (TextUtils.isEmpty(text)) {
				BaseToast.showText(this, "消息不能为空").show();
				return;
			}
			EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
			msg.setReceipt(userId);
			msg.addBody(new TextMessageBody(text));
			EMChatManager.getInstance().sendMessage(msg, new EMCallBack() {
				@Override
				public void onSuccess() {
					// The send callback may arrive off the main thread, so clearing the input and
					// reloading are posted to it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The input is cleared only after a successful send, so a failed
							// message stays in the box for a retry.
							et_chat_input.setText("");
							refresh();
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, final String message) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BaseToast.showText(Activity_Chat.this, "发送失败:" + message).show();
						}
					});
				}
			});
			break;
		}
	}
}
