/*
 * Covers the guide's orders screen. The guide is logged in before each test and every screen is
 * closed afterwards. A visa order is quoted from its detail through the reply screen, refused when
 * the token changes, sent after logging in again and then repriced from the quote's own detail,
 * which waits on a rating dialog. Orders that were quoted and then accepted are placed by state
 * into the accepted list, the finished list and the history screen.
 */
package com.velvivia.play.activity;

import static com.velvivia.play.GuideSteps.clickRow;
import static com.velvivia.play.GuideSteps.listShowing;
import static com.velvivia.play.GuideSteps.open;
import static com.velvivia.play.GuideSteps.price;
import static com.velvivia.play.GuideSteps.quoteSeenBy;
import static com.velvivia.play.GuideSteps.waitForReplied;
import static com.velvivia.play.OrderSteps.accept;
import static com.velvivia.play.OrderSteps.publish;
import static com.velvivia.play.OrderSteps.quote;
import static com.velvivia.play.OrderSteps.text;
import static com.velvivia.play.TestSupport.newUser;
import static com.velvivia.play.TestSupport.rowOf;
import static com.velvivia.play.TestSupport.textOf;
import static com.velvivia.play.TestSupport.waitFor;
import static com.velvivia.play.TestSupport.waitForText;
import static com.velvivia.play.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.velvivia.play.AppTestRunner;
import com.velvivia.play.GuideSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.dialog.PJStarsDialog;
import com.velvivia.play.fragment.OrderAcceptFragment;
import com.velvivia.play.fragment.OrderNoFragment;
import com.velvivia.play.fragment.OrderSuccessFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class OrderAcceptActivityTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh guide.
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
	public void visasAreQuotedInTheReplyScreenAndChangedInTheirDetail() {
		final User tourist = newUser();
		// Order fields are given as alternating key and value words separated by spaces.
		String orderId = publish(tourist, "order/embassy_order", "fromTime 2030-09-01 country 泰国 num 2");
		OrderAcceptActivity orders = open(OrderAcceptActivity.class, null);
		final ListView fresh = listShowing(orders, OrderNoFragment.class, tourist.name);
		// clickRow taps the tourist's row and returns the intent it started, which open uses to
		// build the detail screen.
		Activity detail = open(DisplayZhengActivity.class, clickRow(orders, fresh, tourist.name));
		waitForText(detail.findViewById(R.id.qianzheng_tv_end_address), "泰国");
		detail.findViewById(R.id.qianzheng_btn_send).performClick();
		HFActivity reply = open(HFActivity.class, shadowOf(detail).getNextStartedActivity());
		assertTrue(detail.isFinishing());
		reply.findViewById(R.id.huifu_btn).performClick();
		// Sending with no price set is refused, because a quote of 0 isn't accepted.
		assertEquals("报价不能为0", ShadowToast.getTextOfLatestToast());
		price(reply.findViewById(R.id.huifu_tv_price), "90");
		assertEquals("报价：￥90", text(reply, R.id.huifu_tv_price));
		((EditText) reply.findViewById(R.id.huifu_edit)).setText("三个工作日出签");
		// Giving the guide a new token, as a login elsewhere would, makes the reply refused, and
		// the FZZDialog is shown.
		Db.newToken(guide);
		reply.findViewById(R.id.huifu_btn).performClick();
		TestSupport.waitForDialog(FZZDialog.class);
		ShadowDialog.getLatestDialog().dismiss();
		// Logging in again brings the current token back, so the same reply now goes through.
		TestSupport.loginAs(guide);
		reply.findViewById(R.id.huifu_btn).performClick();
		waitForToast("回复成功");
		assertTrue(reply.isFinishing());

		waitForReplied(fresh, tourist.name);
		Activity quote = open(DisplayHFZhengActivity.class, clickRow(orders, fresh, tourist.name));
		waitForText(quote.findViewById(R.id.qianzheng_content), "三个工作日出签");
		assertEquals("￥90", text(quote, R.id.qianzheng_price));
		price(quote.findViewById(R.id.qianzheng_price), "110");
		quote.findViewById(R.id.qianzheng_btn).performClick();
		waitForToast("修改成功");
		// The new price is checked as the tourist sees it, not only on the guide's screen.
		assertEquals("110", quoteSeenBy(tourist, orderId).get("money").getAsString());
		// The screen waits for the rating dialog that it shows.
		assertFalse(quote.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof PJStarsDialog);
		ShadowDialog.getLatestDialog().dismiss();
		TestSupport.waitForFinish(quote);

		// Without the quote's details (a login elsewhere) the quote can't be changed.
		Db.newToken(guide);
		Activity blind = open(DisplayHFZhengActivity.class, clickRow(orders, fresh, tourist.name));
		waitForToast("账号在其他设备登录");
		assertFalse(blind.findViewById(R.id.qianzheng_btn).isEnabled());
	}

	@Test
	public void acceptedAndFinishedOrdersAndTheHistory() {
		User flying = newUser();
		final User done = newUser();
		// flying's order ends in the accepted list and done's in the finished list, as the checks
		// below assert.
		String ticket = publish(flying, "order/ticket_run_order", "type 1 fromCountry 中国 fromCity 北京 toCountry 日本 toCity 东京 fromTime 2030-11-01 status 1 num 2");
		quote(guide, ticket, "200");
		accept(flying, ticket, guide, false);
		String visa = publish(done, "order/embassy_order", "fromTime 2030-12-01 country 法国 num 1");
		quote(guide, visa, "80");
		accept(done, visa, guide, true);

		OrderAcceptActivity orders = open(OrderAcceptActivity.class, null);
		ListView accepted = listShowing(orders, OrderAcceptFragment.class, flying.name);
		// Each list holds only orders in its own state.
		assertNull(rowOf(accepted, R.id.xx_item_name, done.name));
		assertEquals("定金：￥200", textOf(rowOf(accepted, R.id.xx_item_name, flying.name), R.id.xx_item_price));
		Activity piao = open(DisplayHFPiaoActivity.class, clickRow(orders, accepted, flying.name));
		waitForText(piao.findViewById(R.id.goupiao_tv_value2), "日本--东京");
		// The four labels are joined with spaces so one assertion covers the ticket type, trip
		// kind, origin and price.
		assertEquals("机票 单程 中国--北京 ￥200", text(piao, R.id.spinner1) + " " + text(piao, R.id.spinner2) + " "
				+ text(piao, R.id.goupiao_tv_value1) + " " + text(piao, R.id.qianzheng_price));

		ListView finished = listShowing(orders, OrderSuccessFragment.class, done.name);
		assertNull(rowOf(finished, R.id.xx_item_name, flying.name));
		OldOrderActivity history = open(OldOrderActivity.class, null);
		final ListView old = (ListView) history.findViewById(R.id.lstv);
		// The history loads asynchronously, so the test waits for the finished order to appear.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowOf(old, R.id.xx_item_name, done.name) != null;
			}
		});
		assertNull(rowOf(old, R.id.xx_item_name, flying.name));

		// Opened a second time, the orders screen gets its new-orders page of its own.
		OrderAcceptActivity again = open(OrderAcceptActivity.class, null);
		// The new-orders fragment must belong to the second activity, not remain tied to the first
		// one.
		assertSame(again, TestSupport.fragmentOf(again, OrderNoFragment.class).getActivity());
	}
}
