/*
 * Tests the ticket order form. spinner1 chooses the ticket kind and spinner2, for the kind at
 * position 0, chooses one-way or round trip, which changes which rows are shown. The entrance
 * ticket test picks a place, types a sight in JDActivity, sets the date and count wheels and
 * publishes an order of type "5". The round-trip test is refused until the return row is filled.
 * It then hits a replaced token, which shows FZZDialog with no progress dialog left open, and
 * publishes type "3" after logging in again.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.dialog.FZZDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class GPActivityTest {

	private User tourist;
	private GPActivity gp;

	/**
	 * Each test gets a newly logged-in tourist and a new form, so the tourist's first order is the
	 * one the test publishes.
	 */
	@Before
	public void setUp() {
		tourist = TestSupport.loginAs(TestSupport.newUser());
		gp = Robolectric.buildActivity(GPActivity.class).setup().get();
	}

	@Test
	public void entranceTicketIsOrderedForThePickedCityAndSight() {
		// Position 2 selects the entrance-ticket form, which the server records as type "5".
		select(R.id.spinner1, 2);
		OrderSteps.pickPlace(gp, R.id.goupiao_rl_1, 0, 0);
		assertEquals("中国-北京", text(R.id.goupiao_tv_value1));
		click(R.id.goupiao_rl_2);
		// The sight screen is started for a result, so giveBack can pass JDActivity's result back
		// into the form.
		Intent started = shadowOf(gp).getNextStartedActivityForResult().intent;
		JDActivity jd = Robolectric.buildActivity(JDActivity.class, started).setup().get();
		EditText name = (EditText) jd.findViewById(R.id.update_edit);
		// Saving an empty sight is refused with an error on the field.
		jd.findViewById(R.id.update_btn_save).performClick();
		assertEquals("景点不能为空", name.getError().toString());
		name.setText("故宫");
		jd.findViewById(R.id.update_btn_save).performClick();
		OrderSteps.giveBack(gp, started, jd);
		assertEquals("故宫", text(R.id.goupiao_tv_value2));
		OrderSteps.confirmWheel(gp, R.id.goupiao_rl_3, 0);
		OrderSteps.confirmWheel(gp, R.id.goupiao_rl_4, 0);
		// Index 0 on the count wheel gives "1人".
		assertEquals("1人", text(R.id.goupiao_tv_value4));

		click(R.id.goupiao_tv_send);
		TestSupport.waitForToast("发布成功");
		assertTrue(gp.isFinishing());
		JsonObject order = OrderSteps.orders(tourist).get(0).getAsJsonObject();
		assertEquals("5", order.get("type").getAsString());
		// The address joins country, city and sight with no separator.
		assertEquals("中国北京故宫", order.get("address").getAsString());
	}

	@Test
	public void roundTripNeedsReturnDateAndCount() {
		select(R.id.spinner1, 0);
		select(R.id.spinner2, 1);
		// For a round trip, the return row is shown and the count row is hidden.
		assertEquals(View.VISIBLE, gp.findViewById(R.id.goupiao_rl_6).getVisibility());
		assertEquals(View.GONE, gp.findViewById(R.id.goupiao_rl_4).getVisibility());
		OrderSteps.pickPlace(gp, R.id.goupiao_rl_1, 1, 0);
		OrderSteps.pickPlace(gp, R.id.goupiao_rl_2, 0, 1);
		OrderSteps.confirmWheel(gp, R.id.goupiao_rl_3, 0);
		OrderSteps.confirmWheel(gp, R.id.goupiao_rl_5, 0);
		click(R.id.goupiao_tv_send);
		// Sending without a return date is refused.
		TestSupport.waitForToast("信息不完全");

		OrderSteps.confirmWheel(gp, R.id.goupiao_rl_6, 0);
		// After a login elsewhere the re-login dialog shows, and the progress dialog is gone.
		Db.newToken(tourist);
		click(R.id.goupiao_tv_send);
		TestSupport.waitForDialog(FZZDialog.class);
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}
		// The dialog is closed and the tourist logs in again, so the next send uses a valid token.
		ShadowDialog.getLatestDialog().dismiss();
		TestSupport.loginAs(tourist);
		click(R.id.goupiao_tv_send);
		TestSupport.waitForToast("发布成功");
		JsonObject order = OrderSteps.orders(tourist).get(0).getAsJsonObject();
		assertEquals("3", order.get("type").getAsString());
		// The two picked places are joined with a dash.
		assertEquals("东京-中国上海", order.get("address").getAsString());
	}

	/**
	 * setSelection alone does not run the form's reaction to the change. Idling the main looper
	 * runs the pending work before the next step reads the form.
	 */
	private void select(int spinner, int position) {
		((Spinner) gp.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		gp.findViewById(id).performClick();
	}

	private String text(int id) {
		return OrderSteps.text(gp, id);
	}
}
