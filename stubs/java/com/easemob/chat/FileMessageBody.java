// Stand-in for the EaseMob FileMessageBody: a message's file, its local path and server URL, and the outcome of its download.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {

	String localUrl;
	String remoteUrl;
	private EMCallBack downloadCallback;
	private Boolean downloaded;

	FileMessageBody(File localFile, String remoteUrl) {
		this.localUrl = localFile.getAbsolutePath();
		this.remoteUrl = remoteUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getFileName() {
		return new File(localUrl).getName();
	}

	public synchronized void setDownloadCallback(EMCallBack callback) {
		downloadCallback = callback;
		report();
	}

	synchronized void downloaded(boolean ok) {
		downloaded = ok;
		report();
	}

	private void report() {
		if (downloadCallback == null || downloaded == null) {
			return;
		}
		if (downloaded) {
			downloadCallback.onSuccess();
		} else {
			downloadCallback.onError(-1, "download failed: " + remoteUrl);
		}
	}
}
