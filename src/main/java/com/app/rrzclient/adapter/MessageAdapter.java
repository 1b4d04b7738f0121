/*
 * Chat adapter over the caller's message list. Each bind sets the row's alignment from the message
 * direction and switches between the text view and the voice views. A voice row gets a fresh
 * VoiceMessagePlayer as its click handler. A row shows the playing animation only when the context
 * is Activity_Chat, VoiceMessagePlayer.isPlaying is true and the chat's playMsgId matches this
 * message.
 */
package com.app.rrzclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.activity.Activity_Chat;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import java.util.List;

/**
 * Chat rows: sent messages on the right, received on the left. A text row shows the text; a
 * voice row shows its icon and length, a red dot while a received one is unheard, and plays
 * through a VoiceMessagePlayer on a tap.
 */
public class MessageAdapter extends BaseAdapter {
	private final Context context;
	private final List<EMMessage> messages;

	public MessageAdapter(Context context, List<EMMessage> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false);
		EMMessage message = messages.get(position);
		boolean received = message.direct == EMMessage.Direct.RECEIVE;
		boolean voice = message.getType() == EMMessage.Type.VOICE;
		((LinearLayout) convertView).setGravity((received ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);
		TextView text = (TextView) convertView.findViewById(R.id.tv_chat_item_text);
		ImageView voiceIcon = (ImageView) convertView.findViewById(R.id.iv_chat_item_voice);
		TextView length = (TextView) convertView.findViewById(R.id.tv_chat_item_length);
		ImageView unread = (ImageView) convertView.findViewById(R.id.iv_chat_item_unread);
		text.setVisibility(voice ? View.GONE : View.VISIBLE);
		voiceIcon.setVisibility(voice ? View.VISIBLE : View.GONE);
		length.setVisibility(voice ? View.VISIBLE : View.GONE);
		// The dot appears only for a received voice message that has not been listened to.
		unread.setVisibility(voice && received && !message.isListened() ? View.VISIBLE : View.GONE);
		if (!voice) {
			text.setText(((TextMessageBody) message.getBody()).getMessage());
			text.setBackgroundColor(received ? 0xFFFFFFFF : 0xFFB2E281);
			// The click handler is cleared because a recycled view may still carry a player from
			// an earlier voice row.
			voiceIcon.setOnClickListener(null);
			return convertView;
		}
		// The length is shown with a trailing quote mark, for example 5 becomes 5".
		length.setText(((VoiceMessageBody) message.getBody()).getLength() + "\"");
		boolean playing = VoiceMessagePlayer.isPlaying && context instanceof Activity_Chat
				&& message.getMsgId().equals(((Activity_Chat) context).playMsgId);
		// The animation is restarted on every bind so the playing row keeps animating after it
		// scrolls out of view and back.
		if (playing) {
			voiceIcon.setImageResource(received ? R.anim.voice_from_icon : R.anim.voice_to_icon);
			((AnimationDrawable) voiceIcon.getDrawable()).start();
		} else {
			voiceIcon.setImageResource(received ? R.drawable.chatfrom_voice_playing : R.drawable.chatto_voice_playing);
		}
		// A new player is created on every bind with the current icon and unread dot, so a tap
		// always acts on the views this row is using now.
		voiceIcon.setOnClickListener(new VoiceMessagePlayer(message, voiceIcon, unread, this, (Activity) context,
				message.getFrom()));
		return convertView;
	}
}
