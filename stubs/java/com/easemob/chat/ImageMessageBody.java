// Stand-in for the EaseMob ImageMessageBody: the picture of an image message (the server keeps no separate thumbnail).
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {

	public ImageMessageBody(File imageFile) {
		super(imageFile, null);
	}

	ImageMessageBody(File localFile, String remoteUrl) {
		super(localFile, remoteUrl);
	}

	public String getThumbnailUrl() {
		return remoteUrl;
	}
}
