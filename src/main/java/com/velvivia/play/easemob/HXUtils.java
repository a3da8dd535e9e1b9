package com.velvivia.play.easemob;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.velvivia.play.R;

/**
 * Chat helpers.
 */
public class HXUtils {

	/**
	 * One line of text for a message: its text, or a label for its type.
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case LOCATION:
			if (message.direct == EMMessage.Direct.RECEIVE) {
				return String.format(context.getString(R.string.location_recv), message.getFrom());
			}
			return context.getString(R.string.location_prefix);
		case IMAGE:
			return context.getString(R.string.picture)
					+ ((ImageMessageBody) message.getBody()).getFileName();
		case VOICE:
			return context.getString(R.string.voice);
		case VIDEO:
			return context.getString(R.string.video);
		case TXT:
			String text = ((TextMessageBody) message.getBody()).getMessage();
			if (message.getBooleanAttribute("is_voice_call", false)) {
				return context.getString(R.string.voice_call) + text;
			}
			return text;
		case FILE:
			return context.getString(R.string.file);
		default:
			return "";
		}
	}
}
