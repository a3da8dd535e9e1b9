/*
 * Covers the tourist's side of a finished order. A trip order is published, quoted by the guide
 * and accepted. Then, from the orders tab, 确认完成 opens `PJStarsDialog`, where stars and text are
 * set and sent once; a second send is refused. The guide's profile then shows one evaluation. The
 * full `PJActivity` list shows the text and the tourist's name, found by `evaluation`.
 */
package com.velvivia.play.dialog;

import static com.velvivia.play.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.activity.zdw.PJActivity;
import com.velvivia.play.activity.zdw.PersonalProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.User;

/** Finishing an accepted order from the orders tab and evaluating the guide (job 7). */
@RunWith(AppTestRunner.class)
public class PJStarsDialogTest {

	/**
	 * Logs chat out so later tests do not inherit the tourist's session.
	 */
	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	@Test
	public void finishedOrderIsEvaluatedAndShowsOnTheGuidesEvaluations() {
		User guide = TestSupport.newUser();
		User tourist = TestSupport.loginAs(TestSupport.newUser());
		// Publishes a trip order as the tourist, then has the guide quote 300 and the tourist
		// accept it, so it can be finished.
		String orderId = OrderSteps.publish(tourist, "order/trip_order", "fromTime 2030-05-01 endTime 2030-05-03 country 中国 city 上海");
		OrderSteps.quote(guide, orderId, "300");
		OrderSteps.accept(tourist, orderId, guide, false);
		MainActivity main = OrderSteps.startMain(tourist);
		// Opens the orders tab at index 1 and returns its expandable list.
		ExpandableListView list = OrderSteps.openOrdersTab(main, 1);
		// Builds group 0's view straight from the adapter to reach its action button without
		// waiting for layout.
		TextView finish = (TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.tv_reply);
		assertEquals("确认完成", finish.getText().toString());
		finish.performClick();
		// Finishing goes through the backend first, so the stars dialog appears asynchronously.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof PJStarsDialog;
			}
		});
		PJStarsDialog stars = (PJStarsDialog) ShadowDialog.getLatestDialog();
		((RatingBar) stars.findViewById(R.id.pj_ratingBar1)).setRating(3);
		// With 3 stars on the first bar, the labels `pj_tv_1` and `pj_tv_4` read 一般 and 很好.
		assertEquals("一般 很好", text(stars.getWindow().getDecorView(), R.id.pj_tv_1, R.id.pj_tv_4));
		((EditText) stars.findViewById(R.id.pj_et_input)).setText("很专业");
		stars.findViewById(R.id.pj_btn).performClick();
		TestSupport.waitForToast("评价成功");
		// The same dialog sent again is refused by the backend, because the order already has an
		// evaluation.
		stars.findViewById(R.id.pj_btn).performClick();
		TestSupport.waitForToast("您已评价过该订单");

		PersonalProfileActivity.startPersonalProfileActivity(main, guide.userId);
		Activity profile = Robolectric.buildActivity(PersonalProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The count text loads asynchronously and confirms exactly one evaluation for the guide.
		TestSupport.waitForText(profile.findViewById(R.id.pj2me_tv_num), "共有1条评价");
		assertEquals(4f, ((RatingBar) profile.findViewById(R.id.pj_ratingBar)).getRating(), 0f);
		profile.findViewById(R.id.iv_pj_more).performClick();
		Activity all = Robolectric.buildActivity(PJActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		final ListView evaluations = (ListView) all.findViewById(R.id.lstv);
		// The list fills asynchronously; the wait ends once any row with an evaluation text
		// exists.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return evaluation(evaluations) != null;
			}
		});
		assertEquals("很专业 " + tourist.name, evaluation(evaluations));
	}

	/**
	 * Returns the content and author name of the first adapter row that has a content view,
	 * building each row with `getView`; rows without that view are skipped, and it returns null
	 * when none has one yet.
	 */
	private static String evaluation(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.pj_tv_content) != null) {
				return text(row, R.id.pj_tv_content, R.id.pj_tv_name);
			}
		}
		return null;
	}
}
