/*
 * Tests paying a visa quote from the account balance. A tourist with 500 publishes an embassy
 * order and a guide quotes 200. The reply id found in the tourist's reply list opens the payment
 * screen. A wrong six-digit password leaves the balance unchanged and cancelling shows its own
 * toast. The right password pays, finishes the screen, leaves 300 and moves the order to status
 * "2".
 */
package com.velvivia.play.activity;

import static com.velvivia.play.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.velvivia.play.AppTestRunner;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.User;

@RunWith(AppTestRunner.class)
public class DisplayPayZhengActivityTest {

	@Test
	public void visaQuoteIsPaidFromTheBalanceWithThePayPassword() {
		User guide = TestSupport.newUser();
		User tourist = TestSupport.newUser();
		// The balance is set before paying so the deduction can be checked: 500 minus the 200
		// quote leaves 300.
		tourist.money = "500";
		TestSupport.loginAs(tourist);
		String orderId = OrderSteps.publish(tourist, "order/embassy_order", "fromTime 2030-06-01 country 日本 num 2");
		OrderSteps.quote(guide, orderId, "200");
		String replyId = OrderSteps.first("replyId", tourist, "news/new_reply_list", "orderId", orderId);
		DisplayPayZhengActivity detail = Robolectric
				.buildActivity(DisplayPayZhengActivity.class, new Intent().putExtra("repayId", replyId)).setup().get();
		TestSupport.waitForText(detail.findViewById(R.id.qianzheng_price), "￥200");
		assertEquals("日本 报价200", text(detail, R.id.qianzheng_tv_end_address, R.id.qianzheng_content));

		// Six taps of "1" form a wrong password, so the balance must stay at 500.
		OrderSteps.tap(openPayPanel(detail), "1", "1", "1", "1", "1", "1");
		TestSupport.waitForToast("支付密码错误");
		assertEquals("500", tourist.money);
		OrderSteps.tap(openPayPanel(detail), "取消");
		TestSupport.waitForToast("交易已取消");

		// The sequence 1 to 6 is the accepted pay password, which takes the balance from 500 to
		// 300.
		OrderSteps.tap(openPayPanel(detail), "1", "2", "3", "4", "5", "6");
		TestSupport.waitForToast("支付成功");
		assertTrue(detail.isFinishing());
		assertEquals("300", tourist.money);
		assertEquals("2", OrderSteps.first("status", tourist, "order/tourist_order_list"));
	}

	/**
	 * Presses the pay button, asserts that the newest dialog is showing and returns its decor
	 * view, so OrderSteps.tap can press keys by their labels. Each attempt calls it again, so taps
	 * always go to the panel just opened.
	 */
	private static View openPayPanel(DisplayPayZhengActivity detail) {
		detail.findViewById(R.id.qianzheng_btn).performClick();
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		return panel.getWindow().getDecorView();
	}
}
