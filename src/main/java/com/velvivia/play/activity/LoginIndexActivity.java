/*
 * Landing screen that sends the user to login, registration or password recovery. Each choice
 * finishes this screen before starting the next activity.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvivia.play.R;

public class LoginIndexActivity extends BaseActivity {

	private TextView forget;

	/**
	 * activity入口
	 */
	public static void startLoginIndexActivity(Context context) {
		Intent it = new Intent(context, LoginIndexActivity.class);
		context.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_index);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("登  陆");

		forget = (TextView) findViewById(R.id.actionbar_layout_btn_right);
		// The right action-bar button is set up only when the layout provides it; its drawables
		// are cleared so that just the text shows.
		if (forget != null) {
			forget.setText("忘记密码？");
			forget.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			forget.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					ForgetActivity.startForgetActivity(LoginIndexActivity.this);
				}
			});
		}

	}

	@Override
	public void onClick(View view) {
		// Clicks are routed by view id; any other id is ignored.
		switch (view.getId()) {

		case R.id.login_index_login:
			finish();
			LoginActivity.startLoginActivity(this);
			break;

		case R.id.login_index_register:
			finish();
			RegisterActivity.startRegisterActivity(this);
			break;

		}

	}

}
