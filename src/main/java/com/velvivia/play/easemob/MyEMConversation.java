package com.velvivia.play.easemob;

import com.easemob.chat.EMConversation;

/**
 * A chat conversation with the other user's name and head image from the app's server.
 */
public class MyEMConversation {
	private EMConversation conversation;
	private String name;
	private String header;

	public EMConversation getConversation() {
		return conversation;
	}

	public void setConversation(EMConversation conversation) {
		this.conversation = conversation;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
