/*
 * Read-only record of one own post, with its comment count kept as a string. Only day and month
 * have setters, so they are the only fields other code can change after creation.
 */
package com.velvivia.play.vo;

import java.util.List;

/**
 * One of the user's own posts (bbs/person_bbs_content); day and month are set locally.
 */
public class BBSMyListItem {
	private String bbsId;
	private String content;
	private String publishTime;
	private List<String> images;
	private String commentNum;
	private String day;
	private String month;

	public String getBbsId() {
		return bbsId;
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

	public String getCommentNum() {
		return commentNum;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}
}
