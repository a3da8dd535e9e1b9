package com.velvivia.play;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Db;
import backend.User;

/** Starts the backend stand-in and waits for the app's answers on the main looper. */
public class TestSupport {

	static {
		BackendServer.start();
	}

	private static int nextPhone = 1;

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out");
	}

	public static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static void waitForText(final View view, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return textOf(view).contains(text);
			}
		});
	}

	/** A new account on the backend stand-in, with a phone of its own. */
	public static synchronized User newUser() {
		String phone = String.format("139%08d", nextPhone++);
		return Db.addUser(phone, "secret1");
	}

	/** Leaves the session that a login would leave, for the given account. */
	public static User loginAs(User user) {
		Db.newToken(user);
		SharedPreferencesUtil.set("login_id", user.userId);
		SharedPreferencesUtil.set("login_token", user.token);
		SharedPreferencesUtil.set("login_name", user.phone);
		SharedPreferencesUtil.set("login_psd", user.password);
		MyApplication.loginId = user.userId;
		MyApplication.loginName = user.phone;
		MyApplication.name = user.name;
		MyApplication.money = user.money;
		return user;
	}

	/** Posts to the backend stand-in as the account (giving it a token if it has none), with form pairs name, value; answers its JSON. */
	public static JsonObject callAs(User user, String path, String... pairs) {
		if (user.token == null) {
			Db.newToken(user);
		}
		try {
			StringBuilder form = new StringBuilder("userId=" + user.userId + "&token=" + user.token);
			for (int i = 0; i < pairs.length; i += 2) {
				form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtil.API + path).openConnection();
			conn.setDoOutput(true);
			conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
			return JsonParser.parseReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).getAsJsonObject();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Posts as callAs does, failing unless the backend stand-in answers err 1; answers its JSON's result. */
	public static JsonElement resultOf(User user, String path, String... pairs) {
		JsonObject answer = callAs(user, path, pairs);
		if (answer.get("err").getAsInt() != 1) {
			throw new AssertionError(path + ": " + answer);
		}
		return answer.get("result");
	}

	/** The row that the list's adapter makes for the item whose TextView textId reads text, or null while there is none. */
	public static View rowOf(android.widget.AbsListView list, int textId, String text) {
		android.widget.Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			View label = row == null ? null : row.findViewById(textId);
			if (label instanceof TextView && text.equals(((TextView) label).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/** Logs the account in to the chat stand-in as MainActivity does, ready for new messages. */
	public static void chatLogin(final User user) {
		EMChatManager.getInstance().login(user.phone, user.password, new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		EMChat.getInstance().setAppInited();
		waitForChatLogin(user);
	}

	/** Waits until the account is the chat stand-in's current user. */
	public static void waitForChatLogin(final User user) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return user.phone.equals(EMChatManager.getInstance().getCurrentUser());
			}
		});
	}

	/** Waits until a login has given the account a token other than before, and the app has saved it. */
	public static void waitForNewToken(final User user, final String before) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !user.token.equals(before) && SharedPreferencesUtil.get("login_token", "").equals(user.token);
			}
		});
	}

	/** The other side of a chat: a message from one account to another, posted to chat/send as the chat stand-in sends it. */
	public static void chatMessage(User from, User to, String type, String body, long time) {
		JsonObject answer = callAs(from, "chat/send", "from", from.phone, "to", to.phone, "type", type, "body", body,
				"msgId", UUID.randomUUID().toString(), "time", String.valueOf(time));
		if (!answer.has("err") || answer.get("err").getAsInt() != 0) {
			fail("chat/send answered " + answer);
		}
	}

	/** Waits until a dialog of the given class shows. */
	public static void waitForDialog(final Class<?> type) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
				return type.isInstance(dialog) && dialog.isShowing();
			}
		});
	}

	/** The text that the TextView shows. */
	public static String textOf(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The text that the TextView with the given id inside the view shows. */
	public static String textOf(View view, int id) {
		return textOf(view.findViewById(id));
	}

	/** Starts the screen with the intent (null for none). */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until the screen has finished. */
	public static void waitForFinish(final Activity activity) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** Waits until the list's adapter holds count items and the list has laid them out. */
	public static void waitForItems(final android.widget.AbsListView list, final int count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count && !list.isLayoutRequested();
			}
		});
	}

	/** The activity's fragment of the given class, also among its fragments' own, once the main looper has run. */
	public static <T> T fragmentOf(android.support.v4.app.FragmentActivity activity, Class<T> type) {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		T found = fragmentIn(activity.getSupportFragmentManager(), type);
		if (found == null) {
			throw new AssertionError("no " + type.getSimpleName());
		}
		return found;
	}

	private static <T> T fragmentIn(android.support.v4.app.FragmentManager manager, Class<T> type) {
		for (android.support.v4.app.Fragment fragment : manager.getFragments()) {
			T found = type.isInstance(fragment) ? type.cast(fragment)
					: fragment.isAdded() ? fragmentIn(fragment.getChildFragmentManager(), type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Drags a finger over the view by dy dp (down if positive), as a pull to refresh or to load more does. */
	public static void drag(View view, float dy) {
		float y = view.getHeight() / 2f;
		float to = y + dy * view.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
	}
}
