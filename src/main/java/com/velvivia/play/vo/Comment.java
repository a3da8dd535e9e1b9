/*
 * Read-only comment record: its author's login name, display name and image, and its text, all
 * strings.
 */
package com.velvivia.play.vo;

/**
 * A comment on a circle post.
 */
public class Comment {
	private String login_name;
	private String name;
	private String img;
	private String content;

	public String getLogin_name() {
		return login_name;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getContent() {
		return content;
	}
}
