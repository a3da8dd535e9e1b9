package com.velvivia.play.vo;

/**
 * A phone album: bucket id, name, photo count and the cover photo.
 */
public class Album {
	private String id;
	private String name;
	private int count;
	private Photo cover;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Photo getCover() {
		return cover;
	}

	public void setCover(Photo cover) {
		this.cover = cover;
	}
}
