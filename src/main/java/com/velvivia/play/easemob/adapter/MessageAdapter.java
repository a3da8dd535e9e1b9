/*
 * Shows one chat conversation's messages as list rows for text, image and voice messages,
 * inflating a received or sent layout for each. Each getView builds a fresh row and a ViewHolder,
 * then display sets the avatar and timestamp and hands off to a handler for the message type. Sent
 * messages in any status other than SUCCESS, FAIL or INPROGRESS are sent from here. Send and
 * download callbacks post their work to the UI thread through the context cast to Activity. Most
 * of them end in notifyDataSetChanged, so the list is rebuilt from the messages' current status.
 */
package com.velvivia.play.easemob.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.dialog.AlertDialog;
import com.velvivia.play.easemob.LoadImageTask;
import com.velvivia.play.easemob.SmileUtils;
import com.velvivia.play.easemob.VoicePlayClickListener;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.PhotoUtil;
import com.velvivia.play.util.ToastUtil;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MessageAdapter extends BaseAdapter {

	public static final String TAG = "MessageAdapter";

	/**
	 * Cast to Activity, ChatActivity and FragmentActivity by the methods below, so the context
	 * passed in must be an instance of each type a used path casts to.
	 */
	private Context mContext;

	private String mUserName;

	/**
	 * Looked up once in the constructor by user name. getCount and getItem treat null as an empty
	 * list, but display and showDeleteDialog use it without a check.
	 */
	private EMConversation conversation;
	
	/**
	 * Maps a message id to the polling timer started for an in-progress sent image. It is read
	 * only to avoid starting a second timer for the same id.
	 */
	private Map<String, Timer> timers = new Hashtable<String, Timer>();
	
	private String mUserHeader;

	public MessageAdapter(Context context,String username,String userHeader) {
		this.mContext = context;
		this.mUserName = username;
		this.mUserHeader = userHeader;
		// The conversation key is the same user name used later in display and for the voice click
		// listener.
		conversation = EMChatManager.getInstance().getConversation(username);
	}


	@Override
	public int getCount() {
		return conversation == null ? 0 : conversation.getMsgCount();
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation == null ? null : conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids follow the conversation's current order and
		// change when a message is deleted.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage message = getItem(position);
		// convertView is never reused. Every call inflates a new row, so the holder is always
		// built against a view of the right layout.
		View view = createViewByMessage(message, parent);
		// The holder looks up only the views for this message's type, so it must be built from the
		// view inflated for the same message.
		ViewHolder viewHolder = new ViewHolder(view, message);
		display(message, viewHolder, position);
		return view;
	}


	private View createViewByMessage(EMMessage message, ViewGroup parent) {
		View view = null;
		// The layout depends on both type and direction. For example, an IMAGE with direct RECEIVE
		// inflates the image-received layout, and any other direction inflates the send layout.
		switch (message.getType()) {
			case TXT:
				view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater
						.from(mContext).inflate(
								R.layout.chat_message_text_received_list_item,
								parent, false) : LayoutInflater.from(mContext)
						.inflate(R.layout.chat_message_text_send_list_item, parent,
								false);
				break;
			case IMAGE:
				view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater
						.from(mContext).inflate(
								R.layout.chat_message_image_received_list_item,
								parent, false) : LayoutInflater.from(mContext)
						.inflate(R.layout.chat_message_image_send_list_item,
								parent, false);
				break;
			case VOICE:
				view = message.direct == EMMessage.Direct.RECEIVE ? LayoutInflater
						.from(mContext).inflate(
								R.layout.chat_message_voice_received_list_item,
								parent, false) : LayoutInflater.from(mContext)
						.inflate(R.layout.chat_message_voice_send_list_item,
								parent, false);
				break;
		}
		return view;
	}


	private void display(EMMessage message, final ViewHolder viewHolder,
			int position) {

		if (message.direct == EMMessage.Direct.RECEIVE) {
			// For user name 10001 a fixed drawable is set as the background; any other user's
			// received rows load mUserHeader into the header view.
			if (mUserName.equals("10001")) {
				viewHolder.header.setBackgroundResource(R.drawable.common_kg);
			} else {
				ImageUtil.displayImage(mUserHeader,
						viewHolder.header, 0);
			}
		} else if (message.direct == EMMessage.Direct.SEND) {
			// Sent rows always show the image stored in MyApplication.img, whatever the
			// conversation.
			ImageUtil.displayImage(MyApplication.img,
					viewHolder.header, 0);
		}
		// The first row always shows its timestamp. Later rows compare their time with the message
		// just above via isCloseEnough. If two messages are close, row 5 hides its time and row 4
		// keeps the visible one.
		if (position == 0) {
			viewHolder.time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			viewHolder.time.setVisibility(View.VISIBLE);
		} else {
			if (DateUtils.isCloseEnough(message.getMsgTime(),
					conversation.getMessage(position - 1).getMsgTime())) {
				viewHolder.time.setVisibility(View.GONE);
			} else {
				viewHolder.time.setText(DateUtils.getTimestampString(new Date(message
						.getMsgTime())));
				viewHolder.time.setVisibility(View.VISIBLE);
			}

		}

		switch (message.getType()) {

			case TXT:
				handleTextMessage(message, viewHolder);
				break;
			case IMAGE:
				handleImageMessage(message, viewHolder);
				break;
			case VOICE:
				handleVoiceMessage(message, viewHolder);
				break;
		}
	}

	private void handleTextMessage(final EMMessage message,
			final ViewHolder viewHolder) {

		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		// The body text goes through SmileUtils, and the returned Spannable is set with the
		// SPANNABLE buffer type.
		Spannable span = SmileUtils.getSmiledText(mContext, txtBody.getMessage());
		viewHolder.text.setText(span, TextView.BufferType.SPANNABLE);

		viewHolder.text.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(message);
					return true;
				}
			});
		// Only sent text messages have their spinner driven by status; received text rows leave it
		// untouched.
		if (message.direct == EMMessage.Direct.SEND) {

			// SUCCESS and FAIL hide the spinner and INPROGRESS shows it. Any other status starts a
			// send, which later triggers a redraw that lands in one of those three cases.
			switch (message.status) {
				case SUCCESS:
					viewHolder.loading.setVisibility(View.GONE);
					break;
				case FAIL:
					viewHolder.loading.setVisibility(View.GONE);
					break;
				case INPROGRESS:
					viewHolder.loading.setVisibility(View.VISIBLE);
					break;
				default:
					sendMsgInBackground(message, viewHolder);
			}
		}
	}

	private void handleVoiceMessage(final EMMessage message,
			final ViewHolder viewHolder) {

		// Playback is handled by VoicePlayClickListener. It gets this adapter, the voice and
		// unread views, the activity and the user name, so it can update both icons and refresh
		// the list.
		viewHolder.voice.setOnClickListener(new VoicePlayClickListener(message,
				viewHolder.voice, viewHolder.voiceUnread, MessageAdapter.this,
				(Activity) mContext, mUserName));

		viewHolder.voice.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(message);
					return true;
				}
			});

		// The playing animation is restored only when this message's id equals the activity's
		// playMsgId and the static isPlaying flag is set. A redraw during playback therefore keeps
		// the animation on the freshly built row.
		if (((ChatActivity) mContext).playMsgId != null
				&& ((ChatActivity) mContext).playMsgId.equals(message.getMsgId())
				&& VoicePlayClickListener.isPlaying) {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				viewHolder.voice
						.setImageResource(R.anim.chat_message_received_list_item_voice_playing);
			} else {
				viewHolder.voice
						.setImageResource(R.anim.chat_message_send_list_item_voice_playing);
			}
			// The cast holds because the resource set just above is an animation drawable.
			AnimationDrawable voiceAnimation = (AnimationDrawable) viewHolder.voice
					.getDrawable();
			voiceAnimation.start();
		} else {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				viewHolder.voice
						.setImageResource(R.drawable.chat_message_received_list_item_voice);
			} else {
				viewHolder.voice
						.setImageResource(R.drawable.chat_message_send_list_item_voice);
			}
		}

		// Received voice rows end in this branch. The return keeps them out of the send-status
		// switch below, which applies only to sent voice.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			if (message.isListened()) {
				// 已听
				viewHolder.voiceUnread.setVisibility(View.INVISIBLE);
			} else {
				// 未听
				viewHolder.voiceUnread.setVisibility(View.VISIBLE);
			}
			// While the download runs, a callback is attached to the body. Success hides the
			// spinner and rebuilds the list. Failure only hides the spinner, so the row stays
			// unrefreshed until the next redraw.
			if (message.status == EMMessage.Status.INPROGRESS) {
				viewHolder.loading.setVisibility(View.VISIBLE);
				System.err.println("!!!! back receive");
					((FileMessageBody) message.getBody())
							.setDownloadCallback(new EMCallBack() {

						@Override
						public void onSuccess() {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {

									viewHolder.loading.setVisibility(View.INVISIBLE);

									notifyDataSetChanged();
								}

							});

						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String error) {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {

									viewHolder.loading.setVisibility(View.INVISIBLE);

								}

							});

						}
					});

			} else {
				viewHolder.loading.setVisibility(View.INVISIBLE);
			}
			return;
		}

		// Same rule as for sent text: a status outside the three listed cases triggers
		// sendMsgInBackground.
		switch (message.status) {
			case SUCCESS:
				viewHolder.loading.setVisibility(View.GONE);
				break;
			case FAIL:
				viewHolder.loading.setVisibility(View.GONE);
				break;
			case INPROGRESS:
				viewHolder.loading.setVisibility(View.VISIBLE);
				break;
			default:
				sendMsgInBackground(message, viewHolder);
		}

	}



	private void handleImageMessage(final EMMessage message,
			final ViewHolder viewHolder) {

		viewHolder.image
				.setOnLongClickListener(
					new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							showDeleteDialog(message);
							return true;
						}
				});

		// A received image shows the placeholder first. While downloading it waits on the download
		// callback. Otherwise, if the body has a local URL, it loads using paths PhotoUtil derives
		// from the remote thumbnail URL and the full remote URL.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			if (message.status == EMMessage.Status.INPROGRESS) {
				viewHolder.image.setImageResource(R.drawable.default_image);
				showDownloadImageProgress(message, viewHolder);
			} else {
				viewHolder.loading.setVisibility(View.GONE);
				viewHolder.image.setImageResource(R.drawable.default_image);
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				if (imgBody.getLocalUrl() != null) {
					String remotePath = imgBody.getRemoteUrl();
					String filePath = PhotoUtil.getImagePath(remotePath);
					String thumbRemoteUrl = imgBody.getThumbnailUrl();
					String thumbnailPath = PhotoUtil.getThumbnailImagePath(thumbRemoteUrl);
					showImageView(thumbnailPath, viewHolder.image, filePath,
							remotePath, message);
				}
			}
			// The return skips the sent-image code, so received images never reach the status
			// switch or sendPictureMessage.
			return;
		}

		// For a sent image the thumbnail path comes from the local file path. A remoteDir of null
		// is passed when that file exists, and IMAGE_DIR when the path is null or the file is
		// gone.
		ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
		String filePath = imgBody.getLocalUrl();
		if (filePath != null && new File(filePath).exists()) {
			showImageView(PhotoUtil.getThumbnailImagePath(filePath), viewHolder.image, filePath,
					null, message);
		} else {
			showImageView(PhotoUtil.getThumbnailImagePath(filePath), viewHolder.image, filePath,
					IMAGE_DIR, message);
		}

		switch (message.status) {
			case SUCCESS:
				viewHolder.loading.setVisibility(View.GONE);
				break;
			case FAIL:
				viewHolder.loading.setVisibility(View.GONE);
				break;
			case INPROGRESS:
				// 处理发送消息中的状态
				viewHolder.loading.setVisibility(View.VISIBLE);
				// Polls every 500 ms, starting at once, until the message reaches SUCCESS or FAIL.
				// The timer then cancels itself and redraws the list, so whichever row now shows the
				// message drops its spinner. The map check stops repeated getView calls from
				// stacking timers.
				if (!timers.containsKey(message.getMsgId())) {
					final Timer timer = new Timer();
					timers.put(message.getMsgId(), timer);
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							((Activity) mContext).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									viewHolder.loading.setVisibility(View.VISIBLE);
									if (message.status == EMMessage.Status.SUCCESS) {
										viewHolder.loading.setVisibility(View.GONE);
										timer.cancel();
										notifyDataSetChanged();
									} else if (message.status == EMMessage.Status.FAIL) {
										viewHolder.loading.setVisibility(View.GONE);
										ToastUtil.showToast("发送消息失败,请检查网络或稍候重试");
										timer.cancel();
										notifyDataSetChanged();
									}

								}
							});
						}
					}, 0, 500);
				}
				break;
			default:
				// A fresh sent image goes through sendPictureMessage rather than
				// sendMsgInBackground.
				sendPictureMessage(message, viewHolder);
		}
	}

	/**
	 * The spinner is shown at once. Both outcomes go through updateSentView, which redraws the
	 * list so the status switch picks the new state.
	 */
	public void sendMsgInBackground(final EMMessage message, final ViewHolder holder) {
		holder.loading.setVisibility(View.VISIBLE);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				updateSentView(message, holder);
			}

			@Override
			public void onError(int code, String error) {
				updateSentView(message, holder);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

		});
	}

	/**
	 * Runs on the UI thread. FAIL shows the failure toast, and every outcome then rebuilds the
	 * list so the status switch hides the spinner.
	 */
	private void updateSentView(final EMMessage message,
			final ViewHolder holder) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				if (message.status == EMMessage.Status.SUCCESS) {
				} else if (message.status == EMMessage.Status.FAIL) {
					ToastUtil.showToast("发送消息失败,请检查网络或稍候重试");
				}
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Holds the spinner visible until the download ends. On success the refresh rebuilds the row
	 * with the downloaded image; on failure the spinner goes and a toast says so.
	 */
	private void showDownloadImageProgress(final EMMessage message,
			final ViewHolder holder) {
		System.err.println("!!! show download image progress");
		final FileMessageBody msgbody = (FileMessageBody) message.getBody();
		// The spinner is shown only if this row's layout has one.
		if (holder.loading != null) {
			holder.loading.setVisibility(View.VISIBLE);
		}
		msgbody.setDownloadCallback(new EMCallBack() {

			@Override
			public void onSuccess() {

				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The spinner is hidden only for image messages. The redraw then rebuilds
						// the row, which now takes the non-progress branch and loads the image.
						if (message.getType() == EMMessage.Type.IMAGE) {
							holder.loading.setVisibility(View.GONE);
						}
						notifyDataSetChanged();
					}
				});

			}

			@Override
			public void onError(int code, String error) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (message.getType() == EMMessage.Type.IMAGE) {
							holder.loading.setVisibility(View.GONE);
						}
						// On failure nothing triggers a redraw, so the row keeps its placeholder
						// until the list refreshes for another reason.
						ToastUtil.showToast("加载失败");
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				if (message.getType() == EMMessage.Type.IMAGE) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}

		});

	}

	/**
	 * All loading work goes to LoadImageTask, which receives the thumbnail path, full-size path,
	 * remote directory, chat type, target view, context and message in that order. The method
	 * returns true in every case.
	 */
	private boolean showImageView(String thumbnailPath, final ImageView iv,
			final String localFullSizePath, final String remoteDir,
			final EMMessage message) {
		LoadImageTask task = new LoadImageTask();
		task.execute(thumbnailPath, localFullSizePath, remoteDir,
				message.getChatType(), iv, mContext, message);
		return true;
	}

	/**
	 * The spinner shows before sending. Success only hides it and does not redraw. Failure hides
	 * it and shows the toast. Any exception thrown by the sendMessage call is caught and its stack
	 * trace printed.
	 */
	private void sendPictureMessage(final EMMessage message,
			final ViewHolder holder) {
		try {
			holder.loading.setVisibility(View.VISIBLE);
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {

					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.loading.setVisibility(View.GONE);
						}
					});

				}

				@Override
				public void onError(int code, String error) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.loading.setVisibility(View.GONE);
							ToastUtil.showToast("发送消息失败,请检查网络或稍候重试");
						}
					});

				}

				@Override
				public void onProgress(final int progress, String status) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Caches the row's views. time, header and loading are looked up for every row. Of the rest,
	 * only the fields for the message's type are set and the others stay null, so each handler
	 * touches only its own fields.
	 */
	static class ViewHolder {
		TextView time;
		ImageView header;
		ProgressBar loading;
		TextView text;
		ImageView image;
		ImageView voice;
		ImageView voiceUnread;

		public ViewHolder(View view,EMMessage message) {
			time = (TextView) view.findViewById(R.id.chat_message_list_item_time);
			header = (ImageView) view.findViewById(R.id.chat_message_list_item_header);
			loading = (ProgressBar) view.findViewById(R.id.chat_message_list_item_loading);
			switch (message.getType()) {
				case TXT:
					text = (TextView) view.findViewById(R.id.chat_message_list_item_text);
					break;
				case IMAGE:
					image = (ImageView) view.findViewById(R.id.chat_message_list_item_image);
					break;
				case VOICE:
					voice = (ImageView) view.findViewById(R.id.chat_message_list_item_voice);
					voiceUnread = (ImageView) view.findViewById(R.id.chat_message_list_item_voice_unread);
					break;
			}
		}

	}

	/**
	 * Confirming removes the message by id from the conversation and rebuilds the list, so
	 * getCount shrinks by one. Cancel only closes the dialog.
	 */
	private void showDeleteDialog(final EMMessage message){

		final AlertDialog alertDialog = AlertDialog.newInstance("确定删除该条聊天记录？", "删除", "取消");
		// The dialog is shown through the support fragment manager, so this path needs the context
		// to be a FragmentActivity.
		alertDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "AlertDialog");
		alertDialog.setConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conversation.removeMessage(message.getMsgId());
				notifyDataSetChanged();
				alertDialog.dismiss();
			}
		});
		alertDialog.setCancelClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

	}

	/**
	 * Passed to LoadImageTask as the remote directory when a sent image's local file cannot be
	 * found.
	 */
	public static final String IMAGE_DIR = "chat/image/";

}
