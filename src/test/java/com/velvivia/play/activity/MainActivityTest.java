package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.velvivia.play.AppTestRunner;
import com.velvivia.play.R;
import com.velvivia.play.fragment.BBSMSGFragment;
import com.velvivia.play.fragment.HomeFragment;
import com.velvivia.play.fragment.MemberFragment;
import com.velvivia.play.fragment.zdw.BBSCircleOneFragments;
import com.velvivia.play.fragment.zdw.OrderNewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

	@Test
	public void splashFadesAndTheFiveTabsSwitch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View splash = activity.findViewById(R.id.home_iv_starts);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, splash.getVisibility());

		Class<?>[] tabs = { HomeFragment.class, BBSCircleOneFragments.class, BBSMSGFragment.class,
				OrderNewsFragment.class, MemberFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			activity.bottomMenu.setCurrentTab(i);
			shadowOf(Looper.getMainLooper()).idle();
			Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
			for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
				if (fragment.isVisible()) {
					shown = fragment;
				}
			}
			assertTrue(tabs[i].getSimpleName(), tabs[i].isInstance(shown));
		}
	}

	@Test
	public void everyLayoutInflates() throws IllegalAccessException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (Field field : R.layout.class.getFields()) {
			assertTrue(field.getName(), inflater.inflate(field.getInt(null), null) != null);
		}
	}
}
