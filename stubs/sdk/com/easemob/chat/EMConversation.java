// Stand-in for the IM service's client library: the messages exchanged with one user, in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	/** A snapshot of the messages, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized void addMessage(EMMessage msg) {
		messages.add(msg);
	}

	synchronized EMMessage getMessage(String msgId) {
		for (EMMessage msg : messages) {
			if (msg.getMsgId().equals(msgId)) {
				return msg;
			}
		}
		return null;
	}
}
