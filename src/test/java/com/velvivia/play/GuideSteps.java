package com.velvivia.play;

import static com.velvivia.play.TestSupport.rowOf;
import static com.velvivia.play.TestSupport.textOf;
import static com.velvivia.play.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.view.pulltorefresh.PullToRefreshExpandableListView;
import com.velvivia.play.view.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.User;

/** Steps the guide's order tests share: the orders tab on the guide's side, the order lists' rows, the price dialog and the tourist's view of a quote. */
public class GuideSteps {

	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Starts the screen with the intent (null for none), to be destroyed by closeAll. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Destroys the screens that open started, so that their fragments and event subscriptions end. */
	public static void closeAll() {
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
		opened.clear();
	}

	/** Logs the guide in, starts the main screen (waiting until its login renewed the session) and switches the orders tab to the guide's side. */
	public static MainActivity openGuideTab(User guide) {
		TestSupport.loginAs(guide);
		String first = guide.token;
		MyApplication.daoyou = "1";
		MainActivity main = open(MainActivity.class, null);
		TestSupport.waitForNewToken(guide, first);
		main.bottomMenu.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		TextView role = (TextView) main.findViewById(R.id.actionbar_layout_btn_lefts);
		assertEquals("我是游客", textOf(role));
		role.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我是导游", textOf(role));
		return main;
	}

	/** The expandable list of the page, a fragment of the activity. */
	public static ExpandableListView expandableList(FragmentActivity host, Class<? extends Fragment> page) {
		return ((PullToRefreshExpandableListView) TestSupport.fragmentOf(host, page).getView().findViewById(R.id.expand_pullto_list))
				.getRefreshableView();
	}

	private static int groupOf(ExpandableListView list, String name) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (name.equals(textOf(adapter.getGroupView(i, false, null, list), R.id.name))) {
				return i;
			}
		}
		return -1;
	}

	/** The group of the tourist's order once the list shows it, or once it no longer does (-1) when shown is false. */
	public static int waitForGroup(final ExpandableListView list, final String name, final boolean shown) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return groupOf(list, name) >= 0 == shown;
			}
		});
		return groupOf(list, name);
	}

	/** The list of the page, a fragment of the activity, once it shows an order of the tourist. */
	public static ListView listShowing(final FragmentActivity host, final Class<? extends Fragment> page, final String name) {
		final ListView[] list = new ListView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : host.getSupportFragmentManager().getFragments()) {
					if (page.isInstance(f) && f.getView() != null) {
						list[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.order_lv)).getRefreshableView();
					}
				}
				return list[0] != null && rowOf(list[0], R.id.xx_item_name, name) != null;
			}
		});
		return list[0];
	}

	/** Clicks the tourist's row and answers the screen it starts. */
	public static Intent clickRow(Activity host, ListView list, String name) {
		rowOf(list, R.id.xx_item_name, name).findViewById(R.id.xx_item_all).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	/** Waits until the tourist's row in the list shows the order as replied to. */
	public static void waitForReplied(final ListView list, final String name) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已回复".equals(textOf(rowOf(list, R.id.xx_item_name, name), R.id.tv_read_orders));
			}
		});
	}

	/** Opens UpdatePriceDialog from the price label and confirms the value; answers the dialog. */
	public static Dialog price(View label, String value) {
		label.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.advice_tv_content)).setText(value);
		dialog.findViewById(R.id.advice_tv_confirm).performClick();
		return dialog;
	}

	/** The guide's quote as the tourist's list of quotes for the order shows it. */
	public static JsonObject quoteSeenBy(User tourist, String orderId) {
		return OrderSteps.list(tourist, "news/new_reply_list", "orderId", orderId).get(0).getAsJsonObject();
	}
}
