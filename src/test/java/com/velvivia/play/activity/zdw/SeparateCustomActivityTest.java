/*
 * Tests the one-to-one order form in two ways. In the first test, a guide publishes a strategy
 * through the backend, and a logged-in tourist opens it and taps order to reach
 * `SeparateCustomActivity`. The tourist then trips each pick-order check, fills every picker and
 * sends the form. The order's detail is then read back from the backend as the tourist. The second
 * test calls `SelectCityOrLanguageActivity` straight from `MainActivity` with request codes 1023,
 * 1024 and 1025. A registered `Picks` subscriber records the `SR_` events that the picks post on
 * the `EventBus`.
 */
package com.velvivia.play.activity.zdw;

import static com.velvivia.play.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.GLDetailActivity;
import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.activity.SelectCityOrLanguageActivity;
import com.velvivia.play.vo.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.User;
import de.greenrobot.event.EventBus;
import kankan.wheel.widget.WheelView;

/** The pickers (job 1) as the one-to-one form that a guide's page opens uses them. */
@RunWith(AppTestRunner.class)
public class SeparateCustomActivityTest {

	@Test
	public void pickersFillTheFormSentToTheGuide() {
		User guide = TestSupport.newUser();
		User tourist = TestSupport.loginAs(TestSupport.newUser());
		// Publishes a strategy as the guide, and reads back the id of its first strategy, so the
		// detail page has something to open.
		TestSupport.callAs(guide, "strategy/person_add_strategy", "title", "东京三日", "content", "<p>行程</p>");
		String strategyId = OrderSteps.first("strategyId", guide, "strategy/person_strategy");
		GLDetailActivity page = Robolectric
				.buildActivity(GLDetailActivity.class, new Intent().putExtra("id", strategyId)).setup().get();
		// The detail page loads asynchronously; the guide's name showing is the sign it has its
		// data before order is tapped.
		TestSupport.waitForText(page.findViewById(R.id.gl_tv_name), guide.name);
		page.findViewById(R.id.gl_tv_order).performClick();
		SeparateCustomActivity form = Robolectric.buildActivity(SeparateCustomActivity.class, shadowOf(page).getNextStartedActivity())
				.setup().get();

		// Sending with nothing picked is refused first for the missing time, and asking for a city
		// is refused for the missing country, so the checks run before any picker opens.
		form.findViewById(R.id.sr_tv_fa).performClick();
		TestSupport.waitForToast("请选择时间");
		form.findViewById(R.id.sr_tv_city).performClick();
		TestSupport.waitForToast("请选择国家");
		// Country comes before city because the city list depends on the country picked; list
		// indexes 1, 1 and 2 end up as 日本, 大阪 and 日语 in the assertion below.
		OrderSteps.pickFromList(form, R.id.sr_tv_country, 1);
		OrderSteps.pickFromList(form, R.id.sr_tv_city, 1);
		OrderSteps.pickFromList(form, R.id.sr_tv_language, 2);
		// February 30th is no date: the wheels stay open and no time is set.
		form.findViewById(R.id.sr_tv_begintime).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.sr_wl_month)).setCurrentItem(1);
		((WheelView) wheel.findViewById(R.id.sr_wl_day)).setCurrentItem(29);
		wheel.findViewById(R.id.sr_time_cnmfirm).performClick();
		assertEquals("该月没有30日", ShadowToast.getTextOfLatestToast());
		assertTrue(wheel.isShowing());
		wheel.dismiss();
		// Item 0 on each wheel yields January 1st at 00:00; the year is not fixed, which is why
		// the check below uses a pattern.
		OrderSteps.confirmWheel(form, R.id.sr_tv_begintime, 0);
		// Index 3 of the day wheel reads 3天, and index 1 of the people wheel reads 2人.
		OrderSteps.confirmWheel(form, R.id.sr_tv_daynum, 3);
		OrderSteps.confirmWheel(form, R.id.sr_tv_rennum, 1);
		// This traffic radio button is stored by the backend as traffic 2.
		form.findViewById(R.id.jt_rb_qc).performClick();
		assertEquals("日本 大阪 日语 3天 2人", text(form, R.id.sr_tv_country, R.id.sr_tv_city, R.id.sr_tv_language, R.id.sr_tv_daynum,
				R.id.sr_tv_rennum));
		assertTrue(text(form, R.id.sr_tv_begintime).matches("20\\d\\d-01-01 00:00"));
		form.findViewById(R.id.sr_tv_fa).performClick();
		TestSupport.waitForToast("发布成功");
		assertTrue(form.isFinishing());

		// The new order appears in the guide's custom-order news; its id is used to read the
		// stored detail as the tourist.
		String orderId = OrderSteps.first("orderId", guide, "news/custom_new_order");
		JsonObject detail = TestSupport.callAs(tourist, "order/order_detail", "orderId", orderId)
				.getAsJsonObject("result").getAsJsonObject("list");
		// The stored fields are city 大阪, num 2, playTime 3天, language 日语 and traffic 2, matching
		// the picks made on the form.
		assertEquals("大阪 2 3天 日语 2", detail.get("city").getAsString() + " " + detail.get("num").getAsString() + " "
				+ detail.get("playTime").getAsString() + " " + detail.get("language").getAsString() + " "
				+ detail.get("traffic").getAsString());
	}

	@Test
	public void mainPassesPickedCountryCityAndLanguageOn() {
		// A bare `MainActivity` is enough here, since the select screen is started straight from
		// it with a request code.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Picks picks = new Picks();
		EventBus.getDefault().register(picks);
		// Request 1024 with an empty country id opens a city list that has no country, which is
		// refused with a toast.
		SelectCityOrLanguageActivity.startSelectAddressActivityForResult(main, "", 1024);
		Robolectric.buildActivity(SelectCityOrLanguageActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
		TestSupport.waitForToast("请先选择国家");
		SelectCityOrLanguageActivity.startSelectAddressActivityForResult(main, "", 1023);
		// Index 3 of the country list is recorded as id 4, 法国; that id is then passed to the city
		// request.
		OrderSteps.pickFromList(main, 0, 3);
		SelectCityOrLanguageActivity.startSelectAddressActivityForResult(main, "4", 1024);
		OrderSteps.pickFromList(main, 0, 1);
		SelectCityOrLanguageActivity.startSelectAddressActivityForResult(main, "", 1025);
		OrderSteps.pickFromList(main, 0, 4);
		// Unregistering before the assertion keeps events from later tests out of the recorded
		// list.
		EventBus.getDefault().unregister(picks);
		// Each entry joins the event name, the picked id and the name, in the order country, city,
		// language.
		assertEquals("[SR_COUNTRY 4 法国, SR_CITY 402 尼斯, SR_LANGUAGE 5 法语]", picks.seen.toString());
	}

	/**
	 * `EventBus` subscriber that turns each event with an `SR_` name into a string of event, id
	 * and name.
	 */
	public static class Picks {
		final List<String> seen = new ArrayList<String>();

		@SuppressWarnings("unchecked")
		public void onEventMainThread(EventType event) {
			if (event.name().startsWith("SR_")) {
				// For `SR_` events the payload is read as a map holding `id` and `name`; the cast
				// is unchecked.
				Map<String, String> pick = (Map<String, String>) event.getObject();
				seen.add(event + " " + pick.get("id") + " " + pick.get("name"));
			}
		}
	}
}
