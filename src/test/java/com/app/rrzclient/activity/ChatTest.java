/*
 * Drives a chat between a grabbing user and a publishing user through Activity_Chat, opened from a
 * case detail's IM button. It checks three things: text sending, the history the other side sees,
 * and playback of a received voice message. signIn switches the logged-in user through the login
 * screen, so the steps must run in order: the grabber sends, the publisher reads and answers with
 * voice, then the grabber reopens the chat. The voice message is sent straight through
 * EMChatManager, not the UI. Its temporary .amr file is registered with ShadowMediaPlayer so
 * playback has media to open.
 */
package com.app.rrzclient.activity;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;

import com.app.rrzclient.AppTestBase;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.bean.UserBean;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static com.app.rrzclient.activity.CasesTest.*;
import static org.junit.Assert.*;

/** Chat between grabber and publisher through the IM stand-in, opened from a case's detail. */
public class ChatTest extends AppTestBase {

	/** Logs in through Activity_Login, which also signs in to the IM service. */
	static void signIn(String phone, final String imUser) throws Exception {
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		type(login, R.id.et_login_phone, phone);
		type(login, R.id.et_login_password, "abc123");
		login.findViewById(R.id.tv_login_submit).performClick();
		// Waiting on EMChatManager's current user, not on a started activity, ties the return to
		// the IM sign-in itself, so later EMChatManager calls act as imUser.
		waitFor(() -> imUser.equals(EMChatManager.getInstance().getCurrentUser()));
	}

	@Test
	public void chatSendsTextAndPlaysReceivedVoice() throws Exception {
		UserBean pub = reg(PUB);
		publish(ApiUrls.PUBLISH_DEBT, "何", "50000", BJ);
		UserBean grab = reg(GRAB);
		signIn(GRAB, grab.getId());
		MainActivity main = main();
		OrderDetailActivity detail = item(main, list(main, R.id.main_listView), 0, OrderDetailActivity.class);
		Activity_Chat chat = open(detail, R.id.btn_webview_im, Activity_Chat.class);
		// An empty input is refused with a toast before anything is sent.
		chat.findViewById(R.id.btn_chat_send).performClick();
		assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
		type(chat, R.id.et_chat_input, "你好");
		chat.findViewById(R.id.btn_chat_send).performClick();
		final ListView lv = chat.findViewById(R.id.lv_chat);
		// The message reaches the list asynchronously, so the test waits for the first row; the
		// cleared input then shows the text was taken.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("", text(chat, R.id.et_chat_input));

		signIn(PUB, pub.getId());
		// Reuses the grabber's chat intent but overrides userId, so the publisher's chat points
		// back at the grabber.
		Activity_Chat other = Robolectric.buildActivity(Activity_Chat.class, chat.getIntent().putExtra("userId", grab.getId())).setup().get();
		// The history is loaded during setup, so row 0 already holds the grabber's 你好 with no
		// waiting.
		assertEquals("你好 | ", texts(((ListView) other.findViewById(R.id.lv_chat)).getAdapter().getView(0, null, lv)));
		File file = File.createTempFile("voice", ".amr");
		// Registers 3000 ms of media for the file's path, so ShadowMediaPlayer has media info when
		// the chat plays this message.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		EMMessage voice = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		voice.setReceipt(grab.getId());
		// The length 3 given here is what the row later shows as 3".
		voice.addBody(new VoiceMessageBody(file, 3));
		EMChatManager.getInstance().sendMessage(voice, new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
				fail(message);
			}
		});

		signIn(GRAB, grab.getId());
		// With setting_msg_speaker stored as false before the chat opens, playback is expected to
		// put the AudioManager in MODE_IN_CALL, as asserted below.
		RuntimeEnvironment.getApplication().getSharedPreferences("config_chat", 0).edit().putBoolean("setting_msg_speaker", false).commit();
		chat = open(detail, R.id.btn_webview_im, Activity_Chat.class);
		ListView mine = chat.findViewById(R.id.lv_chat);
		// Row 1 is the voice message, after the text at row 0.
		View row = mine.getAdapter().getView(1, null, mine);
		assertEquals("3\" | ", texts(row));
		// A voice message not yet listened to shows the unread mark; the click below marks the
		// message listened and hides the mark.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_chat_item_unread).getVisibility());
		row.findViewById(R.id.iv_chat_item_voice).performClick();
		assertEquals(voice.getMsgId(), chat.playMsgId);
		assertTrue(((EMMessage) mine.getAdapter().getItem(1)).isListened());
		assertNotEquals(View.VISIBLE, row.findViewById(R.id.iv_chat_item_unread).getVisibility());
		AudioManager audio = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		// A second click on the playing message stops it and clears playMsgId.
		row.findViewById(R.id.iv_chat_item_voice).performClick();
		assertNull(chat.playMsgId);
	}
}
