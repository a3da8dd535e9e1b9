// Stand-in for the EaseMob VoiceMessageBody: the recording of a voice message and its length in seconds (0 when received: the server does not carry it).
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {

	private final int length;

	public VoiceMessageBody(File voiceFile, int length) {
		super(voiceFile, null);
		this.length = length;
	}

	VoiceMessageBody(File localFile, String remoteUrl) {
		super(localFile, remoteUrl);
		this.length = 0;
	}

	public int getLength() {
		return length;
	}
}
