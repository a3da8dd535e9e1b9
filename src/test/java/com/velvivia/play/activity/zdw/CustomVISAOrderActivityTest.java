/*
 * Publishes visa orders through two different forms and checks what the backend stores. One form
 * is opened from the home screen; the other is built directly and must reject a submission while a
 * field is unset. Each order is read back from the tourist's order list, and its type and address
 * are joined with a space so one assertion covers both fields.
 */
package com.velvivia.play.activity.zdw;

import static com.velvivia.play.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.activity.QianZhengActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.User;

@RunWith(AppTestRunner.class)
public class CustomVISAOrderActivityTest {

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	@Test
	public void visaOrderIsPublishedFromHome() {
		User tourist = TestSupport.loginAs(TestSupport.newUser());
		MainActivity main = OrderSteps.startMain(tourist);
		main.findViewById(R.id.gl_rl_aianzheng).performClick();
		CustomVISAOrderActivity form = Robolectric
				.buildActivity(CustomVISAOrderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// List entry 2 fills in the country checked below.
		OrderSteps.pickFromList(form, R.id.tv_visa_country, 2);
		OrderSteps.confirmWheel(form, R.id.tv_visa_date, 0);
		((EditText) form.findViewById(R.id.et_num)).setText("2");
		((EditText) form.findViewById(R.id.et_visa_remark)).setText("旅游签");
		assertEquals("泰国", text(form, R.id.tv_visa_country));
		form.findViewById(R.id.btn_pubish_visa_order).performClick();
		TestSupport.waitForToast("发布成功");
		assertTrue(form.isFinishing());
		JsonObject order = OrderSteps.orders(tourist).get(0).getAsJsonObject();
		assertEquals("2 泰国", order.get("type").getAsString() + " " + order.get("address").getAsString());
	}

	@Test
	public void visaFormNeedsEveryField() {
		User tourist = TestSupport.loginAs(TestSupport.newUser());
		// The form is built without an intent; the tourist is already logged in, so it can
		// publish.
		QianZhengActivity form = Robolectric.buildActivity(QianZhengActivity.class).setup().get();
		OrderSteps.pickFromList(form, R.id.qianzheng_rl_end_address, 3);
		OrderSteps.confirmWheel(form, R.id.qianzheng_rl_begin_time, 0);
		OrderSteps.confirmWheel(form, R.id.qianzheng_rl_num, 2);
		form.findViewById(R.id.qianzheng_btn_send).performClick();
		// With the end time still unset, the send button only shows the incomplete-information
		// toast.
		TestSupport.waitForToast("信息不完全");
		OrderSteps.confirmWheel(form, R.id.qianzheng_rl_end_time, 1);
		// Count wheel index 2 shows 3 people, while the stored type read below is 2.
		assertEquals("3人", text(form, R.id.qianzheng_tv_num));
		form.findViewById(R.id.qianzheng_btn_send).performClick();
		TestSupport.waitForToast("发布成功");
		assertTrue(form.isFinishing());
		JsonObject order = OrderSteps.orders(tourist).get(0).getAsJsonObject();
		assertEquals("2 法国", order.get("type").getAsString() + " " + order.get("address").getAsString());
	}
}
