/*
 * Tests the screen listing a member's own published guides, reached from the member tab: opening a
 * guide shows its page with image paths made absolute, and deleting one asks first. The delete
 * helper builds a row view straight from the adapter, taps its delete mark and answers the
 * DeleteGlDilog. A last test removes a guide on the server first, so the delete tapped in the app
 * fails.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.GlSteps;
import com.velvivia.play.MemberSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.dialog.zdw.DeleteGlDilog;
import com.velvivia.play.view.AutoListView;
import com.velvivia.play.vo.Home;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import backend.User;

@RunWith(AppTestRunner.class)
public class MyGLActivityTest {

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	/** Taps the delete mark of the row at the list position, then the given button of the dialog that asks. */
	static void delete(AutoListView list, int position, int button) {
		// Builds the row from the adapter rather than taking an on-screen child, so the tap does
		// not depend on layout having run.
		list.getAdapter().getView(position, null, list).findViewById(R.id.iv_gl_delete).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof DeleteGlDilog);
		ask.findViewById(button).performClick();
	}

	@Test
	public void myGuidesListOpenOneAndDeleteOneAfterAsking() {
		User me = TestSupport.newUser();
		GlSteps.publish(me, "旧攻略", "<p>旧</p>");
		// The second guide is the newer one and carries a relative image path.
		GlSteps.publish(me, "新攻略", "<p>新</p><img src=\"files/new.jpg\">");
		MainActivity main = MemberSteps.openMemberTab(me);
		main.findViewById(R.id.member_tv_fbgl).performClick();
		MyGLActivity mine = TestSupport.open(MyGLActivity.class, shadowOf(main).getNextStartedActivity());
		AutoListView list = (AutoListView) mine.findViewById(R.id.lstv);
		GlSteps.waitForRows(list, 2);
		// Position 1 holds the newest guide; after it is deleted, the older guide moves into
		// position 1.
		assertEquals("新攻略", ((Home) list.getItemAtPosition(1)).getTitle());
		list.performItemClick(null, 1, 0);
		MyGLDetailActivity detail = TestSupport.open(MyGLDetailActivity.class, shadowOf(mine).getNextStartedActivity());
		// The relative files/new.jpg is expected to load under the media host's absolute address.
		GLDetailActivityTest.waitForPage((WebView) detail.findViewById(R.id.gl_wv), "<p>新</p><img src=\"http://media.example/lv/files/new.jpg\">");

		// Cancelling leaves both rows in place.
		delete(list, 1, R.id.dialog_alert_btn_cancel);
		assertEquals(2, GlSteps.rows(list));
		delete(list, 1, R.id.dialog_alert_btn_confirm);
		TestSupport.waitForToast("删除成功");
		assertEquals(1, GlSteps.rows(list));
		assertEquals("旧攻略", ((Home) list.getItemAtPosition(1)).getTitle());
		// Checks the server's list as well as the screen, so the delete really reached the
		// backend.
		assertEquals(1, GlSteps.mine(me).size());
		assertEquals("旧攻略", GlSteps.mine(me).get(0).getAsJsonObject().get("title").getAsString());
	}

	@Test
	public void aGuideTheServerNoLongerHoldsFailsToDelete() {
		User me = TestSupport.loginAs(TestSupport.newUser());
		String id = GlSteps.publish(me, "已删的攻略", "<p>内容</p>");
		// An empty Intent is enough because the user is already logged in.
		MyGLActivity mine = TestSupport.open(MyGLActivity.class, new Intent());
		AutoListView list = (AutoListView) mine.findViewById(R.id.lstv);
		GlSteps.waitForRows(list, 1);
		// Deleting the guide on the server first makes the app's later delete request fail.
		TestSupport.resultOf(me, "strategy/delete_strategy", "strategyId", id);
		delete(list, 1, R.id.dialog_alert_btn_confirm);
		TestSupport.waitForToast("删除失败");
	}
}
