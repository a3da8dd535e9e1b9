// Stand-in for the EaseMob EMChatManager: login/logout, in-memory conversations, sending text/image/voice through the backend (POST chat/upload, chat/send) and a polling thread (GET chat/fetch) that adds new messages and sends the ordered new-message broadcast.
package com.easemob.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EMChatManager {

	private static final String TAG = "EMChatManager";
	private static final String API = "http://api.example/lv/chat/";
	private static final long POLL_MILLIS = 2000;
	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Handler main = new Handler(Looper.getMainLooper());
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private volatile String currentUser;
	private String conversationsUser;
	private volatile long lastSeq;
	private volatile Thread poller;

	private EMMessage toAnnounce;
	private final Runnable announce = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(getNewMessageBroadcastAction());
			intent.putExtra("msgid", toAnnounce.msgId);
			intent.putExtra("from", toAnnounce.from);
			toAnnounce = null;
			EMChat.getInstance().getContext().sendOrderedBroadcast(intent, null);
		}
	};

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The password is ignored in this stub, which only checks that the chat server answers a fetch
	 * for the user; the EaseMob SDK sends the password to its server to authenticate the login.
	 */
	public void login(final String username, String password, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(username)) {
					callback.onError(-1, "invalid user name");
					return;
				}
				try {
					fetch(username, 0);
				} catch (Exception e) {
					callback.onError(-1, "cannot reach the chat server: " + e);
					return;
				}
				synchronized (EMChatManager.this) {
					logout();
					if (!username.equals(conversationsUser)) {
						conversations.clear();
						lastSeq = 0;
						conversationsUser = username;
					}
					currentUser = username;
					startPolling(username);
				}
				callback.onSuccess();
			}
		}.start();
	}

	public synchronized void logout() {
		currentUser = null;
		Thread t = poller;
		poller = null;
		if (t != null) {
			t.interrupt();
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + EMChat.getInstance().getContext().getPackageName();
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public boolean deleteConversation(String username) {
		return conversations.remove(username) != null;
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			for (EMMessage message : conversation.getAllMessages()) {
				if (message.msgId.equals(msgId)) {
					return message;
				}
			}
		}
		return null;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String user = currentUser;
		message.from = user;
		message.status = EMMessage.Status.INPROGRESS;
		getConversation(message.to).addMessage(message);
		sender.execute(new Runnable() {
			@Override
			public void run() {
				String error = null;
				try {
					if (user == null) {
						throw new IOException("not logged in");
					}
					String body;
					if (message.type == EMMessage.Type.TXT) {
						body = ((TextMessageBody) message.getBody()).getMessage();
					} else if (message.type == EMMessage.Type.IMAGE || message.type == EMMessage.Type.VOICE) {
						FileMessageBody file = (FileMessageBody) message.getBody();
						RequestParams upload = new RequestParams();
						upload.addBodyParameter("file", new File(file.getLocalUrl()));
						body = post("upload", upload).getJSONObject("result").getString("url");
						file.remoteUrl = body;
					} else {
						throw new IOException("unsupported message type " + message.type);
					}
					RequestParams params = new RequestParams();
					params.addBodyParameter("from", user);
					params.addBodyParameter("to", message.to);
					params.addBodyParameter("type", message.type.name().toLowerCase());
					params.addBodyParameter("body", body);
					params.addBodyParameter("msgId", message.msgId);
					params.addBodyParameter("time", String.valueOf(message.msgTime));
					post("send", params);
				} catch (Exception e) {
					error = e.toString();
				}
				message.status = error == null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
				if (error == null) {
					callback.onSuccess();
				} else {
					callback.onError(-1, error);
				}
			}
		});
	}

	private JSONObject post(String path, RequestParams params) throws Exception {
		return check(HttpUtils.sendSync(HttpMethod.POST, API + path, params));
	}

	private JSONArray fetch(String user, long after) throws Exception {
		return check(HttpUtils.sendSync(HttpMethod.GET, API + "fetch?user=" + URLEncoder.encode(user, "UTF-8")
				+ "&after=" + after, null)).getJSONArray("result");
	}

	private static JSONObject check(String answer) throws Exception {
		JSONObject json = new JSONObject(answer);
		if (json.getInt("err") != 0) {
			throw new IOException("chat server answered " + answer);
		}
		return json;
	}

	private void startPolling(final String user) {
		Thread t = new Thread() {
			@Override
			public void run() {
				long after = lastSeq;
				while (poller == this) {
					if (EMChat.getInstance().appInited) {
						try {
							after = receive(user, fetch(user, after), after);
							if (poller == this) {
								lastSeq = after;
							}
						} catch (Exception e) {
							Log.w(TAG, "fetch failed", e);
						}
					}
					try {
						sleep(POLL_MILLIS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		poller = t;
		t.start();
	}

	private long receive(final String user, JSONArray list, long after) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			after = Math.max(after, o.getLong("seq"));
			String type = o.getString("type");
			if (!type.equals("txt") && !type.equals("image") && !type.equals("voice")) {
				continue;
			}
			final EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.valueOf(type.toUpperCase()));
			message.msgId = o.getString("msgId");
			message.from = o.getString("from");
			message.to = o.getString("to");
			message.msgTime = o.getLong("time");
			String body = o.getString("body");
			File local = null;
			if (message.type == EMMessage.Type.TXT) {
				message.addBody(new TextMessageBody(body));
				message.status = EMMessage.Status.SUCCESS;
			} else {
				local = new File(new File(EMChat.getInstance().getContext().getCacheDir(), "chat"),
						message.msgId + "_" + body.substring(body.lastIndexOf('/') + 1));
				message.addBody(message.type == EMMessage.Type.IMAGE ? new ImageMessageBody(local, body)
						: new VoiceMessageBody(local, body));
				message.status = EMMessage.Status.INPROGRESS;
			}
			main.post(new Runnable() {
				@Override
				public void run() {
					if (!user.equals(currentUser) || getMessage(message.msgId) != null) {
						return;
					}
					getConversation(message.from).addMessage(message);
					if (toAnnounce == null) {
						main.post(announce);
					}
					toAnnounce = message;
				}
			});
			if (local != null) {
				download(message, body, local);
			}
		}
		return after;
	}

	private void download(EMMessage message, String url, File file) {
		boolean ok = false;
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				ok = true;
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			Log.w(TAG, "download failed: " + url, e);
		}
		((FileMessageBody) message.getBody()).downloaded(ok);
		message.status = ok ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
	}
}
