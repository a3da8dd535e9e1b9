/*
 * Drives the tourist's sent orders: OrderSendActivity's new, paid and finished tabs, each a
 * PullToRefreshListView found through list. Rows are looked up by text with waitForRow, and fresh
 * views are built from the adapter before they are tapped. Tests cover the quotes screen for a
 * tour, the detail screens of tours, trips and visas, cancelling a visa, and a quotes page that
 * fails to load and is asked for again after logging in.
 */
package com.velvivia.play.activity;

import static com.velvivia.play.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.fragment.OrderFinishFragment;
import com.velvivia.play.fragment.OrderNewFragment;
import com.velvivia.play.fragment.OrderPayedFragment;
import com.velvivia.play.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Db;
import backend.User;

/** My orders (job 8): the sent orders' tabs, reached from the orders tab, with their quotes and detail screens. */
@RunWith(AppTestRunner.class)
public class OrderSendActivityTest {

	@After
	public void tearDown() {
		// Logging out of chat keeps each test's session apart.
		EMChatManager.getInstance().logout();
	}

	@Test
	public void newOrdersLeadToTheirQuotesAndDetails() {
		User guide = TestSupport.newUser();
		User tourist = TestSupport.loginAs(TestSupport.newUser());
		String tour = OrderSteps.publish(tourist, "order/tourism_order",
				"type 1 country 中国 city 北京 fromTime 2030-05-01 num 2 playTime 3天 translate 1 receive 2 traffic 3 travel 4");
		// Only the tour gets a quote, so only its row shows a quote count.
		OrderSteps.quote(guide, tour, "300");
		OrderSteps.publish(tourist, "order/embassy_order", "fromTime 2030-06-01 country 日本 num 2");
		OrderSteps.publish(tourist, "order/trip_order", "fromTime 2030-07-01 endTime 2030-07-05 country 法国 city 尼斯 traffic 2 remark 无");
		MainActivity main = OrderSteps.startMain(tourist);
		// Opens the fourth tab of the main screen, whose send button starts OrderSendActivity.
		OrderSteps.openOrdersTab(main, 3);
		main.findViewById(R.id.message_tv_fa).performClick();
		OrderSendActivity send = Robolectric.buildActivity(OrderSendActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		ListView fresh = list(send, OrderNewFragment.class);
		View tourRow = fresh.getAdapter().getView(OrderSteps.waitForRow(fresh, "中国北京"), null, fresh);
		// The red badge shows how many quotes the order has, here one.
		assertEquals("1条", text(tourRow, R.id.order_item_num_red));
		tourRow.findViewById(R.id.order_item_num_red).performClick();
		MessageActivity quotes = Robolectric.buildActivity(MessageActivity.class, shadowOf(send).getNextStartedActivity()).setup().get();
		ListView replies = (ListView) quotes.findViewById(R.id.lstv);
		int position = OrderSteps.waitForRow(replies, guide.name);
		View quote = replies.getAdapter().getView(position, null, replies);
		// The text helper joins the views' texts with spaces, so the price and the unread mark are
		// checked together.
		assertEquals("定金：￥300 未读", text(quote, R.id.xx_item_price, R.id.tv_read_order));
		quote.findViewById(R.id.xx_item_all).performClick();
		Activity reply = Robolectric.buildActivity(HFLvYouActivity.class, shadowOf(quotes).getNextStartedActivity()).setup().get();
		TestSupport.waitForText(reply.findViewById(R.id.huifu_tv_price), "定金：￥300");
		assertEquals("确认支付", text(reply, R.id.huifu_btn));

		// The position is looked up again, because the list may have been reloaded while the other
		// screens were open.
		position = OrderSteps.waitForRow(fresh, "中国北京");
		fresh.performItemClick(fresh.getAdapter().getView(position, null, fresh), position, 0);
		Activity tourDetail = Robolectric.buildActivity(DisplaySRActivity.class, shadowOf(send).getNextStartedActivity()).setup().get();
		TestSupport.waitForText(tourDetail.findViewById(R.id.sr_tv_rennum), "2人");
		assertEquals("中国 北京 3天", text(tourDetail, R.id.sr_tv_country, R.id.sr_tv_city, R.id.sr_tv_daynum));
		// The home tab's form sends only traffic: its row alone is highlighted.
		position = OrderSteps.waitForRow(fresh, "法国尼斯");
		fresh.performItemClick(fresh.getAdapter().getView(position, null, fresh), position, 0);
		Activity trip = Robolectric.buildActivity(DisplaySRActivity.class, shadowOf(send).getNextStartedActivity()).setup().get();
		TestSupport.waitForText(trip.findViewById(R.id.sr_et_remark), "无");
		// The highlighted traffic option carries the sr_bg_3 drawable, while an option that isn't
		// chosen has no background at all.
		assertEquals(R.drawable.sr_bg_3, shadowOf(trip.findViewById(R.id.jt_tv_qc).getBackground()).getCreatedFromResId());
		assertNull(trip.findViewById(R.id.jt_tv_tb).getBackground());

		position = OrderSteps.waitForRow(fresh, "日本");
		fresh.performItemClick(fresh.getAdapter().getView(position, null, fresh), position, 0);
		Activity visa = Robolectric.buildActivity(DisplayZhengActivity.class, shadowOf(send).getNextStartedActivity()).setup().get();
		TestSupport.waitForText(visa.findViewById(R.id.qianzheng_tv_end_address), "日本");
		visa.findViewById(R.id.qianzheng_btn_send).performClick();
		// Cancelling leaves two of the three published orders, as the count below checks.
		TestSupport.waitForToast("订单已取消");
		assertTrue(visa.isFinishing());
		assertEquals(2, OrderSteps.orders(tourist).size());
	}

	@Test
	public void paidAndFinishedOrdersShowTheirGuideAndPrice() {
		User guide = TestSupport.newUser();
		User tourist = TestSupport.loginAs(TestSupport.newUser());
		String paid = OrderSteps.publish(tourist, "order/embassy_order", "fromTime 2030-06-01 country 日本 num 2");
		OrderSteps.quote(guide, paid, "200");
		OrderSteps.accept(tourist, paid, guide, false);
		String done = OrderSteps.publish(tourist, "order/embassy_order", "fromTime 2030-07-01 country 法国 num 1");
		OrderSteps.quote(guide, done, "150");
		OrderSteps.accept(tourist, done, guide, true);

		// Built without an intent, since the tourist is already logged in.
		OrderSendActivity send = Robolectric.buildActivity(OrderSendActivity.class).setup().get();
		ListView payed = list(send, OrderPayedFragment.class);
		// waitForRow finds the first row whose text contains 定金 and returns its position.
		View row = payed.getAdapter().getView(OrderSteps.waitForRow(payed, "定金"), null, payed);
		assertEquals(guide.name + " 定金：￥200", text(row, R.id.xx_item_name, R.id.xx_item_price));
		ListView finished = list(send, OrderFinishFragment.class);
		row = finished.getAdapter().getView(OrderSteps.waitForRow(finished, "定金"), null, finished);
		assertEquals("定金：￥150", text(row, R.id.xx_item_price));
		row.findViewById(R.id.xx_item_alls).performClick();
		Activity detail = Robolectric.buildActivity(DisplayFinshZhengActivity.class, shadowOf(send).getNextStartedActivity()).setup()
				.get();
		TestSupport.waitForText(detail.findViewById(R.id.qianzheng_tv_end_address), "法国");
		assertEquals("报价150", text(detail, R.id.qianzheng_content));
	}

	@Test
	public void aQuotesPageThatFailsIsAskedForAgain() {
		User tourist = TestSupport.loginAs(TestSupport.newUser());
		String tour = OrderSteps.publish(tourist, "order/embassy_order", "fromTime 2030-06-01 country 日本 num 2");
		// Eleven quotes from different guides are more than the first page shows.
		for (int i = 0; i < 11; i++) {
			OrderSteps.quote(TestSupport.newUser(), tour, "100");
		}
		MessageActivity quotes = Robolectric.buildActivity(MessageActivity.class,
				new Intent().putExtra("orderId", tour).putExtra("type", "2")).setup().get();
		ListView replies = (ListView) quotes.findViewById(R.id.lstv);
		// With eleven quotes the first load gives twelve adapter items, the last of them the
		// load-more footer; the next page adds one more item.
		TestSupport.waitForItems(replies, 12);
		// A login elsewhere replaces the token, so the next page is refused.
		Db.newToken(tourist);
		loadMore(replies);
		TestSupport.waitForToast("加载失败，请稍后重试");
		// Logging in again restores the current token, so the retried page loads.
		TestSupport.loginAs(tourist);
		loadMore(replies);
		TestSupport.waitForItems(replies, 13);
	}

	private static void loadMore(ListView list) {
		// The last adapter item is the footer, and tapping its first child asks for the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
	}

	private static ListView list(OrderSendActivity send, Class<? extends Fragment> tab) {
		// The tab's PullToRefreshListView wraps the list, and getRefreshableView returns the inner
		// ListView that holds the rows.
		return ((PullToRefreshListView) TestSupport.fragmentOf(send, tab).getView().findViewById(R.id.order_lv)).getRefreshableView();
	}
}
