/*
 * Fragment-based prompt with a message and two buttons. newInstance passes the message and button
 * labels through the arguments Bundle, so they survive the fragment being recreated. onCreate
 * reads the Bundle into fields. onCreateView inflates the layout and copies those fields and the
 * two stored click listeners onto the views.
 */
package com.velvivia.play.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvivia.play.R;

/**
 * @ClassName: AlertDialog 
 * @Description: 提示Dialog
 */
public class AlertDialog extends BaseDialog{
	
	public static final String TAG = "AlertDialog";
	
	TextView tvContent ;
	TextView btnConfirm,btnCancel;
	
	private String mContent;
	private String left;
	private String right;
	
	//确定按钮的点击监听
	private View.OnClickListener mConfirmOnClickListener;
	//取消按钮的点击监听
	private View.OnClickListener mCancelOnClickListener;

	
	/**
	 * left labels the confirm button and right labels the cancel button; e.g. newInstance(msg,
	 * "OK", "Cancel") puts OK on confirm.
	 */
	public static AlertDialog newInstance(String content, String left, String right) {
		AlertDialog alertDialog = new AlertDialog();
		Bundle args = new Bundle();
		args.putString("content", content);
		args.putString("right", right);
		args.putString("left", left);
		alertDialog.setArguments(args);
		return alertDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getParams();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_alert, container, false);
		initView(view);
		return view;
	}



	/**
	 * Must be called before the view is created, because initView copies the listener onto the
	 * button only once; a later call does not change a dialog already on screen.
	 */
	public void setConfirmClickListener(View.OnClickListener listener) {
		this.mConfirmOnClickListener = listener;
	}
	
	public void setCancelClickListener(View.OnClickListener listener){
		this.mCancelOnClickListener = listener;
	}
	
	/**
	 * With no arguments the three strings stay null, and TextView.setText(null) then shows empty
	 * text.
	 */
	private void getParams() {
		Bundle args = getArguments();
		if (args != null) {
			this.mContent = args.getString("content");
			this.left = args.getString("left");
			this.right = args.getString("right");
		}
	}
	
	private void initView(View view) {
		tvContent = (TextView) view.findViewById(R.id.dialog_alert_tv_content);
		
		this.btnConfirm = (TextView) view.findViewById(R.id.dialog_alert_btn_confirm);
		btnConfirm.setText(left);
		this.btnCancel = (TextView) view.findViewById(R.id.dialog_alert_btn_cancel);
		btnCancel.setText(right);
		this.tvContent.setText(mContent);
		
		this.btnConfirm.setOnClickListener(mConfirmOnClickListener);
		this.btnCancel.setOnClickListener(mCancelOnClickListener);
		
		
	}
	
}
