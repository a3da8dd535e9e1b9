/*
 * Tests the guide detail screen and the screens it opens. The first test builds an author with a
 * profile and one four-star evaluation and publishes a guide with a relative image. It finds the
 * guide through a HomeActivity search and checks the profile fields, read count, rating and page
 * HTML. It then covers likes, toggling the collection, and the chat, intro and evaluation screens.
 * The second test covers a visitor being sent to login, a guide collected beforehand opening as
 * collected, and an unknown id showing the server's message. collectIcon is also used by the
 * collection screen test.
 */
package com.velvivia.play.activity;

import static com.velvivia.play.OrderSteps.text;
import static com.velvivia.play.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.velvivia.play.AppTestRunner;
import com.velvivia.play.GlSteps;
import com.velvivia.play.MyApplication;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.zdw.OthersEvaluateActivity;
import com.velvivia.play.view.AutoListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

import backend.User;

@RunWith(AppTestRunner.class)
public class GLDetailActivityTest {

	/**
	 * Returns the resource id the collect icon's drawable was created from, so tests can compare
	 * it with gl_collect_sel or gl_collect_nor.
	 */
	static int collectIcon(Activity detail) {
		return shadowOf(((ImageView) detail.findViewById(R.id.gl_iv_collect)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Polls until the WebView's last loadDataWithBaseURL call contains part. The null check comes
	 * first because nothing may have loaded yet.
	 */
	static void waitForPage(final WebView view, final String part) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(view).getLastLoadDataWithBaseURL() != null && shadowOf(view).getLastLoadDataWithBaseURL().data.contains(part);
			}
		});
	}

	@Test
	public void aFoundGuideShowsItsAuthorTakesALikeAndACollectionAndLeadsToChatIntroAndEvaluations() {
		User author = TestSupport.newUser();
		author.name = "小王";
		author.age = "28";
		author.sex = "2";
		author.personType = 2;
		author.intro = "我是导游";
		GlSteps.evaluate(TestSupport.newUser(), author, "4", "讲解细致");
		// The search key includes the author's id, so only this test's guide matches and exactly
		// one row is expected.
		String key = "古城" + author.userId;
		GlSteps.publish(author, key, "<p>城墙</p><img src=\"files/wall.jpg\">");
		TestSupport.loginAs(TestSupport.newUser());
		HomeActivity home = open(HomeActivity.class, new Intent().putExtra("key", key));
		AutoListView list = (AutoListView) home.findViewById(R.id.lstv);
		GlSteps.waitForRows(list, 1);
		list.performItemClick(null, 1, 0);
		GLDetailActivity detail = open(GLDetailActivity.class, shadowOf(home).getNextStartedActivity());
		TestSupport.waitForText(detail.findViewById(R.id.gl_tv_name), "小王");
		assertEquals("28岁", text(detail, R.id.gl_tv_age));
		assertEquals("已认证", text(detail, R.id.gl_tv_auth));
		// This is the guide's first open, so the read count is 1. The rating of 4 is the single
		// evaluation given above.
		assertEquals("阅读 1", text(detail, R.id.gl_tv_read));
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.gl_ratingBar)).getRating(), 0);
		// The relative src "files/wall.jpg" must appear in the page rewritten to an absolute image
		// URL.
		waitForPage((WebView) detail.findViewById(R.id.gl_wv), "<p>城墙</p><img src=\"http://images.example/lv/files/wall.jpg\">");

		detail.findViewById(R.id.gl_tv_good).performClick();
		TestSupport.waitForToast("点赞成功");
		assertEquals("1", text(detail, R.id.gl_tv_good));
		// A second like is refused and the count stays at 1.
		detail.findViewById(R.id.gl_tv_good).performClick();
		TestSupport.waitForToast("您已经赞过了");
		assertEquals("1", text(detail, R.id.gl_tv_good));
		// Each click on the collect icon toggles the collection, first on and then off, and the
		// icon follows.
		detail.findViewById(R.id.gl_iv_collect).performClick();
		TestSupport.waitForToast("收藏成功");
		assertEquals(R.drawable.gl_collect_sel, collectIcon(detail));
		detail.findViewById(R.id.gl_iv_collect).performClick();
		TestSupport.waitForToast("已取消收藏");
		assertEquals(R.drawable.gl_collect_nor, collectIcon(detail));

		detail.findViewById(R.id.gl_iv_chat).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat target is the author's phone, which is also the chat user name a login sets.
		assertEquals(author.phone, chat.getStringExtra("chatUserName"));
		assertEquals("小王", chat.getStringExtra("name"));
		detail.findViewById(R.id.gl_iv_image).performClick();
		IntroActivity intro = open(IntroActivity.class, shadowOf(detail).getNextStartedActivity());
		waitForPage((WebView) intro.findViewById(R.id.intro_wv_intro), "我是导游");
		detail.findViewById(R.id.gl_ratingBars).performClick();
		OthersEvaluateActivity others = open(OthersEvaluateActivity.class, shadowOf(detail).getNextStartedActivity());
		TestSupport.waitForText(others.findViewById(R.id.pj2me_tv_num), "共有1条评价");
		assertEquals(1, GlSteps.rows((AutoListView) others.findViewById(R.id.lstv)));
		assertEquals("1", text(others, R.id.pj2me_tv_num2));
		// pj2me_tv_num2 is the four-star row, so one evaluation out of one gives a count of 1 and
		// a bar of 100.
		assertEquals(100, ((ProgressBar) others.findViewById(R.id.ProgressBar02)).getProgress());
	}

	@Test
	public void aVisitorIsSentToLoginACollectedGuideOpensCollectedAndAMissingOneShowsTheServerMessage() {
		User author = TestSupport.newUser();
		String id = GlSteps.publish(author, "访客" + author.userId, "<p>内容</p>");
		// An empty loginId makes the app treat the user as a visitor.
		MyApplication.loginId = "";
		GLDetailActivity detail = open(GLDetailActivity.class, new Intent().putExtra("id", id));
		TestSupport.waitForText(detail.findViewById(R.id.gl_tv_read), "阅读 1");
		// Each of the three actions must start the login index screen instead of acting.
		for (int view : new int[] { R.id.gl_iv_collect, R.id.gl_tv_good, R.id.gl_iv_chat }) {
			detail.findViewById(view).performClick();
			assertEquals(LoginIndexActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		}

		User reader = TestSupport.loginAs(TestSupport.newUser());
		// The collection is added through the backend before reopening, so the icon must come from
		// the server state.
		TestSupport.resultOf(reader, "user/collection_add", "strategyId", id);
		detail = open(GLDetailActivity.class, new Intent().putExtra("id", id));
		// The count is now 2 because this is the second open of the guide, after the visitor's.
		TestSupport.waitForText(detail.findViewById(R.id.gl_tv_read), "阅读 2");
		assertEquals(R.drawable.gl_collect_sel, collectIcon(detail));
		detail.findViewById(R.id.gl_iv_collect).performClick();
		TestSupport.waitForToast("已取消收藏");
		assertEquals(0, OrderSteps.list(reader, "user/collection_list").size());

		// No guide has id "0", so the server's not-found message is shown as a toast.
		open(GLDetailActivity.class, new Intent().putExtra("id", "0"));
		TestSupport.waitForToast("攻略不存在");
	}
}
