/*
 * Shows and edits the logged-in user's intro text. onCreate loads the intro with a POST that puts
 * userId and the stored login token in the query string. The right action-bar text toggles between
 * an edit state and a done state. Leaving the edit state locks the field and saves the text with a
 * POST that sends the same values as body parameters. If the save is rejected, the intro is
 * reloaded so the field shows what the server holds again.
 */
package com.velvivia.play.activity.zdw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.BaseActivity;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.zdw.ServerResultBean;

/**
 * 个人简介
 *
 */
public class SynopsisActivity extends BaseActivity {
	private TextView tvRight;
	private EditText etIntro;
	private TextView tvIntro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_synopsis);
		initViews();
		getDataFromServer();
	}

	public static void startSynopsisActivity(Context ctx) {
		ctx.startActivity(new Intent(ctx, SynopsisActivity.class));
	}
	private void getDataFromServer() {
		HttpUtils utils = new HttpUtils();
		StringBuffer sb = new StringBuffer();
		sb.append("userId=").append(MyApplication.loginId);
		// The token comes from SharedPreferences under "login_token", with an empty string when it
		// is unset.
		sb.append("&token=").append(SharedPreferencesUtil.get("login_token", ""));
		utils.send(HttpRequest.HttpMethod.POST, "http://api.server.example/lv/user/user_intro?" + sb.toString(),new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast("连接不上服务器了..");
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				ServerResultBean result = new Gson().fromJson(response.result,ServerResultBean.class);
				// The string compare treats a missing err as failure without throwing, and on
				// success the loaded intro replaces the field's text.
				if ("1".equals(result.err)) {
					etIntro.setText(result.result.intro);
				} else {
					ToastUtil.showToast(result.errMsg);
				}
			}
		});

	}

	private void initViews() {
		((TextView) findViewById(R.id.actionbar_layout_tv_title)).setText("个人简介");
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		tvRight = (TextView) findViewById(R.id.actionbar_layout_tv_right);
		tvRight.setText("编辑");
		tvRight.setVisibility(View.VISIBLE);
		etIntro = (EditText) findViewById(R.id.et_intro);
		etIntro.setTextColor(getResources().getColor(R.color.black));
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's label is the only edit-state flag, so the literals here and in the
				// setText calls must stay identical.
				if(tvRight.getText().toString().equals("编辑"))
				{
					etIntro.setEnabled(true);
					tvRight.setText("完成");
				}
				else
				{
					// The field is locked before the save request goes out, so the text sent is
					// what was shown on the tap.
					etIntro.setEnabled(false);
					etIntro.setTextColor(getResources().getColor(R.color.black));
					tvRight.setText("编辑");
					editUserInfo();
				}
			}
		});
	}
	
	protected void editUserInfo() {
		ProgressDialogUtil.show(this,false);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The text is read once here, so edits made later are not sent.
		String intros = etIntro.getText().toString();
		params.addBodyParameter("userId", MyApplication.loginId);
		params.addBodyParameter("token", SharedPreferencesUtil.get("login_token", ""));
		params.addBodyParameter("intro", intros);
		utils.send(HttpRequest.HttpMethod.POST, "http://api.server.example/lv/user/person_edit_intro", params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast("连接不上服务器了..");
				Log.i("aaavv", msg);
				ProgressDialogUtil.close();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				ServerResultBean result = new Gson().fromJson(response.result,ServerResultBean.class);
				// Unlike getDataFromServer, err is parsed as an int here; 1 needs no UI change
				// because the field already shows the saved text.
				switch (Integer.parseInt(result.err)) {
					case 1: //成功
						break;
					default: //失败
						// Reloading restores the server's copy after a rejected save, and the
						// toast shows the reason.
						getDataFromServer();
						ToastUtil.showToast(result.errMsg);
						break;
				}
				// Closes the dialog opened at the start of editUserInfo, and onFailure closes it
				// too.
				ProgressDialogUtil.close();
			}
		});
		
	}

	@Override
	public void onClick(View view) {
	}
}
