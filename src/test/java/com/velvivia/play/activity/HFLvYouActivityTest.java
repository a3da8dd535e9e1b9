/*
 * Tests the guide's reply to a tour order. A tourist publishes an order and the guide finds it by
 * the tourist's name in the OrderNoFragment list of OrderAcceptActivity. The guide opens the order
 * detail and checks its summary, then opens the reply screen from it. Price input is validated,
 * and a 150 quote is sent. The replied row then reopens the reply screen with the saved content,
 * and the price is changed to 180, which the tourist sees with order status 2. GuideSteps.closeAll
 * runs after each test.
 */
package com.velvivia.play.activity;

import static com.velvivia.play.GuideSteps.clickRow;
import static com.velvivia.play.GuideSteps.listShowing;
import static com.velvivia.play.GuideSteps.open;
import static com.velvivia.play.GuideSteps.price;
import static com.velvivia.play.GuideSteps.quoteSeenBy;
import static com.velvivia.play.GuideSteps.waitForReplied;
import static com.velvivia.play.OrderSteps.publish;
import static com.velvivia.play.OrderSteps.text;
import static com.velvivia.play.TestSupport.newUser;
import static com.velvivia.play.TestSupport.waitForText;
import static com.velvivia.play.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.GuideSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.fragment.OrderNoFragment;
import com.velvivia.play.view.RichEditorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.User;

@RunWith(AppTestRunner.class)
public class HFLvYouActivityTest {

	/**
	 * JUnit builds a new test instance per test, so each test gets its own guide, who is logged in
	 * before it runs.
	 */
	private final User guide = newUser();

	@Before
	public void logIn() {
		TestSupport.loginAs(guide);
	}

	@After
	public void tearDown() {
		GuideSteps.closeAll();
	}

	@Test
	public void toursShowTheirDetailAndAreQuotedThenChangedInTheReplyScreen() {
		final User tourist = newUser();
		// Order fields are given as space-separated key-value pairs. The summary below shows num 3
		// as "3人", playTime 5 as "5天", traffic 2 as "汽车", receive 1 as "机场接" and the language as
		// "日语".
		String orderId = publish(tourist, "order/tourism_order", "type 1 country 日本 city 大阪 fromTime 2030-10-01 num 3 playTime 5 traffic 2 receive 1 translate 3 language 日语");
		OrderAcceptActivity orders = open(OrderAcceptActivity.class, null);
		final ListView list = listShowing(orders, OrderNoFragment.class, tourist.name);
		Activity detail = open(DisplayNoSRActivity.class, clickRow(orders, list, tourist.name));
		waitForText(detail.findViewById(R.id.no_sr_tv_name), tourist.name);
		assertEquals("3人 5天 大阪 汽车 机场接 日语", text(detail, R.id.no_sr_tv_rens) + " " + text(detail, R.id.no_sr_tv_days) + " "
				+ text(detail, R.id.no_sr_tv_address) + " " + text(detail, R.id.no_sr_tv_tools) + " " + text(detail, R.id.no_sr_tv_jie) + " "
				+ text(detail, R.id.no_sr_tv_yuyan));
		// For this order the translation and remark rows are hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.no_sr_tv_fanyi).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.no_sr_tv_remark).getVisibility());
		detail.findViewById(R.id.no_sr_tv_edit).performClick();
		HFLvYouActivity reply = open(HFLvYouActivity.class, shadowOf(detail).getNextStartedActivity());
		// The detail screen finishes itself once it opens the reply screen.
		assertTrue(detail.isFinishing());
		// The editor starts with non-empty HTML, which is kept to check that the saved reply
		// round-trips.
		String content = ((RichEditorView) reply.findViewById(R.id.huifu_edit)).getHtml();
		assertTrue(content.length() > 0);
		// Replying before a price is set is refused.
		reply.findViewById(R.id.huifu_btn).performClick();
		waitForToast("请输入正确的价格");

		// The price dialog rejects input in turn: empty, then "0", then ".". A valid 150 closes it
		// and updates the label.
		Dialog dialog = price(reply.findViewById(R.id.huifu_tv_price), "");
		EditText input = (EditText) dialog.findViewById(R.id.advice_tv_content);
		assertEquals("价格不能为空", input.getError().toString());
		input.setText("0");
		dialog.findViewById(R.id.advice_tv_confirm).performClick();
		assertEquals("价格不能为0", input.getError().toString());
		input.setText(".");
		dialog.findViewById(R.id.advice_tv_confirm).performClick();
		assertEquals("请输入正确的价格", input.getError().toString());
		input.setText("150");
		dialog.findViewById(R.id.advice_tv_confirm).performClick();
		assertTrue(!dialog.isShowing());
		assertEquals("定金：￥150", text(reply, R.id.huifu_tv_price));
		reply.findViewById(R.id.huifu_btn).performClick();
		waitForToast("回复成功");
		assertTrue(reply.isFinishing());

		// Once the row is marked as replied, clicking it opens the reply screen directly in edit
		// mode instead of the detail screen.
		waitForReplied(list, tourist.name);
		HFLvYouActivity edit = open(HFLvYouActivity.class, clickRow(orders, list, tourist.name));
		waitForText(edit.findViewById(R.id.huifu_tv_price), "定金：￥150");
		assertEquals(content, ((RichEditorView) edit.findViewById(R.id.huifu_edit)).getHtml());
		price(edit.findViewById(R.id.huifu_tv_price), "180");
		edit.findViewById(R.id.huifu_btn).performClick();
		waitForToast("修改成功");
		assertTrue(edit.isFinishing());
		JsonObject seen = quoteSeenBy(tourist, orderId);
		assertEquals("180", seen.get("money").getAsString());
		// The tourist's view of the quote has the changed amount and status 2.
		assertEquals(2, seen.get("orderStatus").getAsInt());
	}
}
