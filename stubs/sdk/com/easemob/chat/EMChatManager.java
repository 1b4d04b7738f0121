// Stand-in for the IM service's client library: accounts and conversations held in memory in this process, no network.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	/** user -> password; a user's first login creates the account. */
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** user -> (other user -> conversation). */
	private final Map<String, Map<String, EMConversation>> store = new HashMap<String, Map<String, EMConversation>>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private Map<String, EMConversation> conversations;
	private String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void login(final String user, final String pwd, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = checkLogin(user, pwd);
				if (error == null) {
					callback.onSuccess();
				} else {
					callback.onError(-1, error);
				}
			}
		}).start();
	}

	private synchronized String checkLogin(String user, String pwd) {
		if (user == null || user.length() == 0 || pwd == null || pwd.length() == 0) {
			return "用户名或密码为空";
		}
		// An unknown user gets an account here instead of a refusal, unlike the IM service, whose
		// login fails for a user it does not know.
		String known = accounts.get(user);
		if (known != null && !known.equals(pwd)) {
			return "密码错误";
		}
		accounts.put(user, pwd);
		currentUser = user;
		conversations = null;
		return null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized void logout() {
		currentUser = null;
		conversations = null;
	}

	/** Makes the logged-in user's conversations the current ones. */
	public synchronized void loadAllConversations() {
		conversations = conversationsOf(requireUser());
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null || nick == null || nick.length() == 0) {
			return false;
		}
		nicks.put(currentUser, nick);
		return true;
	}

	public synchronized EMConversation getConversation(String userId) {
		if (conversations == null) {
			loadAllConversations();
		}
		return conversationWith(conversations, userId);
	}

	/** Stores the message in the conversation with its receipt and hands the receiver a received copy. */
	public void sendMessage(EMMessage msg, EMCallBack callback) {
		synchronized (this) {
			if (currentUser == null || msg.getTo() == null) {
				msg.status = EMMessage.Status.FAIL;
			} else {
				msg.setFrom(currentUser);
				msg.direct = EMMessage.Direct.SEND;
				msg.status = EMMessage.Status.SUCCESS;
				getConversation(msg.getTo()).addMessage(msg);
				conversationWith(conversationsOf(msg.getTo()), currentUser).addMessage(msg.receivedCopy());
			}
		}
		if (msg.status == EMMessage.Status.SUCCESS) {
			callback.onSuccess();
		} else {
			callback.onError(-1, currentUser == null ? "未登录" : "没有接收者");
		}
	}

	/** Marks the sender's copy of the message as read by the current user. */
	public synchronized void ackMessageRead(String from, String msgId) {
		requireUser();
		EMMessage sent = conversationWith(conversationsOf(from), currentUser).getMessage(msgId);
		if (sent != null) {
			sent.isAcked = true;
		}
	}

	public void setMessageListened(EMMessage msg) {
		msg.setListened(true);
	}

	/** Voice files are local here: the message succeeds when its file is present. */
	public void asyncFetchMessage(EMMessage msg) {
		// The status is set on the calling thread before this returns, unlike the library, which
		// fetches the file in the background.
		MessageBody body = msg.getBody();
		boolean present = !(body instanceof VoiceMessageBody)
				|| new File(((VoiceMessageBody) body).getLocalUrl()).isFile();
		msg.status = present ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
	}

	private String requireUser() {
		if (currentUser == null) {
			throw new IllegalStateException("未登录");
		}
		return currentUser;
	}

	private Map<String, EMConversation> conversationsOf(String user) {
		Map<String, EMConversation> map = store.get(user);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			store.put(user, map);
		}
		return map;
	}

	private static EMConversation conversationWith(Map<String, EMConversation> map, String userId) {
		EMConversation conversation = map.get(userId);
		if (conversation == null) {
			conversation = new EMConversation(userId);
			map.put(userId, conversation);
		}
		return conversation;
	}
}
