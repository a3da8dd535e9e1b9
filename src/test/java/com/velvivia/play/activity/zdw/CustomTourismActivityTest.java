/*
 * Walks one custom tour order through the app. A logged-in tourist opens the form from the home
 * screen and is refused while it is empty, then fills in place, dates, a radio choice and a remark
 * and publishes. The test then reopens the stored order by its id and cancels it, checking both
 * the form's labels and the backend order list.
 */
package com.velvivia.play.activity.zdw;

import static com.velvivia.play.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.User;

@RunWith(AppTestRunner.class)
public class CustomTourismActivityTest {

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	@Test
	public void tourIsPublishedFromHomeThenViewedAndCancelled() {
		User tourist = TestSupport.loginAs(TestSupport.newUser());
		MainActivity main = OrderSteps.startMain(tourist);
		main.findViewById(R.id.gl_rl_lvyou).performClick();
		CustomTourismActivity form = Robolectric.buildActivity(CustomTourismActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		form.findViewById(R.id.btn_pubish_order).performClick();
		// Publishing an empty form only shows the incomplete-order toast and keeps the form open.
		TestSupport.waitForToast("请填写完整的订单信息");

		OrderSteps.pickPlace(form, R.id.ll_selector_destination, 2, 1);
		OrderSteps.confirmWheel(form, R.id.ll_bengin_time, 1);
		OrderSteps.confirmWheel(form, R.id.ll_end_time, 1);
		((RadioButton) form.findViewById(R.id.rb_daba)).setChecked(true);
		((EditText) form.findViewById(R.id.et_remark)).setText("想看寺庙");
		// The picker at country 2, city 1 shows the place with a hyphen, while the stored order's
		// address joins the two names without one.
		assertEquals("泰国-清迈", text(form, R.id.tv_city_county));
		String start = text(form, R.id.tv_start_date);
		// The year is not fixed, so only the 20xx-01-01 shape is checked; the message argument
		// prints the actual date on failure.
		assertTrue(start, start.matches("20\\d\\d-01-01"));
		form.findViewById(R.id.btn_pubish_order).performClick();
		TestSupport.waitForToast("发布成功");
		assertTrue(form.isFinishing());

		JsonObject order = OrderSteps.orders(tourist).get(0).getAsJsonObject();
		assertEquals("泰国清迈", order.get("address").getAsString());
		// Opening with an order id puts the screen in detail mode: it loads the order
		// asynchronously, so the test waits for the place text, and the publish button becomes the
		// cancel button.
		CustomTourismActivity.startCustomTourismActivity(main, order.get("orderId").getAsString(), "");
		CustomTourismActivity detail = Robolectric.buildActivity(CustomTourismActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		TestSupport.waitForText(detail.findViewById(R.id.tv_city_county), "泰国-清迈");
		assertEquals("想看寺庙", text(detail, R.id.et_remark));
		assertTrue(((RadioButton) detail.findViewById(R.id.rb_daba)).isChecked());
		assertEquals("取消订单", text(detail, R.id.btn_pubish_order));
		detail.findViewById(R.id.btn_pubish_order).performClick();
		TestSupport.waitForToast("订单已取消");
		assertTrue(detail.isFinishing());
		// Cancelling removes the order from the backend, leaving the tourist with none.
		assertEquals(0, OrderSteps.orders(tourist).size());
	}
}
