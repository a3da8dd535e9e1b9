/*
 * Collects a free-text suggestion from the logged-in user and posts it to the server. The confirm
 * button runs advise(), which trims the input. An empty entry is flagged on the field; otherwise
 * the text is sent with MyApplication.loginId as the userId. onClick then checks the same trimmed
 * content to decide whether to close. The reply's err code picks a toast, or on 500 shows
 * FZZDialog for this dialog's context.
 */
package com.velvivia.play.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AdviseDialog
 * @Description: 建议反馈Dialog
 */
public class AdviseDialog extends Dialog implements View.OnClickListener {

	public static final String TAG = "AssessDialog";

	private TextView tvCancel;
	private TextView tvConfirm;
	/**
	 * Trimmed text from the last confirm tap; advise() writes it and onClick reads it right after,
	 * so advise() must run first.
	 */
	private String content;
	private EditText etContent;

	public AdviseDialog(Context context) {
		super(context, R.style.AssessDialog);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_advise);
		init();

	}

	private void init() {
		tvCancel = (TextView) findViewById(R.id.advice_tv_cancel);
		tvCancel.setOnClickListener(this);
		tvConfirm = (TextView) findViewById(R.id.advice_tv_confirm);
		tvConfirm.setOnClickListener(this);
		etContent = (EditText)findViewById(R.id.advice_tv_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.advice_tv_confirm:
			advise();
			// The dialog closes as soon as the request is queued, without waiting for the reply;
			// an empty entry keeps it open so the field error stays visible.
			if (!TextUtils.isEmpty(content)) {
				dismiss();
			}
			break;
		case R.id.advice_tv_cancel:
			dismiss();
			break;

		default:
			break;
		}

	}

	private void advise(){
		content = etContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			etContent.setError("内容不能为空");
			etContent.requestFocus();
		}else{
			RequestParams params = new RequestParams();
			params.put("userId", MyApplication.loginId);
			params.put("content", content);
			HttpUtil.getInstance().post("user/advise", params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					ProgressDialogUtil.close();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						// err 1 means accepted, 500 opens the re-login prompt, and any other value
						// shows a generic failure toast.
						switch (response.getInt("err")) {
						case 1:
							ToastUtil.showToast("非常感谢您的建议");
							break;
						case 500:
							FZZDialog.newInstance(getContext()).show();
							break;
						default:
							ToastUtil.showToast("提交失败");
							break;
						}
					} catch (JSONException e) {
						// A reply without an integer err key shows no toast; only the shared
						// progress dialog is closed.
						e.printStackTrace();
						ProgressDialogUtil.close();
					}
					super.onSuccess(statusCode, headers, response);
				}

			});
		}

	}


}
