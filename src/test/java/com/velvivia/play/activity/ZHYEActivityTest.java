/*
 * Drives the wallet screen end to end under Robolectric: it opens the wallet from the member tab
 * for a backend user, tops up through the payment screen, withdraws through the password panel,
 * and after each step checks both the on-screen balance and the backend user's money field.
 * Helpers build the wallet with its started-activity queue cleared, search the withdrawal dialog's
 * view tree for the account field and keypad keys, and read the balance label. Each test is
 * therefore a run of clicks followed by waits on asynchronous toasts, lists or text.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.pingplusplus.android.PaymentActivity;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.MemberSteps;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.User;

@RunWith(AppTestRunner.class)
public class ZHYEActivityTest {

	@After
	public void tearDown() {
		// The chat client is a process-wide singleton, so logging out after each test keeps one
		// test's login from leaking into the next.
		EMChatManager.getInstance().logout();
	}

	private static ZHYEActivity openWallet(User user) {
		MainActivity main = MemberSteps.openMemberTab(user);
		main.findViewById(R.id.member_tv_zhye).performClick();
		// The member-tab click only records an intent; building the activity from that intent is
		// what actually creates the wallet screen.
		ZHYEActivity wallet = Robolectric.buildActivity(ZHYEActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Clearing the queue means later getNextStartedActivity and peek calls see only activities
		// started by the test's own clicks.
		shadowOf(wallet).clearNextStartedActivities();
		return wallet;
	}

	/** The first view in the panel that is an EditText (text null) or a clickable TextView showing the text. */
	private static View find(View view, String text) {
		// With text null, any EditText matches whether or not it is clickable; otherwise the view
		// must be a clickable TextView whose text equals the label exactly, so a key labelled "1"
		// does not match "12".
		if (text == null ? view instanceof EditText
				: view instanceof TextView && view.hasOnClickListeners() && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		// Search is depth-first in child order, so the first match wins; for a leaf the instanceof
		// check ends the loop at once and null is returned.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the transfer-out panel, enters the receiving account and taps the six digits of the password. */
	private static void withdraw(ZHYEActivity wallet, String to, String password) {
		wallet.findViewById(R.id.zhye_btn_zhuanchu).performClick();
		View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) find(panel, null)).setText(to);
		// Each character needs a clickable key with exactly that label in the panel, or find
		// returns null and the click throws.
		for (char digit : password.toCharArray()) {
			find(panel, String.valueOf(digit)).performClick();
		}
	}

	private static String balance(ZHYEActivity wallet) {
		return ((TextView) wallet.findViewById(R.id.yue_tv_money)).getText().toString();
	}

	@Test
	public void anUnpaidTopUpKeepsTheBalanceAndAWithdrawalIsListed() throws Exception {
		final User user = TestSupport.newUser();
		user.money = "500";
		final ZHYEActivity wallet = openWallet(user);
		// The label shows the backend money field with a ￥ prefix.
		assertEquals("￥500", balance(wallet));

		wallet.findViewById(R.id.yue_rb_select12).performClick();
		wallet.findViewById(R.id.zhye_btn_zhuanru).performClick();
		Dialog topUp = ShadowDialog.getLatestDialog();
		// After choosing the option and opening top-up, the dialog shows ￥300.
		assertEquals("￥300", ((TextView) topUp.findViewById(R.id.zr_money)).getText().toString());
		topUp.findViewById(R.id.zr_btn_zfb).performClick();
		// Payment starts only after an asynchronous step, so the test polls with peek, which
		// leaves the intent queued, and then takes it with get.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(wallet).peekNextStartedActivityForResult() != null;
			}
		});
		Intent pay = shadowOf(wallet).getNextStartedActivityForResult().intent;
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject charge = new JSONObject(pay.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		// The charge amount is 100 times the shown value: ￥300 becomes 30000.
		assertEquals(30000, charge.getInt("amount"));
		assertEquals("alipay", charge.getString("channel"));
		// The payment screen's result goes back to the wallet; here it ends in the failure toast,
		// and both the label and the backend stay at 500.
		OrderSteps.giveBack(wallet, pay, Robolectric.buildActivity(PaymentActivity.class, pay).setup().get());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("￥500", balance(wallet));
		assertEquals("500", user.money);

		withdraw(wallet, "zfb@example.com", "123456");
		TestSupport.waitForToast("转出成功");
		// The withdrawal uses the 300 chosen earlier: 500 − 300 leaves ￥200 on screen and "200" on
		// the backend.
		assertEquals("￥200", balance(wallet));
		assertEquals("200", user.money);

		wallet.findViewById(R.id.zhye_btn_mingxi).performClick();
		MoneyOrderActivity details = Robolectric.buildActivity(MoneyOrderActivity.class, shadowOf(wallet).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) details.findViewById(R.id.lstv);
		// Waits for three rows; the withdrawal row is found by its type text, which includes the
		// receiving account, and shows the amount with a minus sign.
		TestSupport.waitForItems(list, 3);
		View row = TestSupport.rowOf(list, R.id.money_item_type, "转出到支付宝 zfb@example.com");
		assertEquals("-￥300", TestSupport.textOf(row, R.id.money_item_money));
	}

	@Test
	public void refusedOrCancelledWithdrawalsKeepTheBalance() {
		User user = TestSupport.newUser();
		user.money = "50";
		ZHYEActivity wallet = openWallet(user);
		// With an empty account the prompt toast appears and the panel stays open; its cancel key
		// then closes it with a toast of its own.
		withdraw(wallet, "", "123456");
		assertEquals("请输入收款账号", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
		assertEquals("转出取消", ShadowToast.getTextOfLatestToast());

		// A wrong password, and then a balance of 50 that cannot cover the withdrawal, both leave
		// the balance untouched on screen and on the backend.
		withdraw(wallet, "6222000011112222", "654321");
		TestSupport.waitForToast("支付密码错误");
		withdraw(wallet, "6222000011112222", "123456");
		TestSupport.waitForToast("余额不足");
		assertEquals("￥50", balance(wallet));
		assertEquals("50", user.money);

		// A balance changed on the server shows once the wallet's own fetch answers.
		user.money = "70";
		wallet = Robolectric.buildActivity(ZHYEActivity.class).setup().get();
		TestSupport.waitForText(wallet.findViewById(R.id.yue_tv_money), "￥70");
	}
}
