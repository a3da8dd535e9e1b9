package com.velvivia.play;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.util.concurrent.Callable;

import backend.User;

/** Steps the guide tests share: guides and evaluations made on the backend stand-in, and the rows and footer of an AutoListView. */
public class GlSteps {

	/** Publishes a guide as the author; answers its strategyId. */
	public static String publish(User author, String title, String content) {
		TestSupport.resultOf(author, "strategy/person_add_strategy", "title", title, "content", content, "img", "files/cover.jpg", "tag", "");
		return OrderSteps.first("strategyId", author, "strategy/person_strategy");
	}

	/** The author's guides, newest first, as the backend lists them. */
	public static JsonArray mine(User author) {
		return OrderSteps.list(author, "strategy/person_strategy");
	}

	/** Has the tourist finish a tour with the guide and evaluate it with the text, every item at the level. */
	public static void evaluate(User tourist, User guide, String level, String text) {
		String orderId = OrderSteps.publish(tourist, "order/trip_order", "fromTime 2030-01-01 endTime 2030-01-03 country 中国 city 北京");
		OrderSteps.quote(guide, orderId, "100");
		OrderSteps.accept(tourist, orderId, guide, true);
		TestSupport.resultOf(tourist, "judge/judge_order", "orderId", orderId, "toUserId", guide.userId, "level_one", level, "level_two", level,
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
