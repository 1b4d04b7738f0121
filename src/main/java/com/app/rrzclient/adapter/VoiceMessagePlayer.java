/*
 * Handles taps on one voice message in a chat list. It plays the message's local audio file and
 * animates the voice icon while playing. For received messages it also sends a read
 * acknowledgement and marks the message listened. The static isPlaying and currentPlayer track the
 * active player across all rows, and Activity_Chat.playMsgId records which message is playing so
 * the adapter can redraw. A tap on the playing message stops it, and a tap on another row stops
 * the old one first. Received messages whose download failed are fetched again in the background.
 */
package com.app.rrzclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.rrzclient.R;
import com.app.rrzclient.activity.Activity_Chat;
import com.app.rrzclient.chat.ChatHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;

public class VoiceMessagePlayer implements View.OnClickListener {

	EMMessage message;
	VoiceMessageBody voiceBody;
	ImageView readStatusView;
	Activity activity;
	private com.easemob.chat.EMMessage.ChatType chatType;
	/**
	 * Shared by every instance, so a tap in any row can reach and stop the player currently
	 * running.
	 */
	public static boolean isPlaying = false;
	public static VoiceMessagePlayer currentPlayer = null;
	private AnimationDrawable animation = null;
	MediaPlayer mediaPlayer = null;
	private BaseAdapter adapter;
	ImageView voiceIcon;

	public VoiceMessagePlayer(EMMessage message, ImageView iv_voice,
			ImageView iv_read_status, BaseAdapter adapter, Activity context,
			String username) {
		this.message = message;
		// The message must carry a voice body, or this cast throws.
		voiceBody = (VoiceMessageBody) message.getBody();
		this.readStatusView = iv_read_status;
		this.adapter = adapter;
		voiceIcon = iv_voice;
		activity = context;
		chatType = message.getChatType();
	}

	public void stopPlaying() {
		// animation is assigned only in startAnimation, so this expects a playback that reached
		// that point.
		animation.stop();

		if (message.direct == EMMessage.Direct.RECEIVE) {
			voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing);

		} else {
			voiceIcon.setImageResource(R.drawable.chatto_voice_playing);
		}
		// onCompletion releases and nulls mediaPlayer before calling here, so this check avoids
		// stopping or releasing it twice.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
		((Activity_Chat) activity).playMsgId = null;
		adapter.notifyDataSetChanged();
	}

	public void play(String localPath) {
		File file = new File(localPath);
		if (file.exists()) {
			((Activity_Chat) activity).playMsgId = message.getMsgId();
			AudioManager audioManager = (AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer = new MediaPlayer();
			// With the speaker setting on, sound uses the loudspeaker and the ring stream;
			// otherwise it goes to the earpiece through in-call mode and the voice-call stream.
			if (ChatHelper.getInstance().getModel().getSettingMsgSpeaker()) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			} else {
				audioManager.setSpeakerphoneOn(false);// 关闭扬声器
				// 把声音设定成Earpiece（听筒）出来，设定为正在通话中
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			}

			try {
				mediaPlayer.setDataSource(localPath);
				// prepare() runs synchronously, so the file is loaded before start.
				mediaPlayer.prepare();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mediaPlayer.release();
								mediaPlayer = null;
								stopPlaying();
							}

						});
				isPlaying = true;
				currentPlayer = this;
				mediaPlayer.start();
				startAnimation();

				if (message.direct == EMMessage.Direct.RECEIVE) {
					try {
						// The flag is set before sending, so the acknowledgement goes out once; if
						// sending throws, it is cleared so the next play tries again. Group chats
						// set the flag but send nothing.
						if (!message.isAcked) {
							message.isAcked = true;
							// 如果是群聊信息，不用发已读回执
							if (chatType != EMMessage.ChatType.GroupChat) {
								EMChatManager.getInstance().ackMessageRead(
										message.getFrom(), message.getMsgId());
							}
						}
					} catch (Exception e) {
						message.isAcked = false;
					}
					// The message is marked listened only while its unread marker is visible.
					if (!message.isListened() && readStatusView != null
							&& readStatusView.getVisibility() == View.VISIBLE) {
						// 隐藏自己未播放这条语音消息的标志
						readStatusView.setVisibility(View.INVISIBLE);
						EMChatManager.getInstance().setMessageListened(message);
					}
				}
			} catch (Exception e) {
				// An unplayable file: its player is released and nothing stays marked as playing.
				mediaPlayer.release();
				mediaPlayer = null;
				isPlaying = false;
				((Activity_Chat) activity).playMsgId = null;
			}
		}
	}

	private void startAnimation() {
		if (message.direct == EMMessage.Direct.RECEIVE) {
			voiceIcon.setImageResource(R.anim.voice_from_icon);
		} else {
			voiceIcon.setImageResource(R.anim.voice_to_icon);
		}
		animation = (AnimationDrawable) voiceIcon.getDrawable();
		animation.start();
	}

	@Override
	public void onClick(View v) {
		String st = activity.getResources().getString(
				R.string.Is_download_voice_click_later);
		if (isPlaying) {
			// The tapped message is the one playing, so the tap only stops it.
			if (((Activity_Chat) activity).playMsgId != null
					&& ((Activity_Chat) activity).playMsgId.equals(message
							.getMsgId())) {
				currentPlayer.stopPlaying();
				return;
			}
			currentPlayer.stopPlaying();
		}
		if (message.direct == EMMessage.Direct.SEND) {
			// 播放本地语音文件
			play(voiceBody.getLocalUrl());
		} else {
			// SUCCESS plays the file if it exists. INPROGRESS shows the try-later toast. FAIL
			// shows the same toast and starts a refetch.
			if (message.status == EMMessage.Status.SUCCESS) {
				File file = new File(voiceBody.getLocalUrl());
				if (file.exists() && file.isFile())
					play(voiceBody.getLocalUrl());
				else
					System.err.println("file not exist");

			} else if (message.status == EMMessage.Status.INPROGRESS) {
				Toast.makeText(activity, st, Toast.LENGTH_SHORT).show();
			} else if (message.status == EMMessage.Status.FAIL) {
				Toast.makeText(activity, st, Toast.LENGTH_SHORT).show();
				AsyncTask<Void, Void, Void> fetchVoiceTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						adapter.notifyDataSetChanged();
					}

					@Override
					protected Void doInBackground(Void... params) {
						// The fetch runs off the UI thread; onPostExecute then refreshes the list
						// on the UI thread.
						EMChatManager.getInstance().asyncFetchMessage(message);
						return null;
					}
				};
				fetchVoiceTask.execute();
			}

		}
	}
}
