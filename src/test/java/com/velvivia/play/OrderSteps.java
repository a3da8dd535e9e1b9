package com.velvivia.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.velvivia.play.activity.CountryCityActivity;
import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.activity.SelectCityOrLanguageActivity;
import com.velvivia.play.view.pulltorefresh.PullToRefreshExpandableListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

import backend.User;

/** Steps the order tests share: the place and list pickers, the wheel dialogs, and the other side's calls to the backend stand-in. */
public class OrderSteps {

	/** Taps the opener (if any), picks the city in the place picker it starts and hands the pick back. */
	public static void pickPlace(Activity caller, int opener, final int country, int city) {
		if (opener != 0) {
			caller.findViewById(opener).performClick();
		}
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		CountryCityActivity picker = Robolectric.buildActivity(CountryCityActivity.class, started).setup().get();
		final ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.country_city_elv);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > country;
			}
		});
		list.expandGroup(country);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(country, city)), 0);
		giveBack(caller, started, picker);
	}

	/** Taps the opener (if any), picks the row in the list picker it starts and hands the pick back. */
	public static void pickFromList(Activity caller, int opener, final int row) {
		if (opener != 0) {
			caller.findViewById(opener).performClick();
		}
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		SelectCityOrLanguageActivity picker = Robolectric.buildActivity(SelectCityOrLanguageActivity.class, started).setup().get();
		final ListView list = (ListView) picker.findViewById(R.id.select_list);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > row;
			}
		});
		list.performItemClick(null, row, 0);
		giveBack(caller, started, picker);
	}

	/** Hands the result of the finished screen back to the screen that started it. */
	public static void giveBack(Activity caller, Intent started, Activity finished) {
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Taps the opener, turns the first wheel of the dialog it shows to the row and confirms. */
	public static void confirmWheel(Activity caller, int opener, int row) {
		caller.findViewById(opener).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.sr_wl_year)).setCurrentItem(row);
		wheel.findViewById(R.id.sr_time_cnmfirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the main screen for the logged-in user and waits until its login has renewed the session. */
	public static MainActivity startMain(User user) {
		String before = user.token;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitForNewToken(user, before);
		return main;
	}

	/** Shows the orders tab as a tourist and waits until its list holds the given number of orders. */
	public static ExpandableListView openOrdersTab(MainActivity main, final int orders) {
		MyApplication.daoyou = "1";
		main.bottomMenu.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		final ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(R.id.expand_pullto_list)).getRefreshableView();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == orders;
			}
		});
		return list;
	}

	/** Waits until a row of the list shows the text; returns its position. */
	public static int waitForRow(final ListView list, final String text) {
		final int[] found = { -1 };
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					ArrayList<View> views = new ArrayList<View>();
					list.getAdapter().getView(i, null, list).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
					if (!views.isEmpty()) {
						found[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** The texts of the views with the given ids under root, joined by spaces. */
	public static String text(View root, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			texts.append(i > 0 ? " " : "").append(TestSupport.textOf(root, ids[i]));
		}
		return texts.toString();
	}

	public static String text(Activity screen, int... ids) {
		return text(screen.getWindow().getDecorView(), ids);
	}

	/** Taps the views showing the given texts, one after another, in the view's tree. */
	public static void tap(View root, String... texts) {
		for (String text : texts) {
			ArrayList<View> found = new ArrayList<View>();
			root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			found.get(found.size() - 1).performClick();
		}
	}

	/** The list of the backend's answer. */
	public static JsonArray list(User user, String path, String... pairs) {
		return TestSupport.resultOf(user, path, pairs).getAsJsonObject().getAsJsonArray("list");
	}

	/** The first row of the backend's list, as text. */
	public static String first(String field, User user, String path, String... pairs) {
		return list(user, path, pairs).get(0).getAsJsonObject().get(field).getAsString();
	}

	/** The user's open orders, newest first. */
	public static JsonArray orders(User user) {
		return list(user, "news/tourist_new_order");
	}

	/** Publishes an order as the tourist ("name value name value ..."); returns its id. */
	public static String publish(User tourist, String path, String fields) {
		TestSupport.resultOf(tourist, path, fields.split(" "));
		return first("orderId", tourist, "news/tourist_new_order");
	}

	/** The guide quotes a price for the order. */
	public static void quote(User guide, String orderId, String price) {
		TestSupport.resultOf(guide, "order/guide_order_reply", "orderId", orderId, "money", price, "content", "报价" + price);
	}

	/** The tourist accepts the guide's quote, and finishes the order too if asked. */
	public static void accept(User tourist, String orderId, User guide, boolean finish) {
		TestSupport.resultOf(tourist, "order/tourist_order_sure", "orderId", orderId, "toUserId", guide.userId);
		if (finish) {
			TestSupport.resultOf(tourist, "order/tourist_order_finish", "orderId", orderId);
		}
	}
}
