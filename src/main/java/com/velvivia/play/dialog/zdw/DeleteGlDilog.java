package com.velvivia.play.dialog.zdw;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvivia.play.R;

/**
 * Asks before a travel guide of the user's own is deleted; confirming calls the listener.
 */
public class DeleteGlDilog extends Dialog implements View.OnClickListener {

	public interface DeleteGlListener {
		void deleteGl();
	}

	private DeleteGlListener mListener;

	public DeleteGlDilog(Context context) {
		super(context, R.style.AssessDialog);
	}

	public void setOnDeleteGlListener(DeleteGlListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert);
		((TextView) findViewById(R.id.dialog_alert_tv_content)).setText("确定删除该攻略么？");
		TextView tvConfirm = (TextView) findViewById(R.id.dialog_alert_btn_confirm);
		tvConfirm.setText("删除");
		tvConfirm.setOnClickListener(this);
		TextView tvCancel = (TextView) findViewById(R.id.dialog_alert_btn_cancel);
		tvCancel.setText("取消");
		tvCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_alert_btn_confirm && mListener != null) {
			mListener.deleteGl();
		}
		dismiss();
	}
}
