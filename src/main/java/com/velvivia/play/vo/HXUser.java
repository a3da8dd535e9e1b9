package com.velvivia.play.vo;

/**
 * Name and head image of a chat user (user/user_info).
 */
public class HXUser {
	private String name;
	private String img;

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}
}
