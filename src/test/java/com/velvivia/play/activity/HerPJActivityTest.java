/*
 * Tests the evaluation summary for another user. Three different users rate a guide 5, 5 and 2,
 * and a fourth user opens the screen by the guide's userId. The test checks the total and, for
 * each star level, the count and the bar's percentage.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvivia.play.AppTestRunner;
import com.velvivia.play.GlSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.User;

@RunWith(AppTestRunner.class)
public class HerPJActivityTest {

	@Test
	public void eachStarRowCountsTheOtherUsersEvaluationsOfThatLevel() {
		User guide = TestSupport.newUser();
		GlSteps.evaluate(TestSupport.newUser(), guide, "5", "很好");
		GlSteps.evaluate(TestSupport.newUser(), guide, "5", "非常好");
		GlSteps.evaluate(TestSupport.newUser(), guide, "2", "较差");
		TestSupport.loginAs(TestSupport.newUser());
		Intent start = new Intent(RuntimeEnvironment.getApplication(), HerPJActivity.class).putExtra("userId", guide.userId);
		HerPJActivity her = Robolectric.buildActivity(HerPJActivity.class, start).setup().get();
		GlSteps.waitForRows((ListView) her.findViewById(R.id.lstv), 3);

		assertEquals("共有3条评价", ((TextView) her.findViewById(R.id.pj2me_tv_num)).getText().toString());
		// Index 0 is the five-star row and index 4 the one-star row.
		int[] counts = { R.id.pj2me_tv_num1, R.id.pj2me_tv_num2, R.id.pj2me_tv_num3, R.id.pj2me_tv_num4, R.id.pj2me_tv_num5 };
		int[] bars = { R.id.ProgressBar01, R.id.ProgressBar02, R.id.ProgressBar03, R.id.ProgressBar04, R.id.ProgressBar05 };
		// Each entry is "count percent". Two of three is 66.67 and shows as 66, and one of three
		// shows as 33, so the fraction is dropped. The two-star rating sits at index 3.
		String[] shown = { "2 66", "0 0", "0 0", "1 33", "0 0" };
		for (int row = 0; row < 5; row++) {
			// The message names the star level, so a failure shows which row was wrong.
			assertEquals((5 - row) + "星", shown[row], ((TextView) her.findViewById(counts[row])).getText() + " "
					+ ((ProgressBar) her.findViewById(bars[row])).getProgress());
		}
	}
}
