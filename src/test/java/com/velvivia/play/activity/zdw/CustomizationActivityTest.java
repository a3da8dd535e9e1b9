/*
 * Sets up three one-to-one tour orders for one guide at different stages through direct backend
 * calls, then logs in as the guide and checks that the customization screen sorts them into its
 * new, received and complete tabs. Each tab's list is located by fragment class and an expected
 * row name, and rows are matched by the tourist's name. Clicking a row returns the intent it
 * started, so its target and type extra can be checked.
 */
package com.velvivia.play.activity.zdw;

import static com.velvivia.play.GuideSteps.clickRow;
import static com.velvivia.play.GuideSteps.listShowing;
import static com.velvivia.play.GuideSteps.open;
import static com.velvivia.play.OrderSteps.publish;
import static com.velvivia.play.OrderSteps.quote;
import static com.velvivia.play.TestSupport.newUser;
import static com.velvivia.play.TestSupport.rowOf;
import static com.velvivia.play.TestSupport.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.GuideSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.DisplayNoSRActivity;
import com.velvivia.play.activity.HFLvYouActivity;
import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.fragment.zdw.CompleteCustomOrders;
import com.velvivia.play.fragment.zdw.MissCustomOrders;
import com.velvivia.play.fragment.zdw.ReceivedCustomOrders;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.User;

@RunWith(AppTestRunner.class)
public class CustomizationActivityTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own guide.
	 */
	private final User guide = newUser();

	@After
	public void tearDown() {
		GuideSteps.closeAll();
		EMChatManager.getInstance().logout();
	}

	/** A tourist with a one-to-one tour for the guide, quoted at 150 and taken as far as the given steps go, if any. */
	private User oneToOne(String... steps) {
		User tourist = newUser();
		// The order is a type 2 tour aimed at this guide.
		String orderId = publish(tourist, "order/tourism_order", "type 2 toUserId " + guide.userId
				+ " country 中国 city 北京 fromTime 2030-08-01 num 2 playTime 4");
		// With no steps the order stays unquoted; any step first needs the guide's 150 quote. For
		// example, oneToOne("order/tourist_order_sure") quotes the order and then confirms it as
		// the tourist.
		if (steps.length > 0) {
			quote(guide, orderId, "150");
		}
		for (String step : steps) {
			// Steps run in the given order, each as the tourist with the order and guide ids.
			TestSupport.callAs(tourist, step, "orderId", orderId, "toUserId", guide.userId);
		}
		return tourist;
	}

	@Test
	public void oneToOneToursMoveFromNewToReceivedToComplete() {
		User fresh = oneToOne();
		User taken = oneToOne("order/tourist_order_sure");
		User done = oneToOne("order/tourist_order_sure", "order/tourist_order_finish");
		TestSupport.loginAs(guide);
		MainActivity main = open(MainActivity.class, null);
		main.bottomMenu.setCurrentTab(3);
		// Idling the main looper lets the tab switch finish before the button on that tab is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.message_tv_customization_).performClick();
		CustomizationActivity screen = open(CustomizationActivity.class, shadowOf(main).getNextStartedActivity());

		ListView miss = listShowing(screen, MissCustomOrders.class, fresh.name);
		// A confirmed order must not appear among the new orders.
		assertNull(rowOf(miss, R.id.xx_item_name, taken.name));
		View read = rowOf(miss, R.id.xx_item_name, fresh.name).findViewById(R.id.tv_read_order);
		assertEquals("未读", textOf(read));
		// Opening a new order's detail flips its marker from the unread label to the read label.
		Intent detail = clickRow(screen, miss, fresh.name);
		assertEquals(DisplayNoSRActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("已读", textOf(rowOf(miss, R.id.xx_item_name, fresh.name), R.id.tv_read_order));

		ListView received = listShowing(screen, ReceivedCustomOrders.class, taken.name);
		assertNull(rowOf(received, R.id.xx_item_name, done.name));
		// The received row shows the 150 quote as the deposit, and its detail intent carries type
		// 2.
		assertEquals("定金：￥150", textOf(rowOf(received, R.id.xx_item_name, taken.name), R.id.xx_item_price));
		assertEquals(2, clickRow(screen, received, taken.name).getIntExtra("type", 0));

		((ViewPager) screen.findViewById(R.id.order_view_pager)).setCurrentItem(2);
		Intent finished = clickRow(screen, listShowing(screen, CompleteCustomOrders.class, done.name), done.name);
		assertEquals(HFLvYouActivity.class.getName(), finished.getComponent().getClassName());
		assertEquals(3, finished.getIntExtra("type", 0));
	}
}
