/*
 * Tests the intro screen, which takes userId and type extras. With type "1", the user's empty
 * intro shows the empty image. The right button opens IntroEditActivity for a result, and saving
 * stores the HTML on the user. The result returned to the intro screen makes it show that HTML
 * inside a div. With type "2", another user's intro is shown with their picture under an absolute
 * URL, and the edit button is hidden.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.velvivia.play.AppTestRunner;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.view.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.User;

@RunWith(AppTestRunner.class)
public class IntroActivityTest {

	private static Intent start(User user, String type) {
		return new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("userId", user.userId).putExtra("type", type);
	}

	@Test
	public void anEmptyIntroIsWrittenInTheEditorAndShown() {
		final User user = TestSupport.loginAs(TestSupport.newUser());
		final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, start(user, "1")).setup().get();
		// The intro loads in the background, so the test waits until the empty image appears.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return intro.findViewById(R.id.order_iv_empty).getVisibility() == View.VISIBLE;
			}
		});

		intro.findViewById(R.id.actionbar_layout_btn_right).performClick();
		// The editor is started for a result, and that intent is kept so giveBack can deliver the
		// result later.
		Intent started = shadowOf(intro).getNextStartedActivityForResult().intent;
		final IntroEditActivity edit = Robolectric.buildActivity(IntroEditActivity.class, started).setup().get();
		((RichEditor) edit.findViewById(R.id.rich_edit)).setHtml("<b>十年导游</b>");
		edit.findViewById(R.id.actionbar_layout_btn_right).performClick();
		TestSupport.waitForToast("保存成功");
		assertTrue(edit.isFinishing());
		// The saved HTML is stored on the backend user exactly as typed.
		assertEquals("<b>十年导游</b>", user.intro);

		OrderSteps.giveBack(intro, started, edit);
		WebView page = (WebView) intro.findViewById(R.id.intro_wv_intro);
		assertEquals(View.VISIBLE, page.getVisibility());
		// The loaded page wraps the intro in a div.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<div><b>十年导游</b></div>"));
	}

	@Test
	public void anotherUsersIntroIsShownWithTheirPictureAndNoEditing() {
		User guide = TestSupport.newUser();
		guide.intro = "擅长历史讲解，好评100%";
		// The picture path is relative. The page must show it under an absolute assets URL,
		// written with a space before the closing bracket.
		guide.auth_img = "files/guide.jpg";
		TestSupport.loginAs(TestSupport.newUser());
		final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, start(guide, "2")).setup().get();
		final WebView page = (WebView) intro.findViewById(R.id.intro_wv_intro);
		// Waits until any page has been loaded before reading its HTML.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(page).getLastLoadDataWithBaseURL() != null;
			}
		});
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<img src=\"http://assets.app.example/lv/files/guide.jpg\" >"));
		assertTrue(html.contains("<div>擅长历史讲解，好评100%</div>"));
		// Another user's intro cannot be edited, so the right button is gone.
		assertEquals(View.GONE, intro.findViewById(R.id.actionbar_layout_btn_right).getVisibility());
	}
}
