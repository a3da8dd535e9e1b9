package com.velvivia.play.vo;

/**
 * A photo of the phone's gallery; selected is kept by the multi-select grid.
 */
public class Photo {
	private String id;
	private String path;
	private String thumbnailPath;
	private boolean selected;

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
