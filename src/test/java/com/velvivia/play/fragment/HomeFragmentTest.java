/*
 * Tests the strategy search on the home screen. A blank key is refused with a field error and
 * starts nothing. A padded key is trimmed and passed to `HomeActivity`. That screen pages results
 * ten at a time, newest first, until a further load finds nothing, toasts and marks the footer.
 */
package com.velvivia.play.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.velvivia.play.AppTestRunner;
import com.velvivia.play.GlSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.HomeActivity;
import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.view.AutoListView;
import com.velvivia.play.vo.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.User;

@RunWith(AppTestRunner.class)
public class HomeFragmentTest {

	@Test
	public void aKeySearchesGuidesPageByPageAndAnEmptyKeyIsRefused() {
		User author = TestSupport.newUser();
		// The author's id makes the key unique, so posts from other tests do not match the search.
		String key = "海岛" + author.userId;
		// Publishes 11 matching posts, one more than a page, plus one post whose title does not
		// match.
		for (int i = 1; i <= 11; i++) {
			GlSteps.publish(author, key + "游" + i, "<p>第" + i + "天</p>");
		}
		GlSteps.publish(author, "山城" + author.userId, "<p>不相干</p>");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText etKey = (EditText) main.findViewById(R.id.gl_et_key);
		// A key of spaces only counts as empty, so the key is trimmed before the empty check.
		etKey.setText("   ");
		main.findViewById(R.id.gl_tv_btn).performClick();
		assertEquals("信息不能为空", String.valueOf(etKey.getError()));
		assertNull(shadowOf(main).getNextStartedActivity());

		etKey.setText(" " + key + " ");
		main.findViewById(R.id.gl_tv_btn).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		// The key reaches `HomeActivity` with its surrounding spaces removed.
		assertEquals(key, started.getStringExtra("key"));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
		AutoListView list = (AutoListView) home.findViewById(R.id.lstv);
		// The first page holds 10 rows; rows start at list position 1, and the newest post, 游11,
		// is the first row.
		GlSteps.waitForRows(list, 10);
		assertEquals(key + "游11", ((Home) list.getItemAtPosition(1)).getTitle());
		assertEquals("加载更多", GlSteps.footer(list).getText().toString());
		GlSteps.footer(list).performClick();
		// The second page adds the last match, 游1, as row 11 at position 11, so the order is
		// newest first.
		GlSteps.waitForRows(list, 11);
		assertEquals(key + "游1", ((Home) list.getItemAtPosition(11)).getTitle());
		// A third load finds nothing: it toasts, keeps 11 rows and switches the footer text to
		// 已加载全部.
		GlSteps.footer(list).performClick();
		TestSupport.waitForToast("没有更多数据了");
		assertEquals(11, GlSteps.rows(list));
		assertEquals("已加载全部", GlSteps.footer(list).getText().toString());
	}
}
