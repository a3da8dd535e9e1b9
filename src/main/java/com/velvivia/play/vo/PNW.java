package com.velvivia.play.vo;

/**
 * A text and/or image entry.
 */
public class PNW {
	private String text;
	private String image;

	public String getText() {
		return text;
	}

	public String getImage() {
		return image;
	}
}
