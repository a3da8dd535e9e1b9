/*
 * Groups ImageItem entries under one bucket name; count starts at zero and is set apart from
 * imageList.
 */
package com.velvivia.play.vo;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
