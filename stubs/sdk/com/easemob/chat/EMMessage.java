// Stand-in for the IM service's client library: one chat message, held in memory.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {
	public enum Type { TXT, VOICE }

	public enum Direct { SEND, RECEIVE }

	public enum ChatType { Chat, GroupChat }

	public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

	public Direct direct;
	public Status status = Status.CREATE;
	/** For a sent message: the receiver has read it. For a received one: the read receipt went out. */
	public boolean isAcked;
	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId = UUID.randomUUID().toString();
	private String from;
	private String to;
	private MessageBody body;
	private boolean listened;
	private long msgTime = System.currentTimeMillis();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage(type, Direct.SEND);
		msg.from = EMChatManager.getInstance().getCurrentUser();
		return msg;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage msg = new EMMessage(type, Direct.RECEIVE);
		msg.to = EMChatManager.getInstance().getCurrentUser();
		msg.status = Status.SUCCESS;
		return msg;
	}

	/** The copy the receiver holds: same id, time and body, received and not yet listened to. */
	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage(type, Direct.RECEIVE);
		copy.msgId = msgId;
		copy.msgTime = msgTime;
		copy.from = from;
		copy.to = to;
		copy.body = body;
		copy.chatType = chatType;
		copy.status = Status.SUCCESS;
		return copy;
	}

	public Type getType() {
		return type;
	}

	public Direct getDirect() {
		return direct;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public boolean isListened() {
		return listened;
	}

	public void setListened(boolean listened) {
		this.listened = listened;
	}
}
