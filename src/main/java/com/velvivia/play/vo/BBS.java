/*
 * Read-only post record with its author's login name, display name and image, its text and time,
 * and lists of image strings and Comment objects.
 */
package com.velvivia.play.vo;

import java.util.List;

/**
 * A circle post as bbs/see_bbs_content lists it, with its comments.
 */
public class BBS {
	private String bbsId;
	private String login_name;
	private String name;
	private String img;
	private String content;
	private String publishTime;
	/**
	 * Only getters exist, so nothing in this class ever changes these lists or fields.
	 */
	private List<String> images;
	private List<Comment> comment;

	public String getBbsId() {
		return bbsId;
	}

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

	public String getPublishTime() {
		return publishTime;
	}

	public List<String> getImages() {
		return images;
	}

	public List<Comment> getComment() {
		return comment;
	}
}
