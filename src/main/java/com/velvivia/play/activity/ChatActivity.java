/*
 * Drives one chat screen over the chat SDK conversation named by the "chatUserName" extra.
 * Outgoing text, image and voice messages are built as SDK messages, given the receiver, added to
 * the conversation and shown by refresh, which also scrolls to the end and clears the unread
 * count. Incoming messages arrive through an ordered broadcast that this screen claims for its own
 * peer. Voice recording shares recorder, voiceFile and voiceStart between startRecording and
 * stopRecording, which run in pairs; onPause stops any playback and discards a running recording.
 */
package com.velvivia.play.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.velvivia.play.R;
import com.velvivia.play.easemob.SmileUtils;
import com.velvivia.play.easemob.VoicePlayClickListener;
import com.velvivia.play.easemob.adapter.ExpressionAdapter;
import com.velvivia.play.easemob.adapter.ExpressionPagerAdapter;
import com.velvivia.play.easemob.adapter.MessageAdapter;
import com.velvivia.play.easemob.view.ExpandGridView;
import com.velvivia.play.util.FileUtil;
import com.velvivia.play.util.KeyboardUtil;
import com.velvivia.play.util.PhotoUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.EventType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversation with one user: text with expressions, album or camera pictures, and voice
 * recorded while the voice button is held.
 */
public class ChatActivity extends BaseActivity {
	/**
	 * Request codes that tell camera and album results apart in onActivityResult.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1000;
	private static final int REQUEST_SELECT_PHOTO = 1001;

	/** The voice message playing now, read by MessageAdapter and VoicePlayClickListener. */
	public String playMsgId;

	private String chatUserName;
	private EMConversation conversation;
	private MessageAdapter adapter;
	private ListView lvMessage;
	private EditText etInput;
	private ViewPager vpExpression;
	private Button btnVoice;
	/**
	 * Non-null only while a recording runs; stopRecording treats null as nothing to stop.
	 */
	private MediaRecorder recorder;
	private File voiceFile;
	/**
	 * Wall-clock start of the recording, used to work out the whole seconds sent with the voice
	 * message.
	 */
	private long voiceStart;
	/**
	 * Camera output path, kept so onActivityResult can send the file or delete it on cancel.
	 */
	private String mCurrentPhotoPath;

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A message of this conversation is shown here, so MainActivity does not notify it.
			if (chatUserName.equals(intent.getStringExtra("from"))) {
				abortBroadcast();
				refresh();
			}
		}
	};

	/**
	 * chatUserName is the peer's chat id and the conversation key; name becomes the title and img
	 * is handed to MessageAdapter.
	 */
	public static void startChatActivity(Context context, String chatUserName, String name, String img) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chatUserName", chatUserName);
		intent.putExtra("name", name);
		intent.putExtra("img", img);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		chatUserName = getIntent().getStringExtra("chatUserName");
		conversation = EMChatManager.getInstance().getConversation(chatUserName);
		initView();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Above MainActivity's receiver (3), which aborts the broadcast.
		filter.setPriority(5);
		registerReceiver(msgReceiver, filter);
	}

	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		setTitle(getIntent().getStringExtra("name"));
		lvMessage = (ListView) findViewById(R.id.chat_lv_message);
		etInput = (EditText) findViewById(R.id.chat_et_input);
		vpExpression = (ViewPager) findViewById(R.id.chat_vp_expression);
		btnVoice = (Button) findViewById(R.id.chat_btn_voice);
		adapter = new MessageAdapter(this, chatUserName, getIntent().getStringExtra("img"));
		lvMessage.setAdapter(adapter);
		// refresh uses adapter and lvMessage, so it must come after both are set.
		refresh();
		// Hold to record: down starts, up sends, a cancelled gesture discards. Returning true
		// keeps the rest of the touch stream coming to this button.
		btnVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecording();
					return true;
				case MotionEvent.ACTION_UP:
					stopRecording(true);
					return true;
				case MotionEvent.ACTION_CANCEL:
					stopRecording(false);
					return true;
				}
				// Other actions, such as moves, are left unhandled.
				return false;
			}
		});
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
		// Selects the last row so the newest message is in view.
		lvMessage.setSelection(adapter.getCount() - 1);
		// The messages are now on screen, so none count as unread.
		conversation.resetUnreadMsgCount();
	}

	private void sendMessage(EMMessage message) {
		// MessageAdapter sends a message still in its CREATE state when it shows it.
		message.setReceipt(chatUserName);
		conversation.addMessage(message);
		refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_btn_send:
			String text = etInput.getText().toString();
			// Only the check trims, so whitespace-only input is refused but sent text keeps its
			// spaces.
			if (TextUtils.isEmpty(text.trim())) {
				ToastUtil.showToast("请输入内容");
				return;
			}
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.addBody(new TextMessageBody(text));
			sendMessage(message);
			etInput.setText("");
			break;
		case R.id.chat_btn_expression:
			// Hides the keyboard before toggling the expression pager.
			KeyboardUtil.hide(this, etInput);
			if (vpExpression.getVisibility() == View.GONE) {
				vpExpression.setVisibility(View.VISIBLE);
				// The pages are rebuilt each time the pager opens.
				initExpressionView();
			} else {
				vpExpression.setVisibility(View.GONE);
			}
			break;
		case R.id.chat_btn_album:
			// The chosen path comes back as the "photoPath" extra under REQUEST_SELECT_PHOTO.
			AlbumActivity.startAlbumActivityForResult(this, 1, 1, REQUEST_SELECT_PHOTO);
			break;
		case R.id.chat_btn_camera:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes straight to this file through EXTRA_OUTPUT, so its result intent
			// carries no image.
			File photoFile = FileUtil.createImageFile(FileUtil.getProductImageFolder());
			mCurrentPhotoPath = photoFile.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// path stays null unless a photo is to be sent: a successful camera gives the saved file,
		// a cancelled one deletes the file, a successful album pick gives its extra.
		String path = null;
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				path = mCurrentPhotoPath;
			} else {
				PhotoUtil.deleteImageFile(mCurrentPhotoPath);
			}
		} else if (requestCode == REQUEST_SELECT_PHOTO && resultCode == RESULT_OK && data != null) {
			path = data.getStringExtra("photoPath");
		}
		if (path != null) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
			message.addBody(new ImageMessageBody(new File(path)));
			sendMessage(message);
		}
	}

	private void startRecording() {
		btnVoice.setText("松开发送");
		// A new file per recording, named by the current millisecond, in the app's cache
		// directory.
		voiceFile = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		// MediaRecorder needs this order: source, format, encoder, output file, prepare, start.
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			voiceStart = System.currentTimeMillis();
		} catch (Exception e) {
			// Released and nulled, so the stopRecording that follows on release of the button
			// returns early.
			recorder.release();
			recorder = null;
			ToastUtil.showToast("录音失败");
		}
	}

	private void stopRecording(boolean send) {
		btnVoice.setText("按住说话");
		// Nothing to stop when recording failed or already ended, for example the onPause call
		// after a normal release.
		if (recorder == null) {
			return;
		}
		try {
			// stop throws when no valid audio was captured, such as a release right after start;
			// such a file is then not sent.
			recorder.stop();
		} catch (RuntimeException e) {
			send = false;
		}
		recorder.release();
		recorder = null;
		// Whole seconds, truncated: 1999 ms gives 1, while 999 ms gives 0 and is refused as too
		// short.
		int seconds = (int) ((System.currentTimeMillis() - voiceStart) / 1000);
		if (send && seconds < 1) {
			ToastUtil.showToast("录音时间太短");
		} else if (send && voiceFile.isFile()) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
			message.addBody(new VoiceMessageBody(voiceFile, seconds));
			sendMessage(message);
			return;
		}
		// Reached for a too-short, cancelled or failed recording; a sent file is kept because its
		// message body refers to it.
		voiceFile.delete();
	}

	/**
	 * Two pages of expressions (23 and 12, each with a delete key), as the circle comments have.
	 */
	private void initExpressionView() {
		List<String> names = new ArrayList<String>();
		// Names ee_1 to ee_35; each must match a static String field of SmileUtils, read by
		// reflection on click.
		for (int x = 1; x <= 35; x++) {
			names.add("ee_" + x);
		}
		List<View> views = new ArrayList<View>();
		// getGridChildView copies each sublist before appending its delete key, so names itself is
		// left unchanged.
		views.add(getGridChildView(names.subList(0, 23)));
		views.add(getGridChildView(names.subList(23, names.size())));
		vpExpression.setAdapter(new ExpressionPagerAdapter(views));
	}

	/**
	 * Builds one grid page: tapping an expression appends its smiley text to the end of the input;
	 * tapping the delete key removes the character, or the whole expression code, just before the
	 * cursor.
	 */
	private View getGridChildView(List<String> names) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>(names);
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list, 0);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				if (!"delete_expression".equals(filename)) {
					try {
						// The field named filename holds the expression's text code and
						// getSmiledText turns it into an image span; if reflection fails, nothing
						// is added.
						etInput.append(SmileUtils.getSmiledText(ChatActivity.this,
								(String) SmileUtils.class.getField(filename).get(null)));
					} catch (Exception e) {
					}
					return;
				}
				int selectionStart = etInput.getSelectionStart();
				// With the cursor at position 0 there is nothing to delete.
				if (selectionStart > 0) {
					String tempStr = etInput.getText().toString().substring(0, selectionStart);
					// If the text from the last "[" up to the cursor is a known code, the whole
					// code goes at once, else one character: for a three-character code at 2 with
					// the cursor at 5, positions 2 to 5 are removed.
					int i = tempStr.lastIndexOf("[");
					if (i != -1 && SmileUtils.containsKey(tempStr.substring(i))) {
						etInput.getEditableText().delete(i, selectionStart);
					} else {
						etInput.getEditableText().delete(selectionStart - 1, selectionStart);
					}
				}
			}
		});
		return view;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any voice message playing before the screen leaves.
		if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
		// A recording still in progress is discarded, never sent, when the screen pauses.
		stopRecording(false);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		// Clears unread again for messages that arrived while the screen was open.
		conversation.resetUnreadMsgCount();
		// The message list shows this conversation's last message and unread count.
		EventBus.getDefault().post(EventType.REFRESH_NEW_MESSAGE);
		super.onDestroy();
	}
}
