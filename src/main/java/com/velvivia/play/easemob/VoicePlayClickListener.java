package com.velvivia.play.easemob;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.velvivia.play.R;
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.util.ToastUtil;

import java.io.File;

/**
 * Plays a voice message on tap, animating its icon; a tap on the playing one stops it. One voice
 * plays at a time: currentPlayListener, and the chat screen's playMsgId while isPlaying.
 */
public class VoicePlayClickListener implements View.OnClickListener {
	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener;

	private EMMessage message;
	private ImageView voiceIconView;
	private ImageView ivReadStatus;
	private BaseAdapter adapter;
	private Activity activity;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable voiceAnimation;

	public VoicePlayClickListener(EMMessage message, ImageView voiceIconView,
			ImageView ivReadStatus, BaseAdapter adapter, Activity activity, String username) {
		this.message = message;
		this.voiceIconView = voiceIconView;
		this.ivReadStatus = ivReadStatus;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying && currentPlayListener != null) {
			boolean same = message.getMsgId().equals(((ChatActivity) activity).playMsgId);
			currentPlayListener.stopPlayVoice();
			if (same) {
				return;
			}
		}
		String path = ((FileMessageBody) message.getBody()).getLocalUrl();
		if (path != null && new File(path).isFile()) {
			playVoice(path);
		} else if (message.status == EMMessage.Status.INPROGRESS) {
			ToastUtil.showToast("正在下载语音，稍后点击");
		}
	}

	private void playVoice(String filePath) {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
		} catch (Exception e) {
			mediaPlayer.release();
			mediaPlayer = null;
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlayVoice();
			}
		});
		isPlaying = true;
		currentPlayListener = this;
		((ChatActivity) activity).playMsgId = message.getMsgId();
		mediaPlayer.start();
		voiceIconView.setImageResource(message.direct == EMMessage.Direct.RECEIVE
				? R.anim.chat_message_received_list_item_voice_playing
				: R.anim.chat_message_send_list_item_voice_playing);
		if (voiceIconView.getDrawable() instanceof AnimationDrawable) {
			voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
			voiceAnimation.start();
		}
		if (message.direct == EMMessage.Direct.RECEIVE && !message.isListened()) {
			message.setListened(true);
			if (ivReadStatus != null) {
				ivReadStatus.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void stopPlayVoice() {
		if (voiceAnimation != null) {
			voiceAnimation.stop();
		}
		voiceIconView.setImageResource(message.direct == EMMessage.Direct.RECEIVE
				? R.drawable.chat_message_received_list_item_voice
				: R.drawable.chat_message_send_list_item_voice);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		currentPlayListener = null;
		((ChatActivity) activity).playMsgId = null;
		adapter.notifyDataSetChanged();
	}
}
