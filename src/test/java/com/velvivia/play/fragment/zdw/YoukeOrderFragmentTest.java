/*
 * Robolectric tests of the tourist's orders tab. Guides quote through backend helpers, and the
 * tourist's main screen then shows each order as a group whose children are one row per quote
 * followed by a footer row. A quote is chosen with its ll_check view, and the footer's tv_consent
 * button confirms it. For a tour this accepts the quote; for a visa order it opens a payment
 * dialog. Views are built straight from the adapter with a null convertView and clicked, and
 * helpers poll for toasts and texts that appear later.
 */
package com.velvivia.play.fragment.zdw;

import static com.velvivia.play.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.easemob.chat.EMChatManager;
import com.pingplusplus.android.PaymentActivity;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.activity.zdw.PersonalProfileActivity;
import com.velvivia.play.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.User;

@RunWith(AppTestRunner.class)
public class YoukeOrderFragmentTest {

	@After
	public void tearDown() {
		// Runs after every test, passed or failed, so no chat session carries into the next test.
		EMChatManager.getInstance().logout();
	}

	@Test
	public void touristComparesQuotesThenAcceptsOne() {
		User first = TestSupport.newUser();
		User second = TestSupport.newUser();
		User tourist = TestSupport.loginAs(TestSupport.newUser());
		String orderId = OrderSteps.publish(tourist, "order/trip_order", "fromTime 2030-05-01 endTime 2030-05-03 country 中国 city 北京");
		// The quotes arrive as 300 from the first guide and then 280 from the second. The checks
		// below show child 0 as the first guide's quote and child 1 as the second's.
		OrderSteps.quote(first, orderId, "300");
		OrderSteps.quote(second, orderId, "280");
		MainActivity main = OrderSteps.startMain(tourist);
		ExpandableListView list = OrderSteps.openOrdersTab(main, 1);
		ExpandableListAdapter orders = list.getExpandableListAdapter();
		// text joins the texts of the given views with spaces. The group shows the order type 旅游
		// and the 查看回复 (see replies) link.
		assertEquals("旅游 查看回复", text(orders.getGroupView(0, false, null, list), R.id.tv_type, R.id.tv_reply));
		// Two quotes plus the footer row.
		assertEquals(3, orders.getChildrenCount(0));
		View quote = orders.getChildView(0, 0, false, null, list);
		assertEquals(first.name + " 价格:300元/天", text(quote, R.id.tv_order_name, R.id.tv_price));
		// The footer is the last child, index 2, built with isLastChild true. Confirming before
		// any quote is checked gives the 当前未选中订单 (none selected) toast.
		View footer = orders.getChildView(0, 2, true, null, list);
		footer.findViewById(R.id.tv_consent).performClick();
		TestSupport.waitForToast("当前未选中订单");

		// Private chat opens ChatActivity addressed by the first guide's phone.
		quote.findViewById(R.id.tv_private_chat).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(first.phone, chat.getStringExtra("chatUserName"));
		// The avatar starts PersonalProfileActivity. The test builds that activity from the
		// started intent and waits for the guide's name to appear in it.
		quote.findViewById(R.id.rl_icon).performClick();
		Activity profile = Robolectric.buildActivity(PersonalProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestSupport.waitForText(profile.findViewById(R.id.tv_names), first.name);

		// Checking the second guide's quote, index 1, and then confirming accepts it.
		orders.getChildView(0, 1, false, null, list).findViewById(R.id.ll_check).performClick();
		footer.findViewById(R.id.tv_consent).performClick();
		TestSupport.waitForToast("已确认订单");
		// Once the group's reply text reads 确认完成, only the accepted quote is left as a child, and
		// the footer is gone.
		waitForReplyText(list, "确认完成");
		assertEquals(1, orders.getChildrenCount(0));
		assertEquals(second.name, text(orders.getChildView(0, 0, true, null, list), R.id.tv_order_name));
	}

	@Test
	public void visaQuotePaidThroughAPaymentChannelStaysUnpaid() {
		User guide = TestSupport.newUser();
		User tourist = TestSupport.loginAs(TestSupport.newUser());
		String orderId = OrderSteps.publish(tourist, "order/embassy_order", "fromTime 2030-06-01 country 日本 num 2");
		OrderSteps.quote(guide, orderId, "200");
		final MainActivity main = OrderSteps.startMain(tourist);
		ExpandableListView list = OrderSteps.openOrdersTab(main, 1);
		ExpandableListAdapter orders = list.getExpandableListAdapter();
		assertEquals("签证 价格:200元", text(orders.getGroupView(0, false, null, list), R.id.tv_type) + " "
				+ text(orders.getChildView(0, 0, false, null, list), R.id.tv_price));
		// With a single quote the footer is child 1, and its button reads 支付 (pay); the visa price
		// shows without the per-day suffix.
		View footer = orders.getChildView(0, 1, true, null, list);
		assertEquals("支付", text(footer, R.id.tv_consent));
		// buttons[i] and channels[i] pair each payment button in the dialog with the activity it
		// must start for a result.
		int[] buttons = { R.id.zr_btn_wx, R.id.zr_btn_zfb };
		Class<?>[] channels = { WXPayEntryActivity.class, PaymentActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// Each round checks the quote again on a freshly built row, confirms, and picks one
			// channel in the latest dialog.
			orders.getChildView(0, 0, false, null, list).findViewById(R.id.ll_check).performClick();
			footer.findViewById(R.id.tv_consent).performClick();
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// peek only looks at the intent started for a result, so the wait leaves it
					// for getNextStartedActivityForResult to take.
					return shadowOf(main).peekNextStartedActivityForResult() != null;
				}
			});
			Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(channels[i].getName(), started.getComponent().getClassName());
			// The payment activity is built from that intent. giveBack is called with the main
			// screen, the intent and that activity, after which the tourist sees 支付失败 (payment
			// failed).
			Activity pay = Robolectric.buildActivity(channels[i].asSubclass(Activity.class), started).setup().get();
			OrderSteps.giveBack(main, started, pay);
			TestSupport.waitForToast("支付失败");
		}
		// After both failed payments, the backend still lists the order with status 1.
		assertEquals("1", OrderSteps.first("status", tourist, "order/tourist_order_list"));
	}

	/**
	 * Group 0's row is rebuilt on every poll so that its reply text comes from the adapter's
	 * current data.
	 */
	private static void waitForReplyText(final ExpandableListView list, final String reply) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply.equals(text(list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.tv_reply));
			}
		});
	}
}
