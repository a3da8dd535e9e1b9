/*
 * Robolectric tests of the guide's side of orders. Backend helpers let a tourist publish an order
 * and a guide quote or be accepted. The guide's main screen is then opened on the guide tab, and
 * rows of one order page's expandable list are built and clicked. The no-reply page quotes new
 * orders, the reply page changes an existing quote's price, and the pending page holds tours the
 * tourist accepted. JUnit builds a new instance for each test, so every test gets its own fresh
 * tourist and guide. The order helper stores the opened screen in main, which later checks of
 * started activities read, so it must run before them.
 */
package com.velvivia.play.fragment.zdw;

import static com.velvivia.play.GuideSteps.expandableList;
import static com.velvivia.play.GuideSteps.openGuideTab;
import static com.velvivia.play.GuideSteps.quoteSeenBy;
import static com.velvivia.play.GuideSteps.waitForGroup;
import static com.velvivia.play.OrderSteps.accept;
import static com.velvivia.play.OrderSteps.publish;
import static com.velvivia.play.OrderSteps.quote;
import static com.velvivia.play.TestSupport.newUser;
import static com.velvivia.play.TestSupport.textOf;
import static com.velvivia.play.TestSupport.waitFor;
import static com.velvivia.play.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.GuideSteps;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.activity.OrderAcceptActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.User;

@RunWith(AppTestRunner.class)
public class DaoyouOrderFragmentTest {

	private MainActivity main;
	private final User tourist = newUser();
	private final User guide = newUser();

	@After
	public void tearDown() {
		// Runs after every test, even a failed one, so the next test's fresh users start with the
		// guide screens closed and the chat SDK logged out.
		GuideSteps.closeAll();
		EMChatManager.getInstance().logout();
	}

	/** The order's row and details in the page of the guide's orders tab, once it shows them. */
	private View[] order(Class<? extends android.support.v4.app.Fragment> page) {
		// Also leaves the opened screen in main for the calling test to read.
		main = openGuideTab(guide);
		ExpandableListView list = expandableList(main, page);
		// Passing true waits until a group with the tourist's name is shown and gives its index;
		// the tests pass false to wait for such a row to go away.
		int group = waitForGroup(list, tourist.name, true);
		// Both views are built with a null convertView and are not attached to the list, so tests
		// rebuild rows when they need current text. Index 2 is the list itself, which callers cast
		// back to poll it again.
		return new View[] { list.getExpandableListAdapter().getGroupView(group, false, null, list),
				list.getExpandableListAdapter().getChildView(group, 0, true, null, list), list };
	}

	@Test
	public void newToursAreQuotedOnceAndOpenAChatWithTheTourist() {
		// The last argument alternates field names and values for the order; traffic 2 is what the
		// first assertion expects to see as 轿车.
		String orderId = publish(tourist, "order/tourism_order", "type 1 country 日本 city 东京 fromTime 2030-05-01 num 2 playTime 3 traffic 2 remark 看樱花");
		// A second tourist's visa order puts a row of the other kind on the same page; it is used
		// below to test view reuse.
		User visaTourist = newUser();
		publish(visaTourist, "order/embassy_order", "fromTime 2030-06-01 country 法国 num 3");
		View[] order = order(DaoyouNoReplyOrderFragment.class);
		View child = order[1];
		assertEquals("看樱花 轿车", textOf(child, R.id.tv_note_info) + " " + textOf(child, R.id.tv_traffic_util));
		// A row that showed the visa order gets the tour's labels back when the tour reuses it.
		ExpandableListView list = (ExpandableListView) order[2];
		// Passing this visa child back as convertView on the next line makes the adapter rebind a
		// view it has already filled for the other order type.
		View reused = list.getExpandableListAdapter().getChildView(waitForGroup(list, visaTourist.name, true), 0, true, null, list);
		reused = list.getExpandableListAdapter().getChildView(waitForGroup(list, tourist.name, true), 0, true, reused, list);
		assertEquals("出行日期: 交通: 备注:", textOf(reused, R.id.tv_travel) + " " + textOf(reused, R.id.tv_traffic) + " "
				+ textOf(reused, R.id.tv_note));
		// The reused row must also keep tv_more hidden.
		assertEquals(View.GONE, reused.findViewById(R.id.tv_more).getVisibility());
		// The chat button opens ChatActivity addressed by the tourist's phone, not by the userId.
		child.findViewById(R.id.tv_chat).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(tourist.phone, chat.getStringExtra("chatUserName"));
		// message_tv_jie belongs to the main screen rather than the row, and it starts
		// OrderAcceptActivity.
		main.findViewById(R.id.message_tv_jie).performClick();
		assertEquals(OrderAcceptActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The empty price is checked right after the click, while the later cases wait for their
		// toasts; 请输入价格 asks for a price.
		child.findViewById(R.id.tv_changer).performClick();
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
		((EditText) child.findViewById(R.id.et_pirce)).setText("-5");
		child.findViewById(R.id.tv_changer).performClick();
		// A negative price is rejected as not a valid price.
		waitForToast("请输入正确的价格");
		((EditText) child.findViewById(R.id.et_pirce)).setText("150");
		child.findViewById(R.id.tv_changer).performClick();
		// A valid price gives the reply-success toast. The row then leaves the no-reply page, and
		// the tourist sees one quote from this guide for 150.
		waitForToast("回复成功");
		waitForGroup((ExpandableListView) order[2], tourist.name, false);
		JsonObject quote = quoteSeenBy(tourist, orderId);
		assertEquals(guide.userId, quote.get("userId").getAsString());
		assertEquals("150", quote.get("money").getAsString());
	}

	@Test
	public void myQuotesChangeTheirPriceForTheTouristUntilTheOrderIsCancelled() {
		// A visa order already quoted 300 by this guide is expected on the reply page.
		String orderId = publish(tourist, "order/embassy_order", "fromTime 2030-06-01 country 法国 num 3");
		quote(guide, orderId, "300");
		View[] order = order(DaoyoutReplyOrderFragment.class);
		View child = order[1];
		// For a visa order, the views that hold remark and traffic on a tour show the country and
		// the num field, here 法国 and 3. The group row carries the price as 300元.
		assertEquals("300元 法国 3", textOf(order[0], R.id.tv_price_paren) + " " + textOf(child, R.id.tv_note_info) + " "
				+ textOf(child, R.id.tv_traffic_util));

		((EditText) child.findViewById(R.id.et_pirce)).setText("260");
		// 修改成功 is the change-succeeded toast.
		child.findViewById(R.id.tv_changer).performClick();
		waitForToast("修改成功");
		final ExpandableListView list = (ExpandableListView) order[2];
		// The group row is rebuilt on every poll so that its price text comes from the adapter's
		// current data and not from a view built before the change.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = list.getExpandableListAdapter().getGroupView(waitForGroup(list, tourist.name, true), false, null, list);
				return "260元".equals(textOf(row, R.id.tv_price_paren));
			}
		});
		JsonObject quote = quoteSeenBy(tourist, orderId);
		assertEquals("260", quote.get("money").getAsString());
		assertEquals(2, quote.get("orderStatus").getAsInt());

		// The tourist deletes the order directly through the backend, so the guide's screen still
		// shows the old row and its details view can be clicked again.
		TestSupport.callAs(tourist, "order/delete_order", "orderId", orderId);
		((EditText) child.findViewById(R.id.et_pirce)).setText("200");
		child.findViewById(R.id.tv_changer).performClick();
		// The change is now refused with 报价不存在, since the quote no longer exists.
		waitForToast("报价不存在");
	}

	@Test
	public void aSecondMainScreenGetsGuidePagesOfItsOwn() {
		openGuideTab(guide);
		MainActivity second = openGuideTab(guide);
		// Each page fragment found in the second screen must report that screen as its activity,
		// so no page is carried over from the first screen.
		assertSame(second, TestSupport.fragmentOf(second, DaoyoutReplyOrderFragment.class).getActivity());
		assertSame(second, TestSupport.fragmentOf(second, DaoyoutPendingOrderFragment.class).getActivity());
	}

	@Test
	public void aRecreatedMainScreenShowsTheGuideTabOnceWithItsPages() {
		String orderId = publish(tourist, "order/tourism_order", "type 1 country 泰国 city 曼谷 fromTime 2030-07-01 num 1 playTime 2");
		// The tour is quoted and then accepted so that it belongs on the pending page.
		quote(guide, orderId, "120");
		accept(tourist, orderId, guide, false);
		TestSupport.loginAs(guide);
		MyApplication.daoyou = "2";
		// The test waits for the guide's token to differ from the one saved before setup, and
		// again around recreate, before it touches the tabs.
		String before = guide.token;
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitForNewToken(guide, before);
		// Selecting tab 3 and then idling the main looper runs the queued fragment work before the
		// next step.
		screen.get().bottomMenu.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		before = guide.token;
		// recreate rebuilds the activity as a configuration change would, restoring the fragments
		// saved by the first instance.
		screen.recreate();
		TestSupport.waitForNewToken(guide, before);
		main = screen.get();
		main.bottomMenu.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		// A restored copy plus a newly added one would give a count of 2; the test needs exactly 1
		// DaoyouOrderFragment.
		int shown = 0;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			shown += fragment instanceof DaoyouOrderFragment ? 1 : 0;
		}
		assertEquals(1, shown);
		// The recreated screen's pending page must still load the accepted order.
		waitForGroup(expandableList(main, DaoyoutPendingOrderFragment.class), tourist.name, true);
		// The screen was built here with Robolectric, so the test takes it through pause, stop and
		// destroy itself.
		screen.pause().stop().destroy();
	}

	@Test
	public void acceptedToursWaitWithTheirPriceAndAChat() {
		String orderId = publish(tourist, "order/tourism_order", "type 1 country 泰国 city 曼谷 fromTime 2030-07-01 num 1 playTime 2");
		quote(guide, orderId, "120");
		accept(tourist, orderId, guide, false);
		View[] order = order(DaoyoutPendingOrderFragment.class);
		View child = order[1];
		// Accepted tours show the quote as a daily price: 120 becomes 120元/天 in the row and
		// 价格:120元/天 in the details, and the price field is hidden.
		assertEquals("120元/天 价格:120元/天", textOf(order[0], R.id.tv_price_paren) + " " + textOf(child, R.id.tv_prices));
		assertEquals(View.GONE, child.findViewById(R.id.et_pirce).getVisibility());

		// On this page tv_changer opens a chat instead of sending a price. A toast shows the
		// tourist's userId, and the started activity gets the tourist's phone as chatUserName.
		child.findViewById(R.id.tv_changer).performClick();
		assertEquals(tourist.userId, ShadowToast.getTextOfLatestToast());
		assertEquals(tourist.phone, shadowOf(main).getNextStartedActivity().getStringExtra("chatUserName"));
	}
}
