/*
 * Exercises MainActivity's shell: the splash view, the bottom menu's five tab fragments and a
 * message that arrives while the messages tab is shown. A separate check inflates every layout
 * resource against the activity.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.fragment.BBSMSGFragment;
import com.velvivia.play.fragment.BBSMSGFragmentTest;
import com.velvivia.play.fragment.HomeFragment;
import com.velvivia.play.fragment.MemberFragment;
import com.velvivia.play.fragment.zdw.BBSCircleOneFragments;
import com.velvivia.play.fragment.zdw.OrderNewsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.User;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	@Test
	public void splashFadesAndTheFiveTabsSwitchTwice() {
		User me = TestSupport.newUser();
		me.name = "阿明";
		MainActivity activity = BBSMSGFragmentTest.startLoggedIn(TestSupport.loginAs(me));
		View splash = activity.findViewById(R.id.home_iv_starts);
		// Advances the main looper by one second of virtual time, long enough for the splash to be
		// hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, splash.getVisibility());

		Class<?>[] tabs = { HomeFragment.class, BBSCircleOneFragments.class, BBSMSGFragment.class,
				OrderNewsFragment.class, MemberFragment.class };
		// Goes round the five tabs twice, picking index i % 5; for example, i = 7 selects tab 2,
		// BBSMSGFragment, for the second time.
		for (int i = 0; i < 2 * tabs.length; i++) {
			Class<?> tab = tabs[i % tabs.length];
			activity.bottomMenu.setCurrentTab(i % tabs.length);
			shadowOf(Looper.getMainLooper()).idle();
			int shown = 0;
			for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
				// Only the five tab fragment classes are counted, so any other visible fragment
				// doesn't affect the count.
				if (fragment.isVisible() && Arrays.asList(tabs).contains(fragment.getClass())) {
					assertTrue(fragment.toString(), tab.isInstance(fragment));
					shown++;
				}
			}
			// Exactly one tab fragment may be visible after each switch.
			assertEquals(1, shown);
		}
		assertEquals("阿明", TestSupport.textOf(activity.findViewById(R.id.member_tv_name)));

		final ListView list = BBSMSGFragmentTest.openMessagesTab(activity);
		// A message from a user with no earlier conversation should add one row.
		TestSupport.chatMessage(TestSupport.newUser(), me, "txt", "你好", System.currentTimeMillis());
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1;
			}
		});
	}

	@Test
	public void everyLayoutInflates() throws IllegalAccessException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Reads every int field of R.layout by reflection and inflates it without a parent, with
		// the field name as the failure message.
		for (Field field : R.layout.class.getFields()) {
			assertTrue(field.getName(), inflater.inflate(field.getInt(null), null) != null);
		}
	}
}
