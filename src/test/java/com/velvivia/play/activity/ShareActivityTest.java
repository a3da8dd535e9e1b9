/*
 * Checks that both share entries on the member tab end in the same system chooser. The text entry
 * launches the chooser directly. The icon opens ShareActivity, which shows the text and launches
 * the chooser from its button.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.MemberSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ShareActivityTest {

	private static final String TEXT = "悠然出行，http://a.app.qq.com/o/simple.jsp?pkgname=com.example.play";

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	private static void assertSharesTheApp(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/*", send.getType());
		assertEquals("android.resource://com.velvivia.play/" + R.drawable.logo, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void bothShareEntriesOfTheMemberTabOfferTheAppsTextAndLogo() {
		MainActivity main = MemberSteps.openMemberTab(TestSupport.newUser());
		// Drops the activities started while the tab was opening, so the next started intent is
		// the chooser.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.member_tv_shares).performClick();
		assertSharesTheApp(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.member_iv_share).performClick();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(TEXT, ((TextView) share.findViewById(R.id.share_tv_content)).getText().toString());
		share.findViewById(R.id.share_btn_share).performClick();
		assertSharesTheApp(shadowOf(share).getNextStartedActivity());
	}
}
