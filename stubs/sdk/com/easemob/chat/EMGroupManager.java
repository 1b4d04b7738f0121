// Stand-in for the IM service's client library: group chats. This stand-in has no groups, so loading them only checks that a user is logged in.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	public void loadAllGroups() {
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			throw new IllegalStateException("未登录");
		}
	}
}
