// Stand-in for the Umeng SHARE_MEDIA: share platforms, each with the package of its app.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QZONE("com.qzone"), DOUBAN("com.douban.frodo"), TENCENT("com.tencent.WBlog");

	public final String packageName;

	SHARE_MEDIA(String packageName) {
		this.packageName = packageName;
	}
}
