/*
 * A settings screen that shows the app name with its version and routes each item click to
 * feedback, help, the user agreement, password change or logout. Logout resets every stored login
 * preference and the matching MyApplication static fields to defaults, drops the push alias, and
 * logs out of the chat service. It then calls the application's exit and finishActivity and starts
 * MainActivity afresh.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.dialog.AdviseDialog;
import com.velvivia.play.util.ActivityUtil;
import com.velvivia.play.util.PushUtil;
import com.velvivia.play.util.SharedPreferencesUtil;

public class SZActivity extends BaseActivity {
	public static void startSZActivity(Context context) {
		Intent intent = new Intent(context, SZActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shezhi);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("设置");
		// The right action bar button is hidden here.
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		TextView name = (TextView) findViewById(R.id.shezhi_tv_name);
		// The version text comes from ActivityUtil.getVersion and is appended to the fixed name.
		name.setText("陪你玩 " + ActivityUtil.getVersion(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shezhi_tv_yjfk:
			new AdviseDialog(this).show();
			break;
		case R.id.shezhi_tv_sybz:
			// Each web page entry passes a display title and a relative path of the same form used
			// for HttpUtil requests.
			WebInfoActivity.startWebInfoActivity(SZActivity.this, "使用帮助", "user/user_help");
			break;

		case R.id.shezhi_tv_yhxy:
			WebInfoActivity.startWebInfoActivity(SZActivity.this, "用户协议", "user/user_agree");
			break;
		case R.id.shezhi_tv_xgmm:
			UpPsdActivity.startUpPsdActivity(SZActivity.this);
			break;
		case R.id.shezhi_tv_logout:
			logout();
			break;
		default:
			break;
		}

	}

	private void logout() {
		// The defaults are not all empty: sex, type, passtype, status, personStatus and personType
		// go to "1", and age, pj and money to "0".
		SharedPreferencesUtil.set("login_psd", "");
		SharedPreferencesUtil.set("login_id", "");
		SharedPreferencesUtil.set("login_token", "");
		SharedPreferencesUtil.set("login_image", "");
		SharedPreferencesUtil.set("user_name", "");
		SharedPreferencesUtil.set("login_sex", "1");
		SharedPreferencesUtil.set("login_age", "0");
		SharedPreferencesUtil.set("login_type", "1");
		SharedPreferencesUtil.set("login_phone", "");
		SharedPreferencesUtil.set("login_pj", "0");
		SharedPreferencesUtil.set("login_bg_image", "");
		SharedPreferencesUtil.set("login_money", "0");
		SharedPreferencesUtil.set("login_passtype", "1");
		SharedPreferencesUtil.set("login_status", "1");
		SharedPreferencesUtil.set("login_id_card", "");
		SharedPreferencesUtil.set("login_auth_img", "");
		SharedPreferencesUtil.set("login_personStatus", "1");
		SharedPreferencesUtil.set("login_personType", "1");
		SharedPreferencesUtil.set("login_language", "");
		SharedPreferencesUtil.set("login_daoyou", "");
		SharedPreferencesUtil.set("login_goupiao", "");
		SharedPreferencesUtil.set("login_qianzheng", "");

		// The in-memory copies are reset as well, because other screens read MyApplication fields
		// such as loginId directly rather than the preferences.
		MyApplication.loginId = "";
		MyApplication.loginName = "";
		MyApplication.img = "";
		MyApplication.name = "匿名";
		MyApplication.sex = "1";
		MyApplication.age = "0";
		MyApplication.phone = "";
		MyApplication.pj = "0";
		MyApplication.bgImage = "";
		MyApplication.type = "1";
		MyApplication.language = "";
		MyApplication.daoyou = "1";
		MyApplication.qianzheng = "1";
		MyApplication.goupiao = "1";
		MyApplication.status = 1;
		MyApplication.id_card = "";
		MyApplication.auth_img = "";
		MyApplication.personStatus = 1;
		MyApplication.personType = 1;
		// The push alias and the chat session are cleared only after the local state has been
		// reset.
		PushUtil.delAlias(this);
		EMChatManager.getInstance().logout();
		MyApplication.getInstances().exit();
		
		// The activity is named here by the string "com.velvivia.play.activity.MainActivity.java".
		MyApplication.getInstances().finishActivity("com.velvivia.play.activity.MainActivity.java");
		// A fresh MainActivity is started after the exit calls; the second argument is passed
		// exactly as written.
		MainActivity.startMainActivity(SZActivity.this, "sadasd");
	}
}
