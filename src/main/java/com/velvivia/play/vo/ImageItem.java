/*
 * Holds one image's id, thumbnail path and full path, plus a selection flag that starts false.
 */
package com.velvivia.play.vo;

import java.io.Serializable;

public class ImageItem implements Serializable{
	private static final long serialVersionUID = 1L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
