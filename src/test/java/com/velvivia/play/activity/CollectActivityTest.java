/*
 * Robolectric tests for the collection screen, with data seeded through the test backend. The
 * first test has one user collect two guides by the same author, opens the screen from the member
 * tab and checks the row order. It then taps a row and checks that the detail screen shows that
 * guide as collected. The second test checks that an empty result keeps the empty image. It then
 * replaces the user's token on the server and checks that reopening the screen raises FZZDialog.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.GlSteps;
import com.velvivia.play.MemberSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.view.AutoListView;
import com.velvivia.play.vo.Home;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class CollectActivityTest {

	/**
	 * A passing flow logs the app into chat, so logging out after each test keeps that login from
	 * leaking into the next test.
	 */
	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	@Test
	public void theMemberTabListsCollectedGuidesNewestFirstAndOpensOne() {
		User me = TestSupport.newUser();
		User author = TestSupport.newUser();
		String first = GlSteps.publish(author, "先收藏的" + author.userId, "<p>一</p>");
		String second = GlSteps.publish(author, "后收藏的" + author.userId, "<p>二</p>");
		// The collections are added straight through the backend in this order, so the second
		// guide is the one collected later.
		TestSupport.resultOf(me, "user/collection_add", "strategyId", first);
		TestSupport.resultOf(me, "user/collection_add", "strategyId", second);
		MainActivity main = MemberSteps.openMemberTab(me);
		main.findViewById(R.id.member_tv_choucang).performClick();
		CollectActivity collect = TestSupport.open(CollectActivity.class, shadowOf(main).getNextStartedActivity());
		AutoListView list = (AutoListView) collect.findViewById(R.id.lstv);
		GlSteps.waitForRows(list, 2);
		// Position 1 holds the later-collected guide and position 2 the earlier one, so the newest
		// collection comes first.
		assertEquals("后收藏的" + author.userId, ((Home) list.getItemAtPosition(1)).getTitle());
		assertEquals(View.GONE, collect.findViewById(R.id.order_iv_empty).getVisibility());
		// Clicking position 2 should open the earlier guide, which the id check at the end
		// confirms.
		list.performItemClick(null, 2, 0);
		GLDetailActivity detail = TestSupport.open(GLDetailActivity.class, shadowOf(collect).getNextStartedActivity());
		TestSupport.waitForText(detail.findViewById(R.id.gl_tv_read), "阅读 1");
		// The selected icon shows that the detail screen read the collected state from the server
		// and not from the click.
		assertEquals(R.drawable.gl_collect_sel, GLDetailActivityTest.collectIcon(detail));
		assertEquals(first, detail.getIntent().getStringExtra("id"));
	}

	@Test
	public void noCollectionsKeepTheEmptyImageAndAReplacedLoginShowsTheDialog() {
		User me = TestSupport.loginAs(TestSupport.newUser());
		CollectActivity collect = TestSupport.open(CollectActivity.class, new Intent());
		AutoListView list = (AutoListView) collect.findViewById(R.id.lstv);
		// The footer text means loading has finished, so the zero-row check below cannot pass
		// before any data arrives.
		TestSupport.waitForText(GlSteps.footer(list), "已加载全部");
		assertEquals(0, GlSteps.rows(list));
		assertEquals(View.VISIBLE, collect.findViewById(R.id.order_iv_empty).getVisibility());

		// After the server issues a new token, the token the app holds is stale, so reopening with
		// the same intent must show the re-login dialog.
		Db.newToken(me);
		TestSupport.open(CollectActivity.class, collect.getIntent());
		TestSupport.waitForDialog(FZZDialog.class);
	}
}
