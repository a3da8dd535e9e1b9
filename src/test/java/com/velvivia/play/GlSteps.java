package com.velvivia.play;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvivia.play.util.HttpUtil;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import backend.Db;
import backend.User;

/** Steps the guide tests share: guides and evaluations made on the backend stand-in, and the rows and footer of an AutoListView. */
public class GlSteps {

	/** Posts to the backend stand-in as the user (giving it a token if it has none), with form pairs name, value; answers its JSON's result. */
	public static JsonElement call(User user, String path, String... pairs) {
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
			JsonObject answer = JsonParser.parseReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).getAsJsonObject();
			if (answer.get("err").getAsInt() != 1) {
				throw new AssertionError(path + ": " + answer);
			}
			return answer.get("result");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Publishes a guide as the author; answers its strategyId. */
	public static String publish(User author, String title, String content) {
		call(author, "strategy/person_add_strategy", "title", title, "content", content, "img", "files/cover.jpg", "tag", "");
		return mine(author).get(0).getAsJsonObject().get("strategyId").getAsString();
	}

	/** The author's guides, newest first, as the backend lists them. */
	public static JsonArray mine(User author) {
		return call(author, "strategy/person_strategy").getAsJsonObject().getAsJsonArray("list");
	}

	/** Has the tourist finish a tour with the guide and evaluate it with the text, every item at the level. */
	public static void evaluate(User tourist, User guide, String level, String text) {
		call(tourist, "order/trip_order", "fromTime", "2030-01-01", "endTime", "2030-01-03", "country", "中国", "city", "北京");
		String orderId = call(tourist, "news/tourist_new_order").getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject()
				.get("orderId").getAsString();
		call(guide, "order/guide_order_reply", "orderId", orderId, "money", "100", "content", "报价");
		call(tourist, "order/tourist_order_sure", "orderId", orderId, "toUserId", guide.userId);
		call(tourist, "order/tourist_order_finish", "orderId", orderId);
		call(tourist, "judge/judge_order", "orderId", orderId, "toUserId", guide.userId, "level_one", level, "level_two", level,
				"level_three", level, "content", text);
	}

	/** How many rows the list shows, its header and footer left out. */
	public static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static void waitForRows(final ListView list, final int count) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == count;
			}
		});
	}

	/** The AutoListView's footer label ("加载更多" until the last page). */
	public static TextView footer(ListView list) {
		return (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}
}
