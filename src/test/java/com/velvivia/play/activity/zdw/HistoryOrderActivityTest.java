/*
 * Builds two tour orders for one tourist and one guide, has the guide quote both, and accepts only
 * the second. It then opens the order history from the member tab and checks that the expandable
 * list shows just that finished order, with the guide's reply as its child row. Tapping the
 * group's details opens the tour screen with no publish or cancel button.
 */
package com.velvivia.play.activity.zdw;

import static com.velvivia.play.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.view.pulltorefresh.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import backend.User;

@RunWith(AppTestRunner.class)
public class HistoryOrderActivityTest {

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	@Test
	public void finishedTourShowsInTheHistoryWithItsGuide() {
		User guide = TestSupport.newUser();
		User tourist = TestSupport.loginAs(TestSupport.newUser());
		String open = OrderSteps.publish(tourist, "order/trip_order", "fromTime 2030-05-01 endTime 2030-05-03 country 中国 city 广州");
		// This order is quoted but never accepted, so it must not reach the history.
		OrderSteps.quote(guide, open, "250");
		String done = OrderSteps.publish(tourist, "order/trip_order", "fromTime 2030-08-01 endTime 2030-08-03 country 法国 city 巴黎");
		OrderSteps.quote(guide, done, "400");
		OrderSteps.accept(tourist, done, guide, true);

		MainActivity main = OrderSteps.startMain(tourist);
		// Tab 4 holds the member page with the orders entry; idling the looper lets the switch
		// complete before the click.
		main.bottomMenu.setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.member_tv_order).performClick();
		HistoryOrderActivity history = Robolectric.buildActivity(HistoryOrderActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		final ExpandableListView list = ((PullToRefreshExpandableListView) history.findViewById(R.id.expand_pullto_list))
				.getRefreshableView();
		// The list fills asynchronously, so the test polls until a group exists before counting.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		ExpandableListAdapter orders = list.getExpandableListAdapter();
		// There is exactly one group: the accepted order, not the one that was only quoted.
		assertEquals(1, orders.getGroupCount());
		// Group and child views are built straight from the adapter, with no recycled view passed
		// in.
		View group = orders.getGroupView(0, true, null, list);
		assertEquals("旅游 行程完成", text(group, R.id.tv_type, R.id.tv_reply));
		assertEquals(1, orders.getChildrenCount(0));
		View reply = orders.getChildView(0, 0, true, null, list);
		// The child row pairs the guide's name with the 400 quote shown as a daily price.
		assertEquals(guide.name + " 400元/天", text(reply, R.id.tv_order_name, R.id.tv_price));

		group.findViewById(R.id.ll_details).performClick();
		CustomTourismActivity detail = Robolectric.buildActivity(CustomTourismActivity.class, shadowOf(history).getNextStartedActivity())
				.setup().get();
		TestSupport.waitForText(detail.findViewById(R.id.tv_city_county), "法国-巴黎");
		// Opened from the history, the detail shows the finished order's place but hides the
		// publish button.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_pubish_order).getVisibility());
	}
}
