/*
 * Drives the evaluation screen reached from the member tab against the test backend. One test
 * seeds two evaluations received and one given, then reads both pager pages. The other checks the
 * empty-list toast and the toast shown once the login token has been replaced. PJActivity is built
 * from the intent the member tab started, and tearDown ends the chat session after each test.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static com.velvivia.play.TestSupport.textOf;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.GlSteps;
import com.velvivia.play.MemberSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.adapter.PJActivityAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class PJActivityTest {

	@After
	public void tearDown() {
		// Runs after each test so that no chat login left by the test carries into the next one.
		EMChatManager.getInstance().logout();
	}

	@Test
	public void theMemberTabShowsTheEvaluationsOfMeAndThoseIGave() {
		User me = TestSupport.newUser();
		User first = TestSupport.newUser();
		User second = TestSupport.newUser();
		second.name = "游客乙";
		User guide = TestSupport.newUser();
		guide.name = "导游丙";
		// Two evaluations target me, with scores 5 and 4, and one goes from me to the guide, so
		// page 0 should show two rows and page 1 should show one.
		GlSteps.evaluate(first, me, "5", "很好");
		GlSteps.evaluate(second, me, "4", "不错");
		GlSteps.evaluate(me, guide, "3", "一般");

		MainActivity main = MemberSteps.openMemberTab(me);
		main.findViewById(R.id.member_tv_pinglun).performClick();
		PJActivity pj = Robolectric.buildActivity(PJActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		PJActivityAdapter pages = (PJActivityAdapter) ((ViewPager) pj.findViewById(R.id.order_view_pager)).getAdapter();
		View aboutMe = pages.getItem(0).getView();
		ListView list = (ListView) aboutMe.findViewById(R.id.lstv);
		GlSteps.waitForRows(list, 2);
		assertEquals("共有2条评价", textOf(aboutMe, R.id.pj2me_tv_num));
		// Joins the five count labels with spaces; the scores 5 and 4 must put one in each of the
		// first two labels and zero in the other three.
		assertEquals("1 1 0 0 0", textOf(aboutMe, R.id.pj2me_tv_num1) + " " + textOf(aboutMe, R.id.pj2me_tv_num2) + " "
				+ textOf(aboutMe, R.id.pj2me_tv_num3) + " " + textOf(aboutMe, R.id.pj2me_tv_num4) + " " + textOf(aboutMe, R.id.pj2me_tv_num5));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("游客乙 不错", textOf(row, R.id.pj_tv_name) + " " + textOf(row, R.id.pj_tv_content));

		View byMe = pages.getItem(1).getView();
		list = (ListView) byMe.findViewById(R.id.lstv);
		GlSteps.waitForRows(list, 1);
		// Position 1 is read here even though this page holds a single evaluation, so the
		// adapter's rows start at position 1.
		row = list.getAdapter().getView(1, null, list);
		assertEquals("导游丙 一般", textOf(row, R.id.pj_tv_name) + " " + textOf(row, R.id.pj_tv_content));
		assertEquals(View.GONE, byMe.findViewById(R.id.order_iv_empty).getVisibility());
	}

	@Test
	public void noEvaluationsAndAStaleLoginAreTold() {
		User me = TestSupport.newUser();
		MainActivity main = MemberSteps.openMemberTab(me);
		main.findViewById(R.id.member_tv_pinglun).performClick();
		Robolectric.buildActivity(PJActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		TestSupport.waitForToast("没有数据了");

		// Replacing the token on the backend makes the stored login stale, so the next request
		// from a fresh PJActivity must report the login on another device.
		Db.newToken(me);
		Robolectric.buildActivity(PJActivity.class).setup();
		TestSupport.waitForToast("账号在其他设备登录");
	}
}
