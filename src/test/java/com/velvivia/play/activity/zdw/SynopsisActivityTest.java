/*
 * Tests the personal intro screen opened from the member tab. The intro loads from the backend
 * into a disabled field. The right action-bar button switches between 编辑 and 完成, and the second
 * tap saves the text, which the test sees on the backend's `User`. Once a new token is issued for
 * the user, a fresh screen's load is refused with the toast for a login on another device.
 */
package com.velvivia.play.activity.zdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.MemberSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class SynopsisActivityTest {

	/**
	 * Logs the chat client out so later tests start without this session.
	 */
	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	@Test
	public void theMemberTabOpensTheIntroWhichIsEditedAndSaved() {
		final User user = TestSupport.newUser();
		user.intro = "我是导游";
		MainActivity main = MemberSteps.openMemberTab(user);
		main.findViewById(R.id.member_tv_grjj).performClick();
		SynopsisActivity synopsis = Robolectric.buildActivity(SynopsisActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		EditText intro = (EditText) synopsis.findViewById(R.id.et_intro);
		// The intro arrives asynchronously from the backend, so the test waits for it before
		// checking the field's state.
		TestSupport.waitForText(intro, "我是导游");
		// The field is read-only until the edit button is tapped.
		assertFalse(intro.isEnabled());

		TextView edit = (TextView) synopsis.findViewById(R.id.actionbar_layout_tv_right);
		edit.performClick();
		assertTrue(intro.isEnabled());
		assertEquals("完成", edit.getText().toString());
		intro.setText("我是北京的导游");
		edit.performClick();
		assertFalse(intro.isEnabled());
		assertEquals("编辑", edit.getText().toString());
		// Saving is asynchronous; the test polls the backend's `User` until the new intro lands.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return user.intro.equals("我是北京的导游");
			}
		});

		// After a login elsewhere the intro is refused, and the screen says so.
		Db.newToken(user);
		// Built with no intent; loading the intro with the now-replaced token makes the backend
		// refuse it.
		Robolectric.buildActivity(SynopsisActivity.class).setup();
		TestSupport.waitForToast("账号在其他设备登录");
	}
}
