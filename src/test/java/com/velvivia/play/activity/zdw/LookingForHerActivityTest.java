/*
 * Exercises the find-people grid. Helpers open the filter screen for a result, tick filter views,
 * pick a city, confirm and hand the result back, then read the grid inside its pull-to-refresh
 * wrapper. The first test seeds a woman with one post and one evaluation, filters by sex and city,
 * and follows her profile to chat, her posts and her evaluations. The second filters for certified
 * guides in one city, checks the badge, then changes another user on the backend and pulls to
 * refresh to show the refresh keeps the filters.
 */
package com.velvivia.play.activity.zdw;

import static com.velvivia.play.OrderSteps.text;
import static com.velvivia.play.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.GlSteps;
import com.velvivia.play.MemberSteps;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.view.AutoListView;
import com.velvivia.play.view.pulltorefresh.PullToRefreshGridView;
import com.velvivia.play.vo.zdw.SearchResultInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.concurrent.Callable;

import backend.BbsApi;
import backend.User;

@RunWith(AppTestRunner.class)
public class LookingForHerActivityTest {

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	/** Opens the filters from the grid, ticks the given views, picks the city and asks; hands the filters back to the grid. */
	static void screen(LookingForHerActivity looking, int country, int city, int... ticks) {
		looking.findViewById(R.id.actionbar_layout_tv_right).performClick();
		// The filters are started for a result, so the intent comes from the for-result queue and
		// is reused when handing the result back.
		Intent started = shadowOf(looking).getNextStartedActivityForResult().intent;
		ScreeningActivity screening = open(ScreeningActivity.class, started);
		// Ticks are clicked in order before the city is picked; each id must exist on the filter
		// screen.
		for (int tick : ticks) {
			screening.findViewById(tick).performClick();
		}
		OrderSteps.pickPlace(screening, R.id.rl_city, country, city);
		screening.findViewById(R.id.actionbar_layout_tv_right).performClick();
		// The filter screen finishes after confirming; waiting for that makes sure its result is
		// set before it is handed back.
		TestSupport.waitForFinish(screening);
		OrderSteps.giveBack(looking, started, screening);
	}

	static GridView grid(Activity looking) {
		// The id names the pull-to-refresh wrapper; the GridView holding the adapter is its
		// refreshable view.
		return ((PullToRefreshGridView) looking.findViewById(R.id.gv_zhaota)).getRefreshableView();
	}

	@Test
	public void filtersFindAWomanInACityWhoseProfileLeadsToChatPostsAndEvaluations() {
		User her = TestSupport.newUser();
		her.name = "阿玲";
		her.sex = "2";
		her.age = "25";
		her.city = "清迈";
		her.intro = "喜欢夜市";
		// One post and one evaluation give the profile the counts checked later.
		BbsApi.add(her.userId, "清迈的夜市", Collections.<String>emptyList());
		GlSteps.evaluate(TestSupport.newUser(), her, "5", "很热情");
		User man = TestSupport.newUser();
		man.city = "清迈";
		MainActivity main = MemberSteps.openMemberTab(TestSupport.newUser());
		main.bottomMenu.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_iv_zhaota).performClick();
		LookingForHerActivity looking = open(LookingForHerActivity.class, shadowOf(main).getNextStartedActivity());
		// Before any filter, the city label shows the all-cities text and the grid holds more than
		// three users.
		TestSupport.waitForText(looking.findViewById(R.id.tv_city), "全部城市");
		assertTrue(grid(looking).getAdapter().getCount() > 3);

		// Country 2, city 1 is the city set on her and on the other user; the sex filter then
		// leaves only entries with sex "2".
		screen(looking, 2, 1, R.id.rb_sex_nv);
		TestSupport.waitForText(looking.findViewById(R.id.tv_city), "清迈");
		GridView grid = grid(looking);
		int position = -1;
		// Every entry is checked for sex "2" while her index is recorded; if she is missing,
		// position stays -1.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			SearchResultInfo.SearchUser user = (SearchResultInfo.SearchUser) grid.getAdapter().getItem(i);
			assertEquals("2", user.sex);
			position = user.userId.equals(her.userId) ? i : position;
		}
		grid.performItemClick(null, position, 0);
		PersonalProfileActivity profile = open(PersonalProfileActivity.class, shadowOf(looking).getNextStartedActivity());
		TestSupport.waitForText(profile.findViewById(R.id.tv_names), "阿玲");
		assertEquals("25岁", text(profile, R.id.tv_age));
		assertEquals("清迈", text(profile, R.id.tv_city));
		assertEquals("喜欢夜市", text(profile, R.id.tv_grjj_text));
		assertEquals("共有1条评价", text(profile, R.id.pj2me_tv_num));
		assertEquals("1", text(profile, R.id.pj2me_tv_num1));
		// With a single evaluation, the profile shows a count of 1 and the bar at 100.
		assertEquals(100, ((ProgressBar) profile.findViewById(R.id.ProgressBar01)).getProgress());
		assertEquals(1, ((ListView) profile.findViewById(R.id.dong_tai_lv)).getAdapter().getCount());

		profile.findViewById(R.id.tv_jj_chat).performClick();
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// Chat is keyed by her phone number, not her user id.
		assertEquals(her.phone, chat.getStringExtra("chatUserName"));
		profile.findViewById(R.id.iv_more).performClick();
		MySendBBSInfoActivity posts = open(MySendBBSInfoActivity.class, shadowOf(profile).getNextStartedActivity());
		final ListView postList = (ListView) posts.findViewById(R.id.bbs_mysend_lv);
		// The posts screen loads asynchronously, so the test polls until her single post is
		// listed.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return postList.getAdapter().getCount() == 1;
			}
		});
		profile.findViewById(R.id.iv_pj_more).performClick();
		PJActivity evaluations = open(PJActivity.class, shadowOf(profile).getNextStartedActivity());
		TestSupport.waitForText(evaluations.findViewById(R.id.pj2me_tv_num), "共有1条评价");
		// The evaluations screen repeats the profile's count and shows one row.
		assertEquals(1, GlSteps.rows((AutoListView) evaluations.findViewById(R.id.lstv)));
		assertEquals("1", text(evaluations, R.id.pj2me_tv_num1));
	}

	@Test
	public void certifiedGuidesShowTheirBadgeAndAPullKeepsTheFilters() {
		User guide = TestSupport.newUser();
		guide.city = "尼斯";
		guide.personType = 2;
		guide.status = 3;
		User tourist = TestSupport.newUser();
		tourist.city = "尼斯";
		tourist.personType = 2;
		TestSupport.loginAs(TestSupport.newUser());
		LookingForHerActivity looking = open(LookingForHerActivity.class, new Intent());
		TestSupport.waitForText(looking.findViewById(R.id.tv_city), "全部城市");
		// Country 3, city 1 with the certification and guide-role ticks; only the guide, who has
		// status 3, matches, while the other user in that city has not yet been given that status.
		screen(looking, 3, 1, R.id.cb_is_idcard, R.id.rb_zhiye_guide);
		TestSupport.waitForText(looking.findViewById(R.id.tv_city), "尼斯");
		final GridView grid = grid(looking);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(guide.userId, ((SearchResultInfo.SearchUser) grid.getAdapter().getItem(0)).userId);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_is_certification).getVisibility());

		// Setting status 3 on the backend makes the second user match too. After a drag of 100
		// refreshes the grid, it holds exactly these two, so the refresh reused the city and ticks
		// instead of listing everyone.
		tourist.status = 3;
		TestSupport.drag(looking.findViewById(R.id.gv_zhaota), 100);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
	}
}
