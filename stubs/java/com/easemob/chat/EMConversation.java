// Stand-in for the EaseMob EMConversation: the messages exchanged with one user, in memory, with the count of unread ones.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	public EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public int getMsgCount() {
		return messages.size();
	}

	public EMMessage getMessage(int position) {
		EMMessage message = messages.get(position);
		markAsRead(message);
		return message;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public void addMessage(EMMessage message) {
		for (EMMessage m : messages) {
			if (m.msgId.equals(message.msgId)) {
				return;
			}
		}
		messages.add(message);
		if (message.unread) {
			unreadMsgCount++;
		}
	}

	public void removeMessage(String msgId) {
		for (EMMessage m : messages) {
			if (m.msgId.equals(msgId)) {
				markAsRead(m);
				messages.remove(m);
				return;
			}
		}
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void resetUnreadMsgCount() {
		for (EMMessage m : messages) {
			markAsRead(m);
		}
	}

	private void markAsRead(EMMessage message) {
		if (message.unread) {
			message.unread = false;
			unreadMsgCount--;
		}
	}
}
